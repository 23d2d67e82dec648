/*
 * Serves the WADL text from the injected reflection bean as an XML response, written straight to
 * the servlet writer.
 */
package com.fentalin.core.admin;

import com.fentalin.core.reflection.FentalinReflectionBean;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FentalinWadlControler extends FentalinAdminController {

	/**
	 * Must be set before any request, since the handler uses it without a null check and the
	 * resulting exception is then caught below.
	 */
	private FentalinReflectionBean fentalinReflectionBean;

	/**
	 * @return the fentalinReflectionBean
	 */
	public FentalinReflectionBean getFentalinReflectionBean() {
		return fentalinReflectionBean;
	}

	/**
	 * @param fentalinReflectionBean
	 *            the fentalinReflectionBean to set
	 */
	public void setFentalinReflectionBean(FentalinReflectionBean fentalinReflectionBean) {
		this.fentalinReflectionBean = fentalinReflectionBean;
	}

	@Override
	public String getTitle() {
		return "wadl";
	}

	@Override
	protected boolean handleRequestDirectly(HttpServletRequest request, HttpServletResponse response) throws Exception {
		PrintWriter p = response.getWriter();

		try {
			response.setContentType("application/xml");
			p.append(getFentalinReflectionBean().getWadl());
		} catch (Throwable e) {
			// Any failure, including an Error, is written as a stack trace into the response body
			// rather than propagating to the caller.
			e.printStackTrace(p);
		} finally {
			p.flush();
		}
		return true;
	}

}
