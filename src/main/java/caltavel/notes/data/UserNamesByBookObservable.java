/*
 * Watches the user–book links URI and reads the user names of the chosen book on a background
 * task, passing the array to one subscriber. Loads run on start, on setBookUuid and on every
 * content change, but only once a book id is set. Unlike the settings observer, stop here requires
 * a prior start.
 */
package caltavel.notes.data;

import caltavel.notes.providers.Contract;
import caltavel.util.Assert;

import android.content.Context;
import android.database.ContentObserver;
import android.os.AsyncTask;

public class UserNamesByBookObservable extends ContentObserver {
	private final Context application;
	private Subscriber subscriber;
	private String bookUuid;
	
	public UserNamesByBookObservable(Context application) {
		super(null);
		this.application = Assert.assigned(application).getApplicationContext();
	}

	public void setBookUuid(String value) {
		bookUuid = value;
		forceLoad();
	}
	
	public void start(Subscriber subscriber) {
		Assert.check(this.subscriber == null);
		this.subscriber = subscriber;
		
		application.getContentResolver().registerContentObserver(Contract.UserBooks.uri(), true, this);
		forceLoad();
	}
	
	public void stop() {
		Assert.check(subscriber != null);
		subscriber = null;
		application.getContentResolver().unregisterContentObserver(this);
	}
	
	private void forceLoad() {
		if (bookUuid != null) {
			// Each task keeps the book id it was created with.
			new ReadUserNamesByBookTask(bookUuid).execute();
		}
	}
	
	@Override
	public void onChange(boolean selfChange) {
		forceLoad();
	}

	private class ReadUserNamesByBookTask extends AsyncTask<Void, Void, String[]> {
		private final String bookUuid;
		
		public ReadUserNamesByBookTask(String bookUuid) {
			this.bookUuid = bookUuid;
		}

		@Override
		protected String[] doInBackground(Void... args) {
			final DatabaseRepository db = new DatabaseRepository(application);
			try {
				// The repository is closed in finally even if the read throws.
				return db.readUserNamesByBook(bookUuid);
			} finally {
				db.close();
			}
		}
		
		@Override
		protected void onPostExecute(String[] result) {
			// After stop the array is just dropped; unlike a cursor it holds nothing that needs
			// closing.
			if (subscriber != null) {
				subscriber.onNextUserNamesByBook(result);
			}
		}
	}
	
	public static interface Subscriber {
		void onNextUserNamesByBook(String[] userNames);
	}
}
