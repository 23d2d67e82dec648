/*
 * Unchecked exception for an unavailable service: getHttpResponseCode returns the servlet constant
 * for 503 in place of the inherited 500, and getCode returns "503u".
 */
package com.fentalin.core.exception.unchecked;

import javax.servlet.http.HttpServletResponse;

/**
 * an Error Exception class for Service Unavailable
 */
public class Http503Exception extends FentalinException {

    private static final long serialVersionUID = 3070976141242903033L;


    public String getCode() {
        return "503u";
    }

    public int getHttpResponseCode() {
        return HttpServletResponse.SC_SERVICE_UNAVAILABLE;
    }

    /**
     * Each constructor forwards its arguments unchanged to the FentalinException constructor of
     * the same shape, keeping message and cause for whoever catches it.
     */
    public Http503Exception(String message, Throwable cause) {
        super(message, cause);
    }

    public Http503Exception(String message) {
        super(message);
    }

    public Http503Exception(Throwable cause) {
        super(cause);
    }

    public Http503Exception() {
    }
}
