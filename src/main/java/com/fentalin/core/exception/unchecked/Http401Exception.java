/*
 * Unchecked exception for an unauthorized request: getHttpResponseCode returns the servlet
 * constant for 401 in place of the base class's 500, and getCode returns "401u".
 */
package com.fentalin.core.exception.unchecked;

import javax.servlet.http.HttpServletResponse;

public class Http401Exception extends FentalinException {
	   private static final long serialVersionUID = 1319080790025582092L;

	    public String getCode() {
	        return "401u";
	    }

	    public int getHttpResponseCode() {
	        return HttpServletResponse.SC_UNAUTHORIZED;
	    }

	    /**
	     * The four constructors only forward message and cause to the matching superclass
	     * constructors.
	     */
	    public Http401Exception(String message, Throwable cause) {
	        super(message, cause);
	    }

	    public Http401Exception(String message) {
	        super(message);
	    }

	    public Http401Exception(Throwable cause) {
	        super(cause);
	    }

	    public Http401Exception() {
	    }
}
