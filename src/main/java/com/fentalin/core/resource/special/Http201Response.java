/*
 * Signals HTTP 201 Created and carries the new resource's URL, which the constructor requires to
 * be non-null.
 */
package com.fentalin.core.resource.special;

import com.fentalin.core.annotations.Documentation;
import com.fentalin.core.exception.unchecked.Http500Exception;
import com.fentalin.core.resource.ResponseCode;

import javax.servlet.http.HttpServletResponse;

@Documentation("Http 201 CREATED\nA resource has been created and the URL of that resource is available in the location field (which is copied into the response location header)")
public class Http201Response implements ResponseCode {

	private static final long serialVersionUID = 857676878069328777L;

	private String location;
	
	public String getLocation() {
		return location;
	}

	public Http201Response(String location) {
		super();
		if (location == null) {
			// Thrown as a 500 rather than a client error, because the null comes from server code
			// building the response, not from the request.
			throw new Http500Exception("You must specify the location of the created resource when creating a http 201 response");
		}
		this.location = location;
	}

	@Override
	public int getHttpResponseCode() {
		return HttpServletResponse.SC_CREATED;
	}

}
