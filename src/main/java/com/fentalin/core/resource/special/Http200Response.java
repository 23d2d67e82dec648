package com.fentalin.core.resource.special;

import com.fentalin.core.resource.ResponseCode;

/**
 * Empty 200 OK resource; FentalinController returns it for HEAD requests.
 */
public class Http200Response implements ResponseCode {

	@Override
	public int getHttpResponseCode() {
		return 200;
	}

}
