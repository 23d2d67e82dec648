/*
 * Unchecked exception with the same status as FentalinException, 500, differing only in getCode
 * returning "500u" instead of "500". CacheBean throws it when a session lookup gets a null key or
 * prefix or finds no cache.
 */
package com.fentalin.core.exception.unchecked;

import javax.servlet.http.HttpServletResponse;

public class Http500Exception extends FentalinException {
   private static final long serialVersionUID = 3070976141242903033L;

    public String getCode() {
        return "500u";
    }

    public int getHttpResponseCode() {
        return HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
    }

    /**
     * The four constructors only forward message and cause to the superclass.
     */
    public Http500Exception(String message, Throwable cause) {
        super(message, cause);
    }

    public Http500Exception(String message) {
        super(message);
    }

    public Http500Exception(Throwable cause) {
        super(cause);
    }

    public Http500Exception() {
    }
}
