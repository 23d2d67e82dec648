package com.fentalin.core.java;

import static org.junit.Assert.assertEquals;

import com.fentalin.core.Note;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class FentalinRequestTest {

	private Note read(String contentType, String body) {
		MockHttpServletRequest mock = new MockHttpServletRequest("POST", "/notes");
		mock.setContentType(contentType);
		mock.addHeader("Content-Type", contentType);
		mock.setContent(body.getBytes());
		return (Note) new FentalinRequest(mock).getResourceFromRequestBody(Note.class);
	}

	@Test
	public void readsXmlAndJsonBodiesIntoAResource() {
		Note xml = read("application/xml", "<note><id>1</id><text>from xml</text></note>");
		assertEquals("from xml", xml.text);
		Note json = read("application/json", "{\"note\":{\"id\":\"2\",\"text\":\"from json\"}}");
		assertEquals("2", json.id);
		assertEquals("from json", json.text);
	}
}
