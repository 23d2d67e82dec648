/*
 * A note resource with an id, text and a secret marked for the admin role, mapped to /notes/{id}
 * and named note in XStream output; copy duplicates all three fields into a new Note.
 */
package org.example.notes;

import com.fentalin.core.annotations.AllowedRoles;
import com.fentalin.core.annotations.Documentation;
import com.fentalin.core.annotations.ResourceMapping;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;

@XStreamAlias("note")
@ResourceMapping("/notes/{id}")
@Documentation("A short note. Its secret is shown to admin users only.")
public class Note implements Serializable {
	private static final long serialVersionUID = 1L;

	String id;
	String text;
	@AllowedRoles(values = "admin")
	String secret;

	Note copy() {
		Note copy = new Note();
		copy.id = id;
		copy.text = text;
		copy.secret = secret;
		return copy;
	}
}
