package com.fentalin.core.resource;

/**
 * A basic resource class specifically for response codes. A custom way to
 * communicate custom response codes including ones that may not be covered in
 * the servlet spec.
 */
public interface ResponseCode extends Resource<ResponseCode> {
    /**
     * @return the httpResponseCode that will get returned for the response
     */
    public int getHttpResponseCode();
}
