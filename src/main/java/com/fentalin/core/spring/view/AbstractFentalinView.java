/*
 * Turns a Spring model into a response body. xstream marshals each non-null model value through
 * the configured stream driver and a FentalinMarshallingStrategy, and the pieces are joined
 * between an optional header and footer. The text is written gzip-compressed when the client
 * accepts gzip, else as plain text. renderMergedOutputModel is the entry point, and subclasses
 * supply the driver and MIME type and may override the header, footer and marshalling hooks.
 */
package com.fentalin.core.spring.view;

import com.fentalin.core.exception.unchecked.Http500Exception;
import com.fentalin.core.java.FentalinRequest;
import com.fentalin.core.java.FentalinResponse;
import com.fentalin.core.spring.view.xstream.marshallers.FentalinMarshallingStrategy;
import com.fentalin.core.spring.view.xstream.marshallers.FentalinOxmHelperImpl;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.HierarchicalStreamDriver;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.view.AbstractView;

/**
 * Renders the model via xstream, wrapped in an optional header and footer.
 */
public class AbstractFentalinView extends AbstractView implements FentalinView {

	/**
	 * Must be set before rendering: getXStreamInstance fails with a 500 when it is null, and
	 * marshal asks it for each writer.
	 */
	private HierarchicalStreamDriver driver;
	private String header;
	private String footer;

	public String getHeader() {
		return this.header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getFooter() {
		return this.footer;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}

	public HierarchicalStreamDriver getDriver() {
		return driver;
	}

	public void setDriver(HierarchicalStreamDriver driver) {
		this.driver = driver;
	}

	/**
	 * The base default is the JSON MIME type; subclasses override it, and the constructor copies
	 * it into the content type.
	 */
	public String getAccepts() {
		return JsonView.ACCEPTS;
	}

	public AbstractFentalinView() {
		this.setContentType(this.getAccepts());
	}

	protected String marshal(Object o,  XStream xStream, FentalinRequest request, FentalinResponse response) {
		Writer out = new StringWriter();
		HierarchicalStreamWriter writer = this.getDriver().createWriter(out);
		// Flushing in finally pushes buffered output into the StringWriter even when marshalling
		// throws, though the exception still propagates.
		try {
			xStream.marshal(o, writer);
		} finally {
			writer.flush();
		}
		return out.toString();
	}
	
	protected void writeHeader(FentalinRequest request, FentalinResponse response, Map<String, Object> model,
			StringBuffer output) {
		if (this.getHeader() != null) {
			output.append(this.getHeader());
		}
	}

	protected void writeFooter(FentalinRequest request, FentalinResponse response, Map<String, Object> model,
			StringBuffer output) {
		if (this.getFooter() != null) {
			output.append(this.getFooter());
		}
	}

	protected void writeResponse(StringBuffer rawResponse,
			FentalinRequest request, FentalinResponse response) throws IOException {
		// check to see if the caller set any headers which might make a diff to
		// the response
		String encoding = request.getHeader("Accept-Encoding");
		// A substring match, so values such as gzip;q=1.0 or x-gzip also select compression.
		if (encoding != null
				&& encoding.toLowerCase().indexOf("gzip") != -1) {
			// send encoded
			response.setHeader("Content-Encoding", "gzip");
			GZIPOutputStream gzos = new GZIPOutputStream(response
					.getOutputStream());
			// Bytes use the response's character encoding so they match the declared charset;
			// closing the stream writes the gzip trailer, without which the body is cut short.
			gzos.write(rawResponse.toString().getBytes(response.getCharacterEncoding()));
			gzos.close();
		} else {

			PrintWriter writer = response.getWriter();
			writer.write(rawResponse.toString());
		}
	}

	protected void serialiseDomainObject(Object o, StringBuffer sb, XStream xStream,
			FentalinRequest request, FentalinResponse response) throws Exception {
		sb.append(this.marshal(o, xStream, request, response));
	}

	/**
	 * Static so other code can build an xstream with the same request-aware marshalling strategy;
	 * annotation autodetection is added only by the instance method.
	 */
	public static XStream getXStreamInstance(FentalinRequest request,
			HierarchicalStreamDriver driver) {
		XStream xStream = new XStream(driver);
		FentalinOxmHelperImpl helper = new FentalinOxmHelperImpl(request, xStream);
		xStream.setMarshallingStrategy(new FentalinMarshallingStrategy(helper));

		return xStream;
	}

	protected XStream getXStreamInstance(FentalinRequest request,
			FentalinResponse response) {
		if (this.getDriver() == null) {
			throw new Http500Exception(
					"Must provide a stream driver to this view");
		}
		XStream xStream = AbstractFentalinView.getXStreamInstance(request, this
				.getDriver());
		// Lets xstream read annotations such as XStreamAlias from each class when it first meets
		// it, without registering classes in advance.
		xStream.autodetectAnnotations(true);
		return xStream;
	}

	protected StringBuffer render(Map<String, Object> model,
			FentalinRequest request, FentalinResponse response) throws Exception {

		XStream xStream = this.getXStreamInstance(request, response);

		// Values are emitted in the map's iteration order, so output order depends on the model's
		// map type; null values add nothing.
		Set<String> modelKeys = model.keySet();
		Iterator<String> iterator = modelKeys.iterator();
		StringBuffer output = new StringBuffer();
		this.writeHeader(request, response, model, output);
		while (iterator.hasNext()) {
			Object o = model.get(iterator.next());
			if (o != null) {
				this.serialiseDomainObject(o, output, xStream, request,
						response);
			}

		}
		this.writeFooter(request, response, model, output);
		return output;

	}

	public void renderMergedOutputModel(Map<String, Object> model,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Without both wrappers the view cannot hand them to the marshalling helper and the hooks,
		// so it fails with a 500 instead of rendering.
		if ((request instanceof FentalinRequest)
				&& (response instanceof FentalinResponse)) {
			// force the content type to be that of the view - may differ from
			// request
			response.setContentType(this.getContentType());
			StringBuffer sb = render(model, (FentalinRequest) request,
					(FentalinResponse) response);
			writeResponse(sb, (FentalinRequest) request, (FentalinResponse) response);
		} else {
			throw new Http500Exception(
					"request or response not wrapped in the view handler. This is probably because the FentalinDispatchServlet "
							+ "has not been configured in the web.xml file");
		}
	}

}
