/*
 * Unchecked exception for a bad request that overrides both codes of FentalinException:
 * getHttpResponseCode yields 400 through the servlet constant instead of the base 500, and getCode
 * yields "400u" instead of "500".
 */
package com.fentalin.core.exception.unchecked;

import javax.servlet.http.HttpServletResponse;

/**
 * an Error Exception class for Bad Request
 */
public class Http400Exception extends FentalinException {

   private static final long serialVersionUID = -4111797504689888399L;


    public String getCode() {
        return "400u";
    }

    public int getHttpResponseCode() {
        return HttpServletResponse.SC_BAD_REQUEST;
    }

    /**
     * Each constructor forwards its arguments unchanged to the FentalinException constructor of
     * the same shape.
     */
    public Http400Exception(String message, Throwable cause) {
        super(message, cause);
    }

    public Http400Exception(String message) {
        super(message);
    }

    public Http400Exception(Throwable cause) {
        super(cause);
    }

    public Http400Exception() {
    }
}
