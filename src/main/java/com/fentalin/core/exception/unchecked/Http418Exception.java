/*
 * Unchecked exception whose status is 418, returned as a plain literal rather than a servlet
 * constant, so this file imports nothing.
 */
package com.fentalin.core.exception.unchecked;

/**
 * an Error Exception class for I'm a teapot
 */
public class Http418Exception extends FentalinException {

   private static final long serialVersionUID = 2757071353785596361L;


    /**
     * Unlike its siblings, the code here is "tpot" instead of a status number followed by "u".
     */
    public String getCode() {
        return "tpot";
    }

    public int getHttpResponseCode() {
        return 418;
    }

    /**
     * The constructors only forward to the matching superclass constructors.
     */
    public Http418Exception(String message, Throwable cause) {
        super(message, cause);
    }

    public Http418Exception(String message) {
        super(message);
    }

    public Http418Exception(Throwable cause) {
        super(cause);
    }

    public Http418Exception() {
    }
}
