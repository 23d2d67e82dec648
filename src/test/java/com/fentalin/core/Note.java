/*
 * Test resource type with id, text, two role-restricted fields and links to other notes, mapped to
 * /notes/{id}, the XML alias note and the serializable form the caching and views tests use.
 */
package com.fentalin.core;

import com.fentalin.core.annotations.AllowedRoles;
import com.fentalin.core.annotations.DisallowedRoles;
import com.fentalin.core.annotations.Documentation;
import com.fentalin.core.annotations.ResourceMapping;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;
import java.util.List;

@XStreamAlias("note")
@ResourceMapping("/notes/{id}")
@Documentation("a short note")
public class Note implements Serializable {
	public String id;
	public String text;
	@AllowedRoles(values = "user, admin")
	public String secret;
	/**
	 * Shown to admin but left out for guest in the views test, the opposite rule to the
	 * allowed-roles field above.
	 */
	@DisallowedRoles(values = "anonymous, guest")
	public String internal = "staff only";
	public Note related;
	public List<? extends Note> others;

	public Note(String id, String text, String secret) {
		this.id = id;
		this.text = text;
		this.secret = secret;
	}
}
