/*
 * Default delegate in which each of the four verb methods throws Http405Exception. A subclass
 * overrides only the verbs its resource supports, and any verb left alone reports status 405 with
 * a message naming that verb.
 */
package com.fentalin.core.delegates;

import com.fentalin.core.exception.unchecked.Http405Exception;
import com.fentalin.core.java.FentalinRequest;

/**
 * Fentalin Delegate Implementation
 */
public class FentalinDelegateImpl implements FentalinDelegate {



    /**
     * Never returns normally; the thrown exception carries the 405 status to its caller.
     */
    public Object doDelete(FentalinRequest request)  {
        throw new Http405Exception("Delete Not Implemented on this resource");
    }

    public Object doGet(FentalinRequest request) {
        throw new Http405Exception("Get Not Implemented on this resource");
    }

    public Object doPost(FentalinRequest request)  {
        throw new Http405Exception("Post Not Implemented on this resource");
    }

    public Object doPut(FentalinRequest request)  {
        throw new Http405Exception("Put Not Implemented on this resource");
    }
}
