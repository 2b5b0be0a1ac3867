/*
 * Watches the notes list URI and reads the notes of the chosen book on a background task, handing
 * the resulting cursor to one subscriber. A load runs on start, on setBookUuid and on every
 * content change, but only once a book id is set. stop unregisters the observer and drops the
 * subscriber, and a cursor that arrives after that is closed instead of delivered.
 */
package caltavel.notes.data;

import caltavel.android.sqlite.DatabaseCursor;
import caltavel.notes.database.AppOpenHelper;
import caltavel.notes.providers.Contract;
import caltavel.util.Assert;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

public class NotesByBookObservable extends ContentObserver {
	private final Context application;
	private Subscriber subscriber;
	private String bookUuid;
	
	public NotesByBookObservable(Context application) {
		// With no Handler, onChange is called directly on the thread that delivers the
		// notification instead of being posted to another thread.
		super(null);
		// Keeps the application context, which outlives the context passed in.
		this.application = Assert.assigned(application).getApplicationContext();
	}

	public void setBookUuid(String value) {
		bookUuid = value;
		forceLoad();
	}
	
	public void start(Subscriber subscriber) {
		Assert.check(this.subscriber == null);
		this.subscriber = subscriber;
		
		application.getContentResolver().registerContentObserver(Contract.Notes.listUri(), true, this);
		forceLoad();
	}
	
	public void stop() {
		Assert.check(subscriber != null);
		application.getContentResolver().unregisterContentObserver(this);
		subscriber = null;
	}
	
	public void forceLoad() {
		if (bookUuid != null) {
			// The task captures the current book id, so a later setBookUuid does not change what a
			// task already started will read.
			new ReadNotesByBookTask(bookUuid).execute();
		}
	}
	
	@Override
	public void onChange(boolean selfChange) {
		forceLoad();
	}

	private class ReadNotesByBookTask extends AsyncTask<Void, Void, Cursor> {
		private final String bookUuid;
		
		public ReadNotesByBookTask(String bookUuid) {
			this.bookUuid = bookUuid;
		}

		@Override
		protected Cursor doInBackground(Void... args) {
			final SQLiteDatabase db = new AppOpenHelper(application).getWritableDatabase();
			return new DatabaseCursor(db, NoteRepository.readNotesByBook(db, bookUuid));
		}
		
		@Override
		protected void onPostExecute(Cursor result) {
			if (subscriber != null) {
				subscriber.onNextNotesByBook(result);
			}
			else {
				// With no subscriber attached the cursor is closed here. A delivered cursor is the
				// subscriber's to close.
				result.close();
			}
		}
	}
	
	public static interface Subscriber {
		void onNextNotesByBook(Cursor notes);
	}
}
