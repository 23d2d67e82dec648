/*
 * Renders an HTML admin page that lists the application's properties and, when the properties file
 * is on disk, lets an operator change one property through a GET form. getContent builds the page
 * in a buffer via renderPropertiesInfo. That method asks the change delegate whether the file is
 * writeable and shows either a notice or the form. It applies a submitted change only when the
 * request's token matches the one stored in the session, and always ends with the delegate's
 * property listing.
 */
package com.fentalin.core.admin;

import com.fentalin.core.java.FentalinRequest;
import com.fentalin.core.java.FentalinResponse;
import com.fentalin.core.java.SessionObject;
import com.fentalin.core.properties.PropertiesChangeDelegate;

import java.util.UUID;

import org.springframework.web.util.HtmlUtils;

public class PropertiesAdminController extends FentalinAdminController {

	private PropertiesChangeDelegate fentalinPropertyChangeDelegate;

	/**
	 * @return the fentalinPropertyChangeDelegate
	 */
	public PropertiesChangeDelegate getFentalinPropertyChangeDelegate() {
		return fentalinPropertyChangeDelegate;
	}

	/**
	 * @param fentalinPropertyChangeDelegate
	 *            the fentalinPropertyChangeDelegate to set
	 */
	public void setFentalinPropertyChangeDelegate(PropertiesChangeDelegate fentalinPropertyChangeDelegate) {
		this.fentalinPropertyChangeDelegate = fentalinPropertyChangeDelegate;
	}

	@Override
	public String getTitle() {
		return "properties";
	}

	@Override
	protected String getContent(FentalinRequest req, FentalinResponse response) {
		StringBuffer sb = new StringBuffer();
		renderPropertiesInfo(sb, req);
		return sb.toString();
	}

	/**
	 * @param sb
	 */
	private void renderPropertiesInfo(StringBuffer sb, FentalinRequest req) {
		sb.append("<h1>&nbsp;Properties</h1>\r\n");

		if (!getFentalinPropertyChangeDelegate().isPropertiesOnDisk()) {
			sb
					.append("<strong>Your properties are not writeable. You should move your properties file out of the deployment and onto a writeable location on disk. At that point you will be able to edit the properties using this console and changes will be permanently made, and the properties altered without the need for a server restart.</strong><br/>\r\n");
			sb.append("Properties are currently at : ").append(getFentalinPropertyChangeDelegate().getLocation()).append("<br/>\r\n");
			sb
					.append("<i>note : you can override any of these properties by including them in your application properties file</i>\r\n");
		} else {
			sb
					.append("<strong>Caution : </strong> changes to the properties made here will persist on disk if the properties file is in a writeable location.<br/>\r\n");
			sb.append("<p></p>\r\n");
			// a change must carry the token kept in the admin's session, so a forged link changes nothing
			SessionObject session = req.getSession();
			// A token is created once per session and reused on later renders, so the form shown
			// and the value later checked match across requests.
			if (session != null && session.getAttribute("propertiesToken") == null) {
				session.setAttribute("propertiesToken", UUID.randomUUID().toString());
			}
			// Without a session the token stays null, so the form carries the literal text null
			// and no change is ever applied.
			String token = session == null ? null : (String) session.getAttribute("propertiesToken");
			// The request URI is escaped before being placed in the single-quoted action
			// attribute.
			sb.append("<form name='form' action='").append(HtmlUtils.htmlEscape(req.getRequestURI())).append("' method='get'>\r\n");
			sb.append("<input type='text' name='propertyName' value=''/>&nbsp;key&nbsp;\r\n");
			sb.append("<input type='text' name='propertyValue' value=''/>&nbsp;value&nbsp;\r\n");
			sb.append("<input type='hidden' name='token' value='").append(token).append("'/>\r\n");
			sb.append("<input type='submit' value='change property'/>\r\n");
			sb.append("</form>\r\n<br/>");

			String propertyName = req.getParameter("propertyName");
			String propertyValue = req.getParameter("propertyValue");

			// A blank or whitespace-only key skips the change entirely; a null value is still
			// passed to the delegate when the key is present.
			if (propertyName != null && !propertyName.trim().equals("")) {
				if (token != null && token.equals(req.getParameter("token"))) {
					getFentalinPropertyChangeDelegate().changeProperty(propertyName, propertyValue);
					sb.append("Property ").append(HtmlUtils.htmlEscape(propertyName)).append(" changed\r\n");
				} else {
					sb.append("Property ").append(HtmlUtils.htmlEscape(propertyName)).append(" not changed: send it from this page's form\r\n");
				}
			}
			sb.append("<p></p>\r\n");
		}

		// The listing is shown in both branches and after any change, so a change made by this
		// request appears in the same response.
		String s = getFentalinPropertyChangeDelegate().listProperties();
		sb.append("<xmp>");
		sb.append(s);
		sb.append("</xmp>");
	}

}
