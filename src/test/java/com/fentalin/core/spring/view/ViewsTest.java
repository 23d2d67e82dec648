/*
 * Renders a Note linked to a second note through the HTML, XML and JSON views, for a request under
 * context path /app whose principal holds one given role, and inspects the written text. The HTML
 * test checks escaping and links built from each resource mapping; the role test checks that
 * role-annotated fields appear for admin and are left out for guest.
 */
package com.fentalin.core.spring.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fentalin.core.Note;
import com.fentalin.core.java.FentalinRequest;
import com.fentalin.core.java.FentalinResponse;
import com.fentalin.core.realm.FentalinPrincipal;
import com.fentalin.core.realm.OpenRealm;
import com.fentalin.core.realm.role.RolesImpl;

import java.util.Collections;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class ViewsTest {

	private MockHttpServletResponse render(AbstractFentalinView view, String role) throws Exception {
		MockHttpServletRequest mock = new MockHttpServletRequest("GET", "/app/notes");
		mock.setContextPath("/app");
		FentalinRequest request = new FentalinRequest(mock);
		// Each request gets an OpenRealm and a principal holding only the given role, which
		// decides which annotated fields are written.
		request.setRealm(new OpenRealm());
		FentalinPrincipal principal = new FentalinPrincipal();
		principal.addRole(role);
		request.setUserPrincipal(principal);
		Note note = new Note("7", "a < b", "hidden");
		note.related = new Note("8", "other", null);
		MockHttpServletResponse out = new MockHttpServletResponse();
		// The model holds the note under the empty key, and the cast picks the render overload
		// taking a servlet request.
		view.render(Collections.<String, Object>singletonMap("", note), (HttpServletRequest) request, new FentalinResponse(out));
		return out;
	}

	@Test
	public void htmlViewWritesValuesAndHrefsAsLinks() throws Exception {
		String html = render(new HtmlView(), "admin").getContentAsString();
		assertTrue(html, html.contains("<style type=\"text/css\">\n body"));
		assertTrue(html, html.contains("<title>note</title>"));
		assertTrue(html, html.contains("<tr><td>text</td><td>a &lt; b</td></tr>"));
		// Links join the context path with the mapped path, so /notes/{id} with id 7 gives
		// /app/notes/7.
		assertTrue(html, html.contains("<a href=\"/app/notes/7\">note</a>"));
		assertTrue(html, html.contains("<a href=\"/app/notes/8\">related</a>"));
		assertTrue(html, html.contains("<hr/><xmp>Resource : "));
	}

	@Test
	public void roleAnnotatedFieldsAreEmptiedByTheUsersRoles() throws Exception {
		assertTrue(new RolesImpl("admin,user").contains("user"));
		String admin = render(new XmlView(), "admin").getContentAsString();
		assertTrue(admin, admin.contains("<secret>hidden</secret>") && admin.contains("<internal>staff only</internal>"));
		String guest = render(new JsonView(), "guest").getContentAsString();
		// Guest is neither user nor admin, so secret is dropped, and guest is disallowed for
		// internal, so both values vanish.
		assertFalse(guest, guest.contains("hidden") || guest.contains("staff only"));
	}
}
