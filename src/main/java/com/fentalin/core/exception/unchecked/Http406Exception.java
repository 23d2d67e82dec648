/*
 * Unchecked exception for a response the client will not accept: getHttpResponseCode returns the
 * servlet constant for 406 instead of the base 500, and getCode returns "406u".
 */
package com.fentalin.core.exception.unchecked;

import javax.servlet.http.HttpServletResponse;

public class Http406Exception extends FentalinException {
	   private static final long serialVersionUID = -1023195576773333730L;

	    public String getCode() {
	        return "406u";
	    }

	    public int getHttpResponseCode() {
	        return HttpServletResponse.SC_NOT_ACCEPTABLE;
	    }

	    /**
	     * The four constructors only forward message and cause to the matching superclass
	     * constructors.
	     */
	    public Http406Exception(String message, Throwable cause) {
	        super(message, cause);
	    }

	    public Http406Exception(String message) {
	        super(message);
	    }

	    public Http406Exception(Throwable cause) {
	        super(cause);
	    }

	    public Http406Exception() {
	    }
}
