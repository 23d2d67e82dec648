/*
 * Captures a FentalinException as a resource that xstream writes under the element name exception.
 * It holds the exception's HTTP status and error code, the caller's log reference, and the
 * exception's message as the detail.
 */
package com.fentalin.core.resource.exception;

import com.fentalin.core.exception.unchecked.FentalinException;
import com.fentalin.core.resource.Resource;
import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("exception")
public class ExceptionResponse implements Resource<ExceptionResponse> {

	private static final long serialVersionUID = -4223110569742841555L;
	
	private Integer httpResponseCode = null;
	private String code = null;
	private String logReference = null;
	private String message = null;
	private String detail = null;
	
	public ExceptionResponse(FentalinException e, String logReference) {
		super();
		this.httpResponseCode = e.getHttpResponseCode();
		this.code = e.getCode();
		this.logReference = logReference;
		this.detail = e.getMessage();
	}
	
}
