/*
 * Authenticates mock GET requests against an AdminRealm whose username is root and password
 * secret, using either Basic authorization or the fentalin username and password headers. Failures
 * arrive as FentalinException, whose HTTP code tells the cases apart: 401 with no credentials, 403
 * for wrong ones, 500 for a header that cannot be decoded or split.
 */
package com.fentalin.core.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fentalin.core.exception.unchecked.FentalinException;
import com.fentalin.core.java.FentalinRequest;
import com.fentalin.core.java.FentalinResponse;

import java.util.Base64;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class AdminRealmTest {

	/** headers come as name, value pairs */
	private FentalinPrincipal authenticate(String... headers) {
		MockHttpServletRequest mock = new MockHttpServletRequest("GET", "/admin");
		// An odd number of arguments fails with an index error on the last name.
		for (int i = 0; i < headers.length; i += 2) {
			mock.addHeader(headers[i], headers[i + 1]);
		}
		AdminRealm realm = new AdminRealm();
		realm.setUsername("root");
		realm.setPassword("secret");
		return realm.authenticate(new FentalinRequest(mock), new FentalinResponse(new MockHttpServletResponse()));
	}

	private int failureStatus(String... headers) {
		try {
			authenticate(headers);
		} catch (FentalinException e) {
			return e.getHttpResponseCode();
		}
		// Reached only when authenticate returned normally; the return below is never reached
		// because fail throws.
		fail("expected a failure");
		return 0;
	}

	private static String basic(String userAndPassword) {
		return "Basic " + Base64.getEncoder().encodeToString(userAndPassword.getBytes());
	}

	@Test
	public void basicAndHeaderCredentialsGiveTheAdminRole() {
		FentalinPrincipal basic = authenticate("Authorization", basic("root:secret"));
		assertEquals("root", basic.getName());
		assertTrue(basic.getRoles().contains("admin"));
		FentalinPrincipal header = authenticate("x-fentalin-username", "root", "x-fentalin-password", "secret");
		assertTrue(header.getRoles().contains("admin"));
	}

	@Test
	public void missingWrongOrMalformedCredentialsAreRefused() {
		assertEquals(401, failureStatus());
		assertEquals(403, failureStatus("Authorization", basic("root:wrong")));
		assertEquals(403, failureStatus("x-fentalin-username", "someone", "x-fentalin-password", "secret"));
		assertEquals(500, failureStatus("Authorization", "Basic %%%not-base64"));
		// This header decodes, but it has no colon to split user from password, which also gives
		// 500.
		assertEquals(500, failureStatus("Authorization", basic("no colon")));
	}
}
