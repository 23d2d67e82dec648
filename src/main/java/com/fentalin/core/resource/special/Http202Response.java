/*
 * Marks a result as HTTP 202 Accepted; the class holds no data.
 */
package com.fentalin.core.resource.special;

import com.fentalin.core.resource.ResponseCode;

import javax.servlet.http.HttpServletResponse;

public class Http202Response implements ResponseCode {

	@Override
	public int getHttpResponseCode() {
		return HttpServletResponse.SC_ACCEPTED;
	}

}
