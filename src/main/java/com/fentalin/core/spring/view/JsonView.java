package com.fentalin.core.spring.view;

import com.fentalin.core.java.FentalinRequest;
import com.fentalin.core.java.FentalinResponse;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.json.JsonHierarchicalStreamDriver;
import com.thoughtworks.xstream.io.json.JsonWriter;

import java.io.StringWriter;
import java.io.Writer;

public class JsonView extends AbstractFentalinView {

	public static final String ACCEPTS = "application/json";

	public String getAccepts() {
		return JsonView.ACCEPTS;
	}

	public JsonView() {
		this.setDriver(new JsonHierarchicalStreamDriver());
	}

	/**
	 * Amended version of the parent marshal that strips the ubiquitous class
	 * attributes.
	 */
	protected String marshal(Object o, XStream xStream, FentalinRequest request,
			FentalinResponse response) {

		Writer out = new StringWriter();

		// Built directly rather than through the driver, though getXStreamInstance still requires
		// a driver to be set. Dropping class attributes here keeps them available to the helper
		// while hiding them from the JSON.
		HierarchicalStreamWriter writer = new JsonWriter(out) {
			public void addAttribute(String key, String value) {
				// strip pointless json class references - cannot suppress,
				// because we need the helper to read the annotation.
				if (!key.equals("class")) {
					super.addAttribute(key, value);
				}
			}
		};
		try {
			xStream.marshal(o, writer);
		} finally {
			writer.flush();
		}
		return out.toString();
	}

}
