/*
 * Starts the notes servlet once for all tests from the example web app's files and drives it with
 * mock requests through send. The tests check each HTTP verb, content negotiation, the admin-only
 * field, realm login and sessions, error statuses, the method cache and the admin consoles. The
 * servlet and its state are shared, so tests rely only on note 1 from the store's constructor and
 * on notes they post themselves. The property-change test restores the original password in a
 * finally block, so later tests can still log in with ADMIN.
 */
package org.example.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fentalin.core.cache.CacheBean;
import com.fentalin.core.java.SessionObject;
import com.fentalin.core.properties.ReloadConfiguration;
import com.fentalin.core.realm.CredentialsImpl;
import com.fentalin.core.realm.Realm;
import com.fentalin.core.spring.dispatch.FentalinDispatcherServlet;

import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

/**
 * The example web app, started as web.xml starts it, driven with mock requests.
 */
public class NotesServletTest {
	/**
	 * Basic credentials for admin with password changeit, the password that
	 * aPropertyChangedInTheConsoleReachesTheRealmWithoutARestart changes and then restores.
	 */
	static final String ADMIN = "Basic " + Base64.getEncoder().encodeToString("admin:changeit".getBytes());
	static FentalinDispatcherServlet servlet;

	@BeforeClass
	public static void start() throws Exception {
		// FileSystemResourceLoader resolves the relative path src/main/webapp against the working
		// directory, so the tests must run from the example module's directory.
		MockServletConfig config = new MockServletConfig(new MockServletContext("src/main/webapp", new FileSystemResourceLoader()), "notes");
		// Makes OPTIONS requests reach the servlet's own handling instead of the default
		// HttpServlet answer, which headAndOptionsAnswerWithoutTheDelegate depends on.
		config.addInitParameter("dispatchOptionsRequest", "true");
		servlet = new FentalinDispatcherServlet();
		// One servlet instance serves every test, so notes, cache entries and sessions carry over
		// from one test to the next.
		servlet.init(config);
	}

	@AfterClass
	public static void stop() {
		servlet.destroy();
	}

