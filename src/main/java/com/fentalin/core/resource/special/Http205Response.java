/*
 * Marks a result as HTTP 205 Reset Content; the class holds no data.
 */
package com.fentalin.core.resource.special;

import com.fentalin.core.resource.ResponseCode;

import javax.servlet.http.HttpServletResponse;

public class Http205Response implements ResponseCode {

	@Override
	public int getHttpResponseCode() {
		return HttpServletResponse.SC_RESET_CONTENT;
	}

}
