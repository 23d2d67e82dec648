/*
 * Unchecked exception for a conflicting request: getHttpResponseCode returns the servlet constant
 * for 409 instead of the inherited 500, and getCode returns "409u".
 */
package com.fentalin.core.exception.unchecked;

import javax.servlet.http.HttpServletResponse;

public class Http409Exception extends FentalinException {
	   private static final long serialVersionUID = 8150885471653535753L;

	    public String getCode() {
	        return "409u";
	    }

	    public int getHttpResponseCode() {
	        return HttpServletResponse.SC_CONFLICT;
	    }

	    /**
	     * The four constructors only forward message and cause to the matching superclass
	     * constructors.
	     */
	    public Http409Exception(String message, Throwable cause) {
	        super(message, cause);
	    }

	    public Http409Exception(String message) {
	        super(message);
	    }

	    public Http409Exception(Throwable cause) {
	        super(cause);
	    }

	    public Http409Exception() {
	    }
}
