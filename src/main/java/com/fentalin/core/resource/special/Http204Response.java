package com.fentalin.core.resource.special;

import com.fentalin.core.resource.ResponseCode;

/**
 * Marker resource carrying only status 204 No Content, with no fields.
 */
public class Http204Response implements ResponseCode {

	@Override
	public int getHttpResponseCode() {
		return 204;
	}

}
