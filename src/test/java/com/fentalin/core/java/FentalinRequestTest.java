/*
 * Checks two FentalinRequest paths: reading a JSON body into Note, whose others field is a
 * wildcard list, and filling a mapping template from a nested field path.
 */
package com.fentalin.core.java;

import static org.junit.Assert.assertEquals;

import com.fentalin.core.Note;
import com.fentalin.core.annotations.ResourceMapping;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class FentalinRequestTest {

	@ResourceMapping("/notes/{related.id}/copy")
	static class Copy {
		Note related;
	}

	@Test
	public void aJsonBodyFillsATypeWithAWildcardCollection() {
		MockHttpServletRequest mock = new MockHttpServletRequest("POST", "/notes");
		mock.addHeader("Content-Type", "application/json");
		mock.setContent("{\"note\":{\"id\":\"7\",\"text\":\"t\"}}".getBytes());
		Note note = (Note) new FentalinRequest(mock).getResourceFromRequestBody(Note.class);
		assertEquals("t", note.text);
	}

	@Test
	public void aMappingThroughANullFieldGivesNull() {
		// Copy.related is null, so the {related.id} segment is filled with the text null instead
		// of throwing.
		assertEquals("/notes/null/copy", new FentalinRequest(new MockHttpServletRequest("GET", "/x")).getResourceMapping(new Copy()));
	}
}
