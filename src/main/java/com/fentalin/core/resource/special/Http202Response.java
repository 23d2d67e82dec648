package com.fentalin.core.resource.special;

import com.fentalin.core.resource.ResponseCode;

/**
 * Marker resource carrying only status 202 Accepted, with no fields.
 */
public class Http202Response implements ResponseCode {

	@Override
	public int getHttpResponseCode() {
		return 202;
	}

}
