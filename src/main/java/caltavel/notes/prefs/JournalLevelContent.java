/*
 * Mirrors the stored journal level in memory and tells one listener when it changes. start
 * registers this object for change notifications on the level's URI and schedules a background
 * read. Each notification schedules another read, whose result replaces value and reaches the
 * listener only if it differs from the previous value. write updates value at once and saves in
 * the background, so the read set off by its own notification finds no difference and the listener
 * is not called back.
 */
package caltavel.notes.prefs;

import caltavel.util.Assert;
import caltavel.util.PojoBoiler;

import android.content.Context;
import android.database.ContentObserver;
import android.os.AsyncTask;

public class JournalLevelContent extends ContentObserver {

	public String value;

	private final Context application;
	private OnChangedListener listener;

	public JournalLevelContent(Context context) {
		super(null);
		application = Assert.assigned(context).getApplicationContext();
	}

	public void start(OnChangedListener listener) {
		// A second start without a stop in between fails this check.
		Assert.check(this.listener == null);
		this.listener = listener;

		application.getContentResolver().registerContentObserver(
			PrefsDatabase.getNotificationUri("journalLevel"), true, this
		);
		forceLoad();
	}

	public void stop( ) {
		if (listener != null){
			application.getContentResolver( ).unregisterContentObserver(this);
		}
		listener = null;
	}

	public void write(String value) {
		this.value = value;
		new WriteTask(value).execute( );
	}

	private void forceLoad() {
		new ReadTask( ).execute( );
	}

	@Override
	public void onChange( boolean selfChange ) {
		forceLoad();
	}

	private class WriteTask extends AsyncTask< Void, Void, Void> {

		private final String level;

		public WriteTask( String level ) {
			this.level = level;
		}

		@Override
		protected Void doInBackground( Void... ignored ) {
			PrefsDatabase prefs = new PrefsDatabase(application);

			try {
				prefs.writePref("journalLevel", level);
			}
			finally {
				prefs.close( );
			}
			return null;
		}
	}

	private class ReadTask extends AsyncTask< Void, Void, String> {

		@Override
		protected String doInBackground( Void... ignored ) {
			PrefsDatabase prefs = new PrefsDatabase(application);

			try {
				return prefs.readPref("journalLevel");
			}
			finally {
				prefs.close( );
			}
		}

		@Override
		protected void onPostExecute( String newLevel ) {
			boolean propertyChanged = !PojoBoiler.equals(newLevel, value);

			value = newLevel;

			// After stop the listener is null, so a read already under way still updates value but
			// notifies nobody.
			if (listener != null && propertyChanged) {
				listener.onChanged(value);
			}
		}
	}

	public static interface OnChangedListener {
		void onChanged( String newLevel );
	}
}
