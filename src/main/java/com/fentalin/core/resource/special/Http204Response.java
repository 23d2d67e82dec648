/*
 * Marks a result as HTTP 204 No Content; the class holds no data.
 */
package com.fentalin.core.resource.special;

import com.fentalin.core.resource.ResponseCode;

import javax.servlet.http.HttpServletResponse;

public class Http204Response implements ResponseCode {

	@Override
	public int getHttpResponseCode() {
		return HttpServletResponse.SC_NO_CONTENT;
	}

}
