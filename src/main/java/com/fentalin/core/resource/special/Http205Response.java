package com.fentalin.core.resource.special;

import com.fentalin.core.resource.ResponseCode;

/**
 * Marker resource carrying only status 205 Reset Content, with no fields.
 */
public class Http205Response implements ResponseCode {

	@Override
	public int getHttpResponseCode() {
		return 205;
	}

}
