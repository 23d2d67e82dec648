package com.fentalin.core.spring.controller;

import com.fentalin.core.delegates.FentalinDelegate;
import com.fentalin.core.exception.unchecked.Http403Exception;
import com.fentalin.core.exception.unchecked.Http405Exception;
import com.fentalin.core.exception.unchecked.Http500Exception;
import com.fentalin.core.exception.unchecked.FentalinException;
import com.fentalin.core.java.FentalinRequest;
import com.fentalin.core.java.FentalinResponse;
import com.fentalin.core.realm.Credentials;
import com.fentalin.core.realm.FentalinPrincipal;
import com.fentalin.core.realm.Realm;
import com.fentalin.core.resource.documentation.DocumentationResource;
import com.fentalin.core.resource.special.Http200Response;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;

/**
 * Spring controller that authenticates each request through the realm, dispatches by HTTP method
 * to the delegate and renders through FentalinResponse. Request and response must already be wrapped
 * as FentalinRequest and FentalinResponse, as FentalinDispatcherServlet does.
 */
public class FentalinController
		extends
			AbstractController
		implements
			InitializingBean {

	private static final Logger log = LoggerFactory
			.getLogger(FentalinController.class);
	/**
	 * Shared marker on every fentalin log line, so those lines can be filtered or routed together.
	 */
	public static final Marker FENTALIN_MARKER = MarkerFactory
			.getMarker("FENTALIN");

	private ExceptionVerbosity exceptionVerbosity;
	private String allow;
	private FentalinDelegate delegate;
	private Realm realm;

	public ExceptionVerbosity getExceptionVerbosity() {
		return this.exceptionVerbosity;
	}

	public void setExceptionVerbosity(ExceptionVerbosity exceptionVerbosity) {
		this.exceptionVerbosity = exceptionVerbosity;
	}

	public FentalinDelegate getDelegate() {
		return this.delegate;
	}

	public void setDelegate(FentalinDelegate delegate) {
		this.delegate = delegate;
	}

	public Realm getRealm() {
		return this.realm;
	}

	public void setRealm(Realm realm) {
		this.realm = realm;
	}

	/**
	 * AbstractController rejects methods outside this list before handleRequestInternal runs; keep
	 * it in step with the branches there.
	 */
	public FentalinController() {
		this.setSupportedMethods(new String[]{"GET", "HEAD", "POST", "PUT",
				"DELETE", "OPTIONS"});
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		Assert.notNull(this.getDelegate(),
				"you must inject a delegate into a controller");
		Assert.notNull(this.getRealm(),
				"you must supply a realm for a controller");
		// Allow is worked out once here from the delegate; a delegate set after initialisation
		// leaves it stale.
		this.allow = DocumentationResource.getImplementedMethods(this
				.getDelegate());
	}

	/**
	 * This method will be called before any executing request is executed
	 * 
	 * @param request
	 * @param response
	 */
	protected void onCommencement(FentalinRequest request, FentalinResponse response) {
	}

	/**
	 * This method will be called if the log in failed
	 * 
	 * @param request
	 * @param response
	 */
	protected void onLoginFailure(FentalinRequest request, FentalinResponse response) {
	}

	/**
	 * This method will be called when an executing request is going to be
	 * returned without exception
	 * 
	 * @param request
	 * @param response
	 */
	protected void onSuccess(FentalinRequest request, FentalinResponse response) {
	}

	/**
	 * This method will be called when an executing was going to be
	 * returned EXCEPTIONALLY.  the response, however, will be filled with
	 * the appropriate response
	 * 
	 * @param request
	 * @param response
	 */
	protected void onFailure(FentalinRequest request, FentalinResponse response) {
	}

	/**
	 * This method will be called when an executing request is going to be
	 * returned finished processing. It is guaranteed to be called regardless of
	 * success or throwable.
	 * 
	 * @param request
	 * @param response
	 */
	protected void onCompletion(FentalinRequest request, FentalinResponse response) {
		// Overrides must call super, or the per-request log line is lost.
		this.log(request, response);
	}

	/**
	 * Tolerates a null request or response. The exception's stack trace goes to a separate warn
	 * line keyed by the request id.
	 */
	protected void log(FentalinRequest request, FentalinResponse response) {
		if (request == null) {
			log.info(FentalinController.FENTALIN_MARKER, "[msg:null request whilst trying to log]");
			return;
		}
		Throwable t = null;
		StringBuffer sb = new StringBuffer(48);
		sb.append("[rid:").append(request.getRequestId()).append("] ");
		sb.append("[uc:").append(request.getUseCaseName()).append("] ");
		sb.append("[url:").append(request.getRequestURL()).append("] ");
		sb.append("[mthd:").append(request.getMethod()).append("] ");
		sb.append("[duration:").append(request.getTimeSinceRequestInstantiation()).append("] ");
		sb.append("[mime:").append(request.getAccepts()).append("] ");
		Credentials c = request.getCredentialsFromPrincipal();
		if (c != null) {
			sb.append("[user:").append(c.getUsername()).append("] ");
		}
		// response can very legitimately be null
		if (response != null) {
			sb.append("[http:").append(response.getStatus()).append("] ");
			if (response.getException() != null) {
				FentalinException e = response.getException();
				sb.append("[excode:").append(e.getCode()).append("] ");
				sb.append("[exname:").append(e.getClass().getSimpleName()).append("] ");
				t = e;
				// Brackets are stripped so the message cannot break the bracketed field format
				// of the line.
				String msg = t.getMessage() == null ? null : t.getMessage().replace("[", "").replace("]", "");
				sb.append("[exmsg:").append(msg).append("] ");
			}
			
		}
		log.info(FentalinController.FENTALIN_MARKER, sb.toString());
		if (t != null) {
			log.warn(FentalinController.FENTALIN_MARKER, request.getRequestId(), t);
		}
	}

	protected void populateRequest(FentalinRequest request) {
		request.setRealm(this.getRealm());
		// The use case name logged for each request is the delegate's simple class name.
		request.setUseCaseName(this.getDelegate().getClass().getSimpleName());
		request.setDelegate(this.getDelegate());
	}

	protected void populateResponse(FentalinRequest request, FentalinResponse response) {
		response.setRequestId(request.getRequestId());
		response.setAllow(this.allow);
		// The request id is echoed in a header so a client can quote it against the server logs.
		response.setHeader("x-fentalin-requestid", request.getRequestId());
		response.setExceptionVerbosity(this.getExceptionVerbosity());
	}

	@Override
	protected ModelAndView handleRequestInternal(
			HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) throws Exception {

		FentalinRequest request = null;
		FentalinResponse response = null;
		try {

			request = (FentalinRequest) httpServletRequest;
			response = (FentalinResponse) httpServletResponse;

			this.populateRequest(request);
			this.populateResponse(request, response);
			this.onCommencement(request, response);

			// Login failures, including a null principal, are answered here with onLoginFailure
			// instead of onFailure; the finally block still runs onCompletion.
			try {
				FentalinPrincipal principal = this.getRealm().authenticate(
						request, response);
				if (principal == null) {
					throw new Http403Exception(
							"Authentication Realm did not create a user Principal");
				}
				request.setUserPrincipal(principal);
			}
			catch (Throwable t) {
				response.processException(t);
				this.onLoginFailure(request, response);
				return this.respond(request, response);
			}

			Object resource = null;

			// Methods match case-insensitively. OPTIONS and HEAD never reach the delegate.
			if ("GET".equalsIgnoreCase(request.getMethod())) {
				resource = this.getDelegate().doGet(request);
			}
			else if ("POST".equalsIgnoreCase(request.getMethod())) {
				resource = this.getDelegate().doPost(request);
			}
			else if ("PUT".equalsIgnoreCase(request.getMethod())) {
				resource = this.getDelegate().doPut(request);
			}
			else if ("DELETE".equalsIgnoreCase(request.getMethod())) {
				resource = this.getDelegate().doDelete(request);
			}
			else if ("OPTIONS".equalsIgnoreCase(request.getMethod())) {
				resource = new DocumentationResource(this.getDelegate());
			}
			else if ("HEAD".equalsIgnoreCase(request.getMethod())) {
				resource = new Http200Response();
			}
			else {
				throw new Http405Exception("Do not know how to implement "
						+ httpServletRequest.getMethod());
			}

			// Any throwable from the delegate or from processResource falls to the outer catch.
			response.processResource(resource);

			this.onSuccess(request, response);

			return this.respond(request, response);

		}

		catch (Throwable e) {

			if (response == null) {
				throw new Http500Exception(e);
			}
			response.processException(e);
			this.onFailure(request, response);
			return this.respond(request, response);

		}
		finally {
			// Runs after whichever return was taken, so onCompletion follows onSuccess, onFailure
			// or onLoginFailure exactly once per request.
			this.onCompletion(request, response);
		}

	}

	private ModelAndView respond(FentalinRequest request, FentalinResponse response) {
		return response.getModelAndView();
	}

}
