/*
 * Unchecked exception for an unsupported HTTP verb, returning status 405 and code "405u".
 * FentalinDelegateImpl throws it from every verb method a subclass has not overridden.
 */
package com.fentalin.core.exception.unchecked;

import javax.servlet.http.HttpServletResponse;

public class Http405Exception extends FentalinException {
	   private static final long serialVersionUID = 4450187244388497052L;

	    public String getCode() {
	        return "405u";
	    }

	    public int getHttpResponseCode() {
	        return HttpServletResponse.SC_METHOD_NOT_ALLOWED;
	    }

	    /**
	     * The four constructors only forward message and cause to the superclass.
	     */
	    public Http405Exception(String message, Throwable cause) {
	        super(message, cause);
	    }

	    public Http405Exception(String message) {
	        super(message);
	    }

	    public Http405Exception(Throwable cause) {
	        super(cause);
	    }

	    public Http405Exception() {
	    }
}
