/*
 * Unchecked exception for a forbidden request: getHttpResponseCode returns the servlet constant
 * for 403 instead of the inherited 500, and getCode returns "403u".
 */
package com.fentalin.core.exception.unchecked;

import javax.servlet.http.HttpServletResponse;

public class Http403Exception extends FentalinException {
	   private static final long serialVersionUID = 2952229834418197403L;

	    public String getCode() {
	        return "403u";
	    }

	    public int getHttpResponseCode() {
	        return HttpServletResponse.SC_FORBIDDEN;
	    }

	    /**
	     * The four constructors only forward message and cause to the matching superclass
	     * constructors.
	     */
	    public Http403Exception(String message, Throwable cause) {
	        super(message, cause);
	    }

	    public Http403Exception(String message) {
	        super(message);
	    }

	    public Http403Exception(Throwable cause) {
	        super(cause);
	    }

	    public Http403Exception() {
	    }
}
