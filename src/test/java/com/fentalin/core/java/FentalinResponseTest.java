/*
 * Drives FentalinResponse over a mock servlet response with resources that carry a status code and
 * with exceptions, checking status, headers, model and the kept exception. The verbosity set on
 * each response decides whether an error also gets a model to render.
 */
package com.fentalin.core.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.fentalin.core.exception.unchecked.Http403Exception;
import com.fentalin.core.exception.unchecked.Http500Exception;
import com.fentalin.core.exception.unchecked.Http503Exception;
import com.fentalin.core.resource.ResponseCode;
import com.fentalin.core.resource.special.Http202Response;
import com.fentalin.core.resource.special.Http204Response;
import com.fentalin.core.resource.special.Http205Response;
import com.fentalin.core.spring.controller.ExceptionVerbosity;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

public class FentalinResponseTest {

	private FentalinResponse response(ExceptionVerbosity verbosity) {
		FentalinResponse response = new FentalinResponse(new MockHttpServletResponse());
		response.setExceptionVerbosity(verbosity);
		return response;
	}

	/**
	 * The test passes only if Http500Exception is thrown, and only the final 201 resource, which
	 * supplies nothing but its code, is meant to throw; every earlier step must pass first.
	 */
	@Test(expected = Http500Exception.class)
	public void specialResourcesSetTheirStatusAndA201NeedsItsLocation() {
		FentalinResponse response = response(ExceptionVerbosity.SILENT);
		response.processResource(new Http202Response());
		assertEquals(202, response.getStatus());
		response.processResource(new Http205Response());
		assertEquals(205, response.getStatus());
		FentalinResponse noContent = response(ExceptionVerbosity.SILENT);
		noContent.processResource(new Http204Response());
		// A 204 leaves no model, while the anonymous 206 resource below does get one.
		assertNull(noContent.getModelAndView());
		FentalinResponse partial = response(ExceptionVerbosity.SILENT);
		partial.processResource(new ResponseCode() {
			public int getHttpResponseCode() {
				return 206;
			}
		});
		assertNotNull(partial.getModelAndView());
		response.processResource(new ResponseCode() {
			public int getHttpResponseCode() {
				return 201;
			}
		});
	}

	@Test
	public void serverErrorsAreKeptWhateverTheVerbosityButRenderOnlyWhenVerbose() {
		FentalinResponse silent = response(ExceptionVerbosity.SILENT);
		silent.processException(new Http503Exception("down"));
		assertEquals(503, silent.getStatus());
		// The exception code header pairs the status with a suffix, here 503u.
		assertEquals("503u", silent.getHeader("x-fentalin-exceptioncode"));
		assertNotNull(silent.getException());
		// Silent verbosity keeps the status and exception but builds no model.
		assertNull(silent.getModelAndView());
		FentalinResponse verbose = response(ExceptionVerbosity.VERBOSE);
		verbose.processException(new Http403Exception("no"));
		assertNotNull(verbose.getModelAndView());
		FentalinResponse other = response(ExceptionVerbosity.SILENT);
		other.processException(new IllegalStateException("boom"));
		// An exception outside the HTTP exception types still yields a 500.
		assertEquals(500, other.getStatus());
	}
}