	/** headers come as name, value pairs; a Content-Type header goes with the body; a query gives parameters */
	static MockHttpServletResponse send(String method, String uri, String body, String... headers) throws Exception {
		// Anything after ? is a query string, e.g. /admin?fa=wipeCache gives the path /admin and
		// the parameter fa=wipeCache.
		String[] path = uri.split("\\?");
		MockHttpServletRequest request = new MockHttpServletRequest(servlet.getServletContext(), method, path[0]);
		for (String parameter : path.length > 1 ? path[1].split("&") : new String[0]) {
			// Every parameter needs an = sign, or index 1 is out of bounds; a value that itself
			// holds = is cut at that sign.
			request.addParameter(parameter.split("=")[0], parameter.split("=")[1]);
		}
		// Headers come in name, value pairs, so an odd count runs past the end of the array.
		for (int i = 0; i < headers.length; i += 2) {
			request.addHeader(headers[i], headers[i + 1]);
			// The Content-Type header is also set as the request's content type.
			if (headers[i].equals("Content-Type")) {
				request.setContentType(headers[i + 1]);
			}
		}
		if (body != null) {
			request.setContent(body.getBytes());
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return response;
	}

	static <T> T bean(Class<T> type) {
		return servlet.getWebApplicationContext().getBean(type);
	}

	/**
	 * Fails the test unless the POST answers 201, then returns the Location header.
	 */
	static String post(String uri, String json) throws Exception {
		MockHttpServletResponse created = send("POST", uri, json, "Content-Type", "application/json");
		assertEquals(201, created.getStatus());
		return created.getHeader("Location");
	}

	@Test
	public void verbsReachTheDelegateAndAnUnsupportedOneAnswers405() throws Exception {
		String location = post("/notes", "{\"note\":{\"text\":\"first\"}}");
		// The Location header has the form /notes/ followed by the numeric id.
		assertTrue(location, location.matches("/notes/\\d+"));
		MockHttpServletResponse got = send("GET", location, null);
		assertTrue(got.getContentAsString().contains("\"text\": \"first\""));
		assertTrue(got.getHeader("Allow").contains("PUT"));
		assertNotNull(got.getHeader("x-fentalin-requestid"));
		MockHttpServletResponse put = send("PUT", location, "{\"note\":{\"text\":\"second\"}}", "Content-Type", "application/json");
		assertTrue(put.getContentAsString().contains("second"));
		// After a 204 DELETE, the same address answers 404.
		assertEquals(204, send("DELETE", location, null).getStatus());
		assertEquals(404, send("GET", location, null).getStatus());
		// PUT on the collection has no id, so NoteDelegate hands it to its superclass, which
		// answers 405 with the exception code 405u.
		MockHttpServletResponse notAllowed = send("PUT", "/notes", "{}", "Content-Type", "application/json");
		assertEquals(405, notAllowed.getStatus());
		assertEquals("405u", notAllowed.getHeader("x-fentalin-exceptioncode"));
	}

	@Test
	public void theAcceptHeaderPicksTheView() throws Exception {
		MockHttpServletResponse json = send("GET", "/notes/1", null, "Accept", "application/json");
		assertEquals("application/json", json.getContentType());
		assertFalse(json.getContentAsString().contains("class"));
		assertTrue(send("GET", "/notes/1", null, "Accept", "application/xml").getContentAsString().startsWith("<note href="));
		String html = send("GET", "/notes/1", null, "Accept", "text/html").getContentAsString();
		assertTrue(html, html.contains("<title>note</title>"));
		assertTrue(html, html.contains("<xmp>Resource : Notes:"));
		// Asking for gzip gets a gzip-encoded body, which is unzipped here before its text is
		// checked.
		MockHttpServletResponse gzip = send("GET", "/notes/1", null, "Accept", "application/xml", "Accept-Encoding", "gzip");
		assertEquals("gzip", gzip.getHeader("Content-Encoding"));
		// The \A delimiter makes next() return the whole stream as one token.
		Scanner unzipped = new Scanner(new GZIPInputStream(new ByteArrayInputStream(gzip.getContentAsByteArray()))).useDelimiter("\\A");
		assertTrue(unzipped.next().contains("<text>hello</text>"));
	}

	@Test
	public void mappedResourcesGetHrefsAndAreListedAsTheirHref() throws Exception {
		assertTrue(send("GET", "/notes/1", null).getContentAsString().contains("\"@href\": \"/notes/1\""));
		String list = send("GET", "/notes", null, "Accept", "application/xml").getContentAsString();
		assertTrue(list, list.contains("<note href=\"/notes/1\"/>"));
	}

	@Test
	public void theAdminOnlyFieldShowsForAdminOnly() throws Exception {
		// The secret stays hidden on /notes, shows on /secure/notes for the admin, and is hidden
		// again on the next plain read.
		assertFalse(send("GET", "/notes/1", null).getContentAsString().contains("secret"));
		assertTrue(send("GET", "/secure/notes/1", null, "Authorization", ADMIN).getContentAsString().contains("only for admin"));
		assertFalse(send("GET", "/notes/1", null).getContentAsString().contains("secret"));
	}

	@Test
	public void requestBodiesAreReadByContentType() throws Exception {
		String location = post("/notes", "{\"note\":{\"text\":\"json body\"}}");
		assertTrue(send("GET", location, null).getContentAsString().contains("json body"));
		MockHttpServletResponse xml = send("POST", "/notes", "<note><text>xml body</text></note>", "Content-Type", "application/xml");
		assertTrue(send("GET", xml.getHeader("Location"), null).getContentAsString().contains("xml body"));
		// A POST without a Content-Type is a 406, and a text/plain body is a 415.
		assertEquals(406, send("POST", "/notes", "<note/>").getStatus());
		assertEquals(415, send("POST", "/notes", "note", "Content-Type", "text/plain").getStatus());
	}

	@Test
	public void theAdminRealmAsksForCredentialsAndRefusesWrongOnes() throws Exception {
		// Without credentials the realm answers 401 with a Basic challenge; a wrong password in
		// the x-fentalin headers is a 403.
		MockHttpServletResponse none = send("GET", "/secure/notes/1", null);
		assertEquals(401, none.getStatus());
		assertEquals("Basic realm=\"fentalin\"", none.getHeader("WWW-Authenticate"));
		assertEquals(403, send("GET", "/secure/notes/1", null, "x-fentalin-username", "admin", "x-fentalin-password", "wrong").getStatus());
		assertEquals(200, send("GET", "/secure/notes/1", null, "x-fentalin-username", "admin", "x-fentalin-password", "changeit").getStatus());
	}

	@Test
	public void aSessionLastsAcrossRequestsUntilTheRealmEndsIt() throws Exception {
		CredentialsImpl admin = new CredentialsImpl("admin", "changeit");
		Realm realm = (Realm) servlet.getWebApplicationContext().getBean("adminRealm");
		// Ends any admin session left by earlier tests, so the reads counter starts from nothing
		// and the two GETs that follow leave exactly 2.
		realm.terminateSession(admin, null);
		send("GET", "/secure/notes", null, "Authorization", ADMIN);
		send("GET", "/secure/notes/1", null, "Authorization", ADMIN);
		SessionObject session = realm.getSession(admin, false);
		assertEquals(2, session.getAttribute("reads"));
		// An invalidated session is gone from the realm; the next request makes a new one, which
		// terminateSession then ends.
		session.invalidate();
		assertNull(realm.getSession(admin, false));
		send("GET", "/secure/notes", null, "Authorization", ADMIN);
		realm.terminateSession(admin, null);
		assertNull(realm.getSession(admin, false));
	}

	@Test
	public void exceptionsBecomeStatusesWithABodyOnlyWhenVerbose() throws Exception {
		// Through /secure the 404 carries the exception code and the message in its body; through
		// /notes it is a bare status with an empty body.
		MockHttpServletResponse verbose = send("GET", "/secure/notes/99", null, "Authorization", ADMIN);
		assertEquals("404u", verbose.getHeader("x-fentalin-exceptioncode"));
		assertTrue(verbose.getContentAsString().contains("no note 99"));
		MockHttpServletResponse silent = send("GET", "/notes/99", null);
		assertEquals(404, silent.getStatus());
		assertEquals("", silent.getContentAsString());
		// An element that Note has no field for ends as a 500.
		assertEquals(500, send("POST", "/notes", "<note><unknown/></note>", "Content-Type", "application/xml").getStatus());
	}

	@Test
	public void headAndOptionsAnswerWithoutTheDelegate() throws Exception {
		assertEquals(200, send("HEAD", "/notes/1", null).getStatus());
		String options = send("OPTIONS", "/notes/1", null).getContentAsString();
		// The OPTIONS body holds the Documentation texts of the delegate and of its methods.
		assertTrue(options, options.contains("\"resource\": \"Notes: /notes lists them"));
		assertTrue(options, options.contains("Deletes the note."));
	}

	@Test
	public void storeReadsAreCachedUntilAWriteWipesThem() throws Exception {
		Cache methodCache = bean(CacheBean.class).getMethodCache();
		send("GET", "/notes/1", null);
		// Method cache keys are the class name, the method name and the argument, joined by dots.
		assertNotNull(methodCache.get("org.example.notes.NoteStore.get.1"));
		post("/notes", "{\"note\":{\"text\":\"wipes\"}}");
		assertNull(methodCache.get("org.example.notes.NoteStore.get.1"));
		// After the POST the whole method cache is empty, not only the NoteStore.get entry.
		assertTrue(methodCache.getKeys().isEmpty());
	}

	@Test
	public void thePurgeEvictsExpiredElements() throws Exception {
		Cache methodCache = bean(CacheBean.class).getMethodCache();
		Element element = new Element("expiring", "value");
		// A time to live of one second; sleeping 1100 ms lets the element expire before
		// evictExpiredElements runs.
		element.setTimeToLive(1);
		methodCache.put(element);
		Thread.sleep(1100);
		bean(CacheBean.class).evictExpiredElements();
		assertFalse(methodCache.getKeys().contains("expiring"));
	}

	@Test
	public void theAdminConsoleShowsCachesResourcesAndPropertiesAndWipesTheCache() throws Exception {
		assertEquals(401, send("GET", "/admin", null).getStatus());
		assertEquals(403, send("GET", "/admin", null, "x-fentalin-username", "admin", "x-fentalin-password", "wrong").getStatus());
		String page = send("GET", "/admin", null, "Authorization", ADMIN).getContentAsString();
		assertTrue(page.contains("<a href=\"/admin/wadl\">wadl</a>") && page.contains("<a href=\"/admin/properties\">"));
		assertTrue(page.contains("<td>fentalin.methodCache</td>") && page.contains("noteStore: the reads"));
		assertTrue(page.contains("<td>/secure/notes</td>\r\n<td>AdminRealm</td>\r\n<td>NoteDelegate</td>"));
		assertTrue(page.contains("<td>java.version</td>"));
		send("GET", "/notes/1", null);
		// The search term is lower case yet finds the NoteStore.get key, so the search ignores
		// case.
		String found = send("GET", "/admin?fa=cacheSearch&searchTerm=notestore.get", null, "Authorization", ADMIN).getContentAsString();
		assertTrue(found.contains("org.example.notes.NoteStore.get.1<br/>"));
		assertTrue(send("GET", "/admin?fa=wipeCache", null, "Authorization", ADMIN).getContentAsString().contains("Caches wiped"));
		assertTrue(bean(CacheBean.class).getMethodCache().getKeys().isEmpty());
	}

	@Test
	public void theWadlConsoleListsTheResourcesWithTheirDocumentation() throws Exception {
		MockHttpServletResponse wadl = send("GET", "/admin/wadl", null, "Authorization", ADMIN);
		assertEquals("application/xml", wadl.getContentType());
		String xml = wadl.getContentAsString();
		assertTrue(xml, xml.contains("<resource path=\"/secure/notes\">"));
		assertTrue(xml, xml.contains("<!--Deletes the note.-->"));
		assertTrue(xml, xml.contains("<method id=\"NoteDelegate_GET\" name=\"GET\">"));
	}

	@Test
	public void aPropertyChangedInTheConsoleReachesTheRealmWithoutARestart() throws Exception {
		String newAdmin = "Basic " + Base64.getEncoder().encodeToString("admin:newpass".getBytes());
		ReloadConfiguration reload = bean(ReloadConfiguration.class);
		String change = "/admin/properties?propertyName=notes.admin.password&propertyValue=";
		// The first request, without a token, only returns a form that shows the current value and
		// carries a token.
		String form = send("GET", change + "newpass", null, "Authorization", ADMIN).getContentAsString();
		assertTrue(form, form.contains("notes.admin.password=changeit"));
		// (?s) lets .* span line breaks, so the whole page is reduced to the value of the token
		// input.
		String token = "&token=" + form.replaceAll("(?s).*name='token' value='([^']*)'.*", "$1");
		try {
			String page = send("GET", change + "newpass" + token, null, "Authorization", ADMIN).getContentAsString();
			assertTrue(page, page.contains("notes.admin.password=newpass"));
			// reload.run is called before the credentials are checked: the old password then gets
			// a 403 and the new one a 200.
			reload.run();
			assertEquals(403, send("GET", "/admin", null, "Authorization", ADMIN).getStatus());
			assertEquals(200, send("GET", "/admin", null, "Authorization", newAdmin).getStatus());
		} finally {
			// Logs in with the new password to put changeit back, sending the token from the first
			// form again, then reloads so ADMIN works for later tests.
			send("GET", change + "changeit" + token, null, "Authorization", newAdmin);
			reload.run();
		}
		assertEquals(200, send("GET", "/admin", null, "Authorization", ADMIN).getStatus());
	}
}
