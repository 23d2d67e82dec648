package org.example.notes.build;

import com.fentalin.core.ant.CreateConfigPropertiesTask;

/**
 * Run by the build (maven-antrun-plugin): writes the notes properties, fentalin's and these.
 */
public class NotesConfigPropertiesTask extends CreateConfigPropertiesTask {

	@Override
	protected void addItemsToBuffer() {
		appendToAll("#the admin user of /secure/notes and the /admin consoles");
		appendObjectToAll(new ConfigPropertiesElement("notes.admin.username", "admin", "admin", "admin"));
		appendObjectToAll(new ConfigPropertiesElement("notes.admin.password", "changeit", "changeit-itg", "changeit-live"));
	}
}
