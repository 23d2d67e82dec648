package com.fentalin.core.resource.special;

import com.fentalin.core.resource.ResponseCode;

import javax.servlet.http.HttpServletResponse;

/**
 * Empty 200 OK resource; FentalinController returns it for HEAD requests.
 */
public class Http200Response implements ResponseCode {

	@Override
	public int getHttpResponseCode() {
		return HttpServletResponse.SC_OK;
	}

}
