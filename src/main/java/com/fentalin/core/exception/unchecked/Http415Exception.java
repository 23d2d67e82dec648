/*
 * Unchecked exception for an unsupported request media type: getHttpResponseCode returns the
 * servlet constant for 415 instead of the base 500, and getCode returns "415u".
 */
package com.fentalin.core.exception.unchecked;

import javax.servlet.http.HttpServletResponse;

public class Http415Exception extends FentalinException {
	   private static final long serialVersionUID = -5698650366900550648L;

	    public String getCode() {
	        return "415u";
	    }

	    public int getHttpResponseCode() {
	        return HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE;
	    }

	    /**
	     * Each constructor forwards its arguments unchanged to the FentalinException constructor
	     * of the same shape.
	     */
	    public Http415Exception(String message, Throwable cause) {
	        super(message, cause);
	    }

	    public Http415Exception(String message) {
	        super(message);
	    }

	    public Http415Exception(Throwable cause) {
	        super(cause);
	    }

	    public Http415Exception() {
	    }
}
