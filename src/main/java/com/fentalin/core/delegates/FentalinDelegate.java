/*
 * Contract for a resource handler, with one method per HTTP verb; each takes the request wrapper
 * and returns the object that answers that verb.
 */
package com.fentalin.core.delegates;

import com.fentalin.core.java.FentalinRequest;

/**
 * Fentalin Delegate Interface
 */
public interface FentalinDelegate {
    public abstract Object doGet(FentalinRequest request);
    public abstract Object doPut(FentalinRequest request);
    public abstract Object doPost(FentalinRequest request);
    public abstract Object doDelete(FentalinRequest request);
}
