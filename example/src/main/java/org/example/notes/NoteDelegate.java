/*
 * Serves the notes resource through the NoteStore given to setStore: GET lists the notes or
 * returns one, POST adds the body's note and answers 201 with its address, PUT replaces a note and
 * DELETE removes it. An unknown id becomes a 404, and PUT or DELETE without an id fall back to the
 * superclass. After every successful write it calls wipeCache with NoteStore's class name, so
 * cached store reads do not outlive the write. GET also counts reads in the session.
 */
package org.example.notes;

import com.fentalin.core.annotations.Documentation;
import com.fentalin.core.delegates.FentalinDelegateImpl;
import com.fentalin.core.exception.unchecked.Http400Exception;
import com.fentalin.core.exception.unchecked.Http404Exception;
import com.fentalin.core.java.FentalinRequest;
import com.fentalin.core.java.SessionObject;
import com.fentalin.core.resource.special.Http201Response;
import com.fentalin.core.resource.special.Http204Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Documentation("Notes: /notes lists them, /notes/{id} is one note.")
public class NoteDelegate extends FentalinDelegateImpl {
	private static final Logger log = LoggerFactory.getLogger(NoteDelegate.class);

	/**
	 * Null until setStore is called; every handler dereferences it, so it must be set before the
	 * first request.
	 */
	private NoteStore store;

	public void setStore(NoteStore store) {
		this.store = store;
	}

	/**
	 * Reads the body as a Note according to the request's content type; a body that yields no note
	 * is a 400. POST and PUT both go through here.
	 */
	private Note readNote(FentalinRequest request) {
		Note note = (Note) request.getResourceFromRequestBody(Note.class);
		if (note == null) {
			throw new Http400Exception("send a note in the request body");
		}
		return note;
	}

	@Override
	@Documentation("Without an id, the list of notes; with one, that note.")
	public Object doGet(FentalinRequest request) {
		// getSession(true) asks for a session to be made, yet the result is still checked for
		// null. The counter is 1 after the first read and grows by one on each later read, so two
		// GETs leave 2.
		SessionObject session = request.getSession(true);
		if (session != null) {
			Integer reads = (Integer) session.getAttribute("reads");
			session.setAttribute("reads", reads == null ? 1 : reads + 1);
			log.info("{} has read {} times in this session", session.getId(), session.getAttribute("reads"));
		}
		// The path segment after notes: null for /notes itself, which returns the whole list, and
		// the id for /notes/{id}.
		String id = request.getRestParameter("notes");
		if (id == null) {
			return store.list();
		}
		Note note = store.get(id);
		if (note == null) {
			throw new Http404Exception("no note " + id);
		}
		return note;
	}

	@Override
	@Documentation("Adds the note in the body; Location gives its address.")
	public Object doPost(FentalinRequest request) {
		Note note = readNote(request);
		store.add(note);
		request.wipeCache(NoteStore.class.getName());
		// store.add has already set the note's id, so the resource mapping can fill /notes/{id}
		// for the Location header.
		return new Http201Response(request.getResourceMapping(note));
	}

	@Override
	@Documentation("Replaces the note with the one in the body.")
	public Object doPut(FentalinRequest request) {
		String id = request.getRestParameter("notes");
		if (id == null) {
			// No id means the collection itself; the superclass answers, which the tests see as a
			// 405.
			return super.doPut(request);
		}
		Note note = readNote(request);
		// The id from the path overrides any id sent in the body.
		note.id = id;
		// put only replaces an existing note, so PUT never creates one; an unknown id is a 404.
		if (!store.put(note)) {
			throw new Http404Exception("no note " + id);
		}
		request.wipeCache(NoteStore.class.getName());
		return note;
	}

	@Override
	@Documentation("Deletes the note.")
	public Object doDelete(FentalinRequest request) {
		String id = request.getRestParameter("notes");
		if (id == null) {
			return super.doDelete(request);
		}
		if (!store.remove(id)) {
			throw new Http404Exception("no note " + id);
		}
		request.wipeCache(NoteStore.class.getName());
		return new Http204Response();
	}
}
