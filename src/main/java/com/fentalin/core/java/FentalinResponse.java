/*
 * Wraps a servlet response and prepares it from either a returned resource or a thrown exception
 * before rendering. processResource and processException set the status, a fixed block of
 * anti-caching headers and, depending on the status, either a zero-length body or a resource to
 * render; getModelAndView then hands that resource to the view, or returns null when none was
 * stored. The setStatus overrides mirror the status in a field, so the switches here read back the
 * value just set. The exception verbosity, SILENT unless changed, decides whether a client error's
 * details reach the body.
 */
package com.fentalin.core.java;

import com.fentalin.core.exception.unchecked.Http500Exception;
import com.fentalin.core.exception.unchecked.FentalinException;
import com.fentalin.core.resource.ResponseCode;
import com.fentalin.core.resource.special.Http201Response;
import com.fentalin.core.spring.controller.ExceptionVerbosity;

import java.util.Date;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.ModelAndView;

public  class FentalinResponse extends HttpServletResponseWrapper {
	private static final Logger log = LoggerFactory.getLogger(FentalinResponse.class);
	/**
	 * Mirrors the last status passed to either setStatus override; getStatus reads it back.
	 */
	private int status=HttpServletResponse.SC_OK;
	private String allow;
	private String requestId;
	private FentalinException exception;
	private Object resource = null;
	private ExceptionVerbosity exceptionVerbosity = ExceptionVerbosity.SILENT;
	
	public ExceptionVerbosity getExceptionVerbosity() {
		return this.exceptionVerbosity;
	}

	public void setExceptionVerbosity(ExceptionVerbosity exceptionVerbosity) {
		this.exceptionVerbosity=exceptionVerbosity;
	}
	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}


	public Object getResource() {
		return resource;
	}

	public void setResource(Object resource) {
		this.resource = resource;
	}

	public FentalinException getException() {
		return exception;
	}

	public void setException(FentalinException exception) {
		this.exception = exception;
	}

	public FentalinResponse(HttpServletResponse response) {
		super(response);
		setStatus(HttpServletResponse.SC_OK);
	}

	public String getAllow() {
		return allow;
	}

	public void setAllow(String allow) {
		this.allow = allow;
		// Keeps the field and the Allow header in step.
		setHeader("Allow",allow);
	}
	public void processResource(Object r){
		//the response code interface on the resource determines the response status
		if(r==null){
			throw new Http500Exception("resource must not be null. This is probably a bug in the fentalin code, have you extended the FrontController?");
		}
		if(r instanceof ResponseCode){
			// The resource's own code wins, e.g. an Http201Response leads into the 201 branch
			// below.
			setStatus(((ResponseCode)r).getHttpResponseCode());
		}else{
			setStatus(HttpServletResponse.SC_OK);
		}
		//various headers are applied to the response so we don't waste users time setting them and ensure consistent behaviour for clients of this framework.
		setCachingHeaders(r);
		switch(getStatus()){
		case HttpServletResponse.SC_CREATED:
			if(r instanceof Http201Response){
				// A 201 must carry a Location, so only an Http201Response is accepted, and the
				// resource is not kept for rendering.
				setHeader("Location",((Http201Response)r).getLocation());
				setContentLength(0);
			}else{
				throw new Http500Exception("code is trying to send a 201 response without using the correct resource. As such the response handler cannot find a 'location' in order to set the mandated location header of a 201 response");
			}
			break;
		case HttpServletResponse.SC_NO_CONTENT:
			setContentLength(0);
			break;
		default:
				// Only statuses other than 201 and 204 keep the resource, so getModelAndView
				// returns null for those two.
				setResource(r);//default behaviour is to use the resource given and let the rendering method handler do the rest
			break;
		}
	}
	
	protected void populateResponseBodyForException(FentalinException e){
		switch (getExceptionVerbosity()){
		// SILENT leaves the body empty.
		case SILENT:
			break;
		case VERBOSE:
			setResource(e);
			break;
		default:
		}
		return;
	}
	public void processException(Throwable t){
		if(t==null){
			throw new Http500Exception("exception must not be null. This is probably a bug in the fentalin controller code, have you extended the front controller?");
		}
		FentalinException e;
		if(!(t instanceof FentalinException)){//if the exception thrown isn't a fentalin exception set it's code to a 500
			// Any other throwable becomes a 500 that wraps it.
			e = new Http500Exception(t);
		}else{
			e = (FentalinException)t;
		}
		// SILENT keeps only 5xx exceptions, VERBOSE keeps 4xx and 5xx.
		switch(this.getExceptionVerbosity()){
		case SILENT:
			if(e.getHttpResponseCode()>=500){
				setException(e);
			}
			break;
		case VERBOSE:
			if(e.getHttpResponseCode()>=400){
				setException(e);
			}
			break;
		default:
		}
		if(e.getHttpResponseCode()>=500){
			setException(e);//500 errors are always kept, whatever the verbosity
		}
		// The exception's own code becomes the response status, e.g. a 415 from an unsupported
		// Content-Type.
		setStatus(e.getHttpResponseCode());
		setCachingHeaders(e);
		setHeader("x-fentalin-exceptioncode",e.getCode());
		switch(getStatus()){
		case HttpServletResponse.SC_NO_CONTENT:
			setContentLength(0);
			break;
		case HttpServletResponse.SC_UNAUTHORIZED:
			// A 401 carries a Basic challenge and no body.
			setHeader("WWW-Authenticate","Basic realm=\"fentalin\"");
			setContentLength(0);
			break;
		default:
			// In VERBOSE mode the exception itself becomes the rendered resource.
			populateResponseBodyForException(e);
			break;
		}
	}
	public ModelAndView getModelAndView(){
		if(getResource()==null){
			//no data to render
			return null;
		}
		// Empty view and model names, with the resource as the single model object for the view to
		// render.
		return new ModelAndView("","",getResource());
	}
	protected void setCachingHeaders(Object r){
		// Date and Last-Modified share the same timestamp.
		String now = new Date().toGMTString();
		setHeader("Date",now);
		setHeader("X-Powered-By","Fentalin");

		setHeader("Cache-Control","max-age=0");
		setHeader("Content-Language","en-gb");
		setHeader("Expires","Thu, 01 Dec 1994 16:00:00 GMT");
		setHeader("Last-Modified",now);
		setHeader("Pragma","no-cache");//to stop clients caching the resource
	}
	public int getStatus() {
		return status;
	}
	@Override
	public void setStatus(int sc, String sm) {
		// The container is updated first, then the mirror field.
		super.setStatus(sc, sm);
		this.status=sc;
	}
	@Override
	public void setStatus(int sc) {
		super.setStatus(sc);
		this.status=sc;
	}
	 
	
}
