package com.fentalin.core.exception.unchecked;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import javax.servlet.http.HttpServletResponse;

/**
 * generic super class for RuntimeExceptions in the Fentalin Application
 */
@XStreamAlias("exception")
public class FentalinException extends RuntimeException {

    private static final long serialVersionUID = -2887025740531875593L;

    /**
     * code uniquely identifying this exception class
     * @return code uniquely identifying this exception class
     */
    public String getCode() {
        // Subclasses override this method and getHttpResponseCode together. The base class reports
        // code "500" and status 500 for failures of no more specific kind.
        return "500";
    }



    /**
     * Http Response Code
     * @return http response code
     */
    public  int getHttpResponseCode(){
        return HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
    }


    public FentalinException(String message, Throwable cause) {
        super(message, cause);
    }

    public FentalinException(String message) {
        super(message);
    }

    public FentalinException(Throwable cause) {
        super(cause);
    }

    /**
     * Leaves both the message and the cause null.
     */
    public FentalinException() {
    }
}
