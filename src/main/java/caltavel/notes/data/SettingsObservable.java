/*
 * Watches the settings URI and, on a background task, reads the app settings and then the settings
 * of the user they select. On the main thread it compares the selected user and book ids with the
 * last values seen and calls the single subscriber only when either differs. The two public fields
 * hold those last values. stop may be called without start, and it unregisters only when a
 * subscriber is attached.
 */
package caltavel.notes.data;

import caltavel.notes.providers.Contract;
import caltavel.util.Assert;
import caltavel.util.PojoBoiler;

import android.content.Context;
import android.database.ContentObserver;
import android.os.AsyncTask;

public class SettingsObservable extends ContentObserver {
	private final Context application;
	
	public String selectedUserUuid;
	public String selectedBookUuid;
	private Subscriber subscriber;

	public SettingsObservable(Context application) {
		super(null);
		this.application = Assert.assigned(application).getApplicationContext();
	}
	
	public void start(Subscriber subscriber) {
		Assert.check(this.subscriber == null);
		this.subscriber = subscriber;
		
		application.getContentResolver().registerContentObserver(Contract.Settings.uri(), true, this);
		forceLoad();
	}
	
	public void stop() {
		if (subscriber != null) {
			application.getContentResolver().unregisterContentObserver(this);
		}
		subscriber = null;
	}
	
	private void forceLoad() {
		new LoadSettingsTask().execute();
	}
	
	@Override
	public void onChange(boolean selfChange) {
		forceLoad();
	}
	
	private class LoadSettingsTask extends AsyncTask<Void, Void, Void> {
		private AppSettings appSettings;
		private UserSettings userSettings;
		
		@Override
		protected Void doInBackground(Void... args) {
			final DatabaseRepository db = new DatabaseRepository(application);
			try {
				appSettings = db.readAppSettings();
				// User settings are read for the user named in the app settings, so this read must
				// follow readAppSettings. Null is passed when there are no app settings.
				userSettings = db.readUserSettings(appSettings != null ? appSettings.selectedUserUuid : null);
			} finally {
				db.close();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void arg) {
			// Without a subscriber the loaded values are discarded and the fields keep their old
			// values, so a later start compares against those.
			if (subscriber != null) {
				String newSelectedUserUuid = appSettings != null ? appSettings.selectedUserUuid : null;
				String newSelectedBookUuid = userSettings != null ? userSettings.selectedBookUuid : null;
				// Example: the last values are user "a" and book null. A load giving "a" and "b"
				// differs in the book, so the subscriber gets ("a", "b"). A second load with the
				// same values calls nothing.
				boolean hasChanged = !PojoBoiler.equals(newSelectedUserUuid, selectedUserUuid)
						|| !PojoBoiler.equals(newSelectedBookUuid, selectedBookUuid);
				
				selectedUserUuid = newSelectedUserUuid;
				selectedBookUuid = newSelectedBookUuid;
				
				if (hasChanged) {
					subscriber.onNextSettings(selectedUserUuid, selectedBookUuid);
				}
			}
		}
	}
	
	public static interface Subscriber {
		void onNextSettings(String userUuid, String bookUuid);
	}
}
