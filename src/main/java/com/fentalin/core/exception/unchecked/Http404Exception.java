/*
 * Unchecked exception for a missing resource that replaces the inherited status 500 with 404,
 * taken from the servlet constant, and the inherited code "500" with "404u".
 */
package com.fentalin.core.exception.unchecked;

import javax.servlet.http.HttpServletResponse;

/**
 * an Error Exception class for Not Found
 */
public class Http404Exception extends FentalinException {

   private static final long serialVersionUID = 2757071353785596361L;


    public String getCode() {
        return "404u";
    }

    public int getHttpResponseCode() {
        return HttpServletResponse.SC_NOT_FOUND;
    }

    /**
     * Each constructor forwards its arguments unchanged to the FentalinException constructor of
     * the same shape.
     */
    public Http404Exception(String message, Throwable cause) {
        super(message, cause);
    }

    public Http404Exception(String message) {
        super(message);
    }

    public Http404Exception(Throwable cause) {
        super(cause);
    }

    public Http404Exception() {
    }
}
