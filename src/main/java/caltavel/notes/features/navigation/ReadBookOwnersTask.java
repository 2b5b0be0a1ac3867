/*
 * Loads the display names of a book's users on a background thread. If there are two or more, it
 * passes them, joined with ", ", to the BookItemHandler that started it; with one or none it
 * passes null, so the owners line stays hidden. The handler is held weakly, and the result is
 * dropped if the task was cancelled or the handler was collected.
 */
package caltavel.notes.features.navigation;

import caltavel.notes.data.DatabaseRepository;
import caltavel.util.Assert;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

class ReadBookOwnersTask extends AsyncTask<Void, Void, String> {

	private final Context application;
	private final String bookUuid;
	/**
	 * Held weakly so a pending task does not keep the row's handler alive.
	 */
	private final WeakReference<BookItemHandler> handler;

	public ReadBookOwnersTask(Context application, BookItemHandler handler, String bookUuid) {
		super();
		this.application = Assert.assigned(application);
		this.handler = new WeakReference<>(Assert.assigned(handler));
		this.bookUuid = Assert.assigned(bookUuid);
	}

	@Override
	protected String doInBackground(Void... unused) {
		DatabaseRepository databaseRepository = new DatabaseRepository(application);
		try {
			String[] userDisplayNames = databaseRepository.readUserNamesByBook(bookUuid);

			// A single owner gives null; names {"A", "B"} give "A, B".
			if (userDisplayNames.length <= 1) return null;

			StringBuilder result = new StringBuilder();

			for (String displayName : userDisplayNames) {
				// The separator goes only between names, not before the first.
				if (result.length() > 0) result.append(", ");
				result.append(displayName);
			}

			return result.toString();
		} finally {
			databaseRepository.close();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		BookItemHandler updateHandler = handler.get();
		// A handler rebound to another book cancels this task, so a stale result is not shown.
		if (!this.isCancelled() && updateHandler != null) {
			updateHandler.setOwnersText(result);
		}
	}
}
