/*
 * An XStream view for application/xml that writes through a DOM driver with UTF-8 encoding.
 */
package com.fentalin.core.spring.view;

import com.thoughtworks.xstream.io.xml.DomDriver;

public class XmlView extends AbstractFentalinView {

	public static final String ACCEPTS = "application/xml";

	public String getAccepts() {
		return XmlView.ACCEPTS;
	}

	public XmlView() {
		this.setDriver(new DomDriver("UTF-8"));
	}

}
