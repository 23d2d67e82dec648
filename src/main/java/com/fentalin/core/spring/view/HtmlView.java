/*
 * Renders the model as an HTML page. The header opens the document with inline CSS and a title
 * taken from the first model value, and the xstream HTML driver writes the body. The footer
 * optionally appends the request's documentation in an xmp block before closing the page.
 */
package com.fentalin.core.spring.view;

import com.fentalin.core.java.FentalinRequest;
import com.fentalin.core.java.FentalinResponse;
import com.fentalin.core.spring.view.xstream.drivers.HtmlHierarchicalStreamDriver;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.Map;

public class HtmlView extends AbstractFentalinView {


	public static final String ACCEPTS = "text/html";
	private String css;

	public String getCss() {
		return this.css;
	}

	public void setCss(String css) {
		this.css = css;
	}

	/**
	 * Defaults to on, so each page shows the documentation unless configuration turns it off.
	 */
	private boolean showDocs = true;

	public boolean isShowDocs() {
		return this.showDocs;
	}

	public void setShowDocs(boolean showDocs) {
		this.showDocs = showDocs;
	}

	public String getAccepts() {
		return HtmlView.ACCEPTS;
	}

	public HtmlView() {
		this.setDriver(new HtmlHierarchicalStreamDriver());
		this.setCss(this.getInlineCss());
	}

	
	protected String getInlineCss() {
		StringBuffer sb = new StringBuffer("<style type=\"text/css\">\n");
		sb.append(" body,div,p,li,dd {font-family:Trebuchet MS, Trebuchet, Verdana, Arial, Sans-Serif;color:#0000FF;font-size:1em;}\n");
		sb.append(" table {background:#9999FF;border-width:1px;border-style:solid;border-color:#AAAAAA;border-spacing:0;border-collapse:collapse;table-layout:fixed;}\n");
		sb.append("</style>\n");
		return sb.toString();
	}
	
	protected String getPageTitle(Map<String, Object> model) {
		// get the 1st element in the map, and take the xstream alias
		String title = "";
		// An empty model gives an empty title. Otherwise the title is the first value's
		// XStreamAlias name, such as exception for ExceptionResponse, else its simple class name.
		if (model.size() > 0) {
			Object o = model.values().iterator().next();
			XStreamAlias alias = o.getClass().getAnnotation(
					XStreamAlias.class);
			if (alias == null) {
				title = o.getClass().getSimpleName();
			} else {
				title = alias.value();
			}
		}
		return title;
	}
	
	protected void writeHeader(FentalinRequest request, FentalinResponse response,
			Map<String, Object> model, StringBuffer output) {

		String title = this.getPageTitle(model);
		output.append("<html><head>\r\n");
		output.append(this.getCss()); 
		output.append("<title>").append(title).append("</title>\r\n");
		output.append("</head><body>\r\n");
	}

	protected void writeFooter(FentalinRequest request, FentalinResponse response,
			Map<String, Object> model, StringBuffer output) {
		
		if (model == null) {
			return;
		}
		
		if (this.isShowDocs()) {
			output.append("<hr/>");
			// xmp shows the documentation text verbatim, so angle brackets in it are not parsed as
			// markup.
			output.append("<xmp>");
			output.append(request.getDocumentation().toString());
			output.append("</xmp>");
		}
		
		output.append("</body></html>");
	}

}
