/*
 * Keeps notes in memory keyed by id and numbers new notes from a counter; the constructor adds
 * note 1 with text and a secret. Every read returns copies and every write stores a copy, so
 * callers never hold the stored objects.
 */
package org.example.notes;

import com.fentalin.core.annotations.NoCache;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Notes in memory. It hands out copies, since the views empty the fields a user may not see.
 */
public class NoteStore {
	/**
	 * String keys sort as text in a TreeMap, so list() puts id 10 before id 2.
	 */
	private final Map<String, Note> notes = new TreeMap<String, Note>();
	private int lastId;

	public NoteStore() {
		Note note = new Note();
		note.text = "hello";
		note.secret = "only for admin";
		add(note);
	}

	public Note get(String id) {
		Note note = notes.get(id);
		return note == null ? null : note.copy();
	}

	public ArrayList<Note> list() {
		ArrayList<Note> list = new ArrayList<Note>();
		for (Note note : notes.values()) {
			list.add(note.copy());
		}
		return list;
	}

	@NoCache
	public synchronized void add(Note note) {
		// The id is also set on the caller's note, which lets the caller build that note's
		// address.
		note.id = String.valueOf(++lastId);
		notes.put(note.id, note.copy());
	}

	@NoCache
	public synchronized boolean put(Note note) {
		if (!notes.containsKey(note.id)) {
			return false;
		}
		notes.put(note.id, note.copy());
		return true;
	}

	@NoCache
	public synchronized boolean remove(String id) {
		return notes.remove(id) != null;
	}
}
