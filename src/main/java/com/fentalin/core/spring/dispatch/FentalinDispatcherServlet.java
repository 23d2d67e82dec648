package com.fentalin.core.spring.dispatch;

import com.fentalin.core.java.FentalinRequest;
import com.fentalin.core.java.FentalinResponse;
import com.fentalin.core.spring.controller.FentalinController;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.HandlerExecutionChain;

/**
 * Wraps requests and responses in FentalinRequest and FentalinResponse before dispatch, as
 * FentalinController and AbstractFentalinView require.
 */
public class FentalinDispatcherServlet extends DispatcherServlet {

	private static final Logger log = LoggerFactory.getLogger(FentalinDispatcherServlet.class);
	
	/**
	 * When false, only requests whose handler is a FentalinController are wrapped, at the cost of an
	 * extra handler lookup.
	 */
	private boolean fentalinWrapByDefault = true;

	public boolean isFentalinWrapByDefault() {
		return this.fentalinWrapByDefault;
	}

	public void setFentalinWrapByDefault(boolean fentalinWrapByDefault) {
		log.info(FentalinController.FENTALIN_MARKER, "wrap by default is set to "+fentalinWrapByDefault);
		this.fentalinWrapByDefault = fentalinWrapByDefault;
	}

	@Override
	protected void doDispatch(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		try {
			if (this.isFentalinWrapByDefault()) {
				request = new FentalinRequest(request);
				response = new FentalinResponse(response);
			} else {
				HandlerExecutionChain chain = this.getHandler(request);
				if (chain != null) {
					Object handler = chain.getHandler();
					if (handler != null) {
						if (handler instanceof FentalinController) {
							request = new FentalinRequest(request);
							response = new FentalinResponse(response);
						}
					}
				}
			}
		} catch (Throwable t) {
			// must not throw exception - simply leave request as httpservlet request
		}
		
		// If wrapping failed halfway, the request may be wrapped while the response is not.
		super.doDispatch(request, response);
	}
	
}
