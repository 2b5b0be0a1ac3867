/*
 * Connects the spinner view to the stored journal level. onCreate and onDestroy bracket the
 * observation, onResume and onPause attach and detach the view, and a selected position is mapped
 * to a level name and written. Levels coming back are mapped to positions and pushed to the view
 * only while one is attached. A level read while paused is held in the content object and pushed
 * by the next onResume.
 */
package caltavel.notes.prefs;

import caltavel.util.Assert;

import android.content.ContentResolver;
import android.content.Context;

class JournalLevelPresenter {

	public static interface View {
		void selectJournalLevel( int position );
	}

	private final JournalLevelContent journalLevel;
	private View view;

	public JournalLevelPresenter(
		Context application,
		ContentResolver contentResolver
	) {
		application = Assert.assigned(application).getApplicationContext( );
		journalLevel = new JournalLevelContent(application);
	}

	public void onCreate( ) {
		journalLevel.start(new JournalLevelContent.OnChangedListener( ) {
			@Override
			public void onChanged( String newLevel ) {
				updateView(newLevel);
			}
		});
	}

	public void onDestroy( ) {
		journalLevel.stop( );
	}

	public void onResume( View view ) {
		this.view = Assert.assigned(view);
		updateView(journalLevel.value);
	}

	public void onPause( ) {
		view = null;
	}

	private void updateView( String value ) {
		// value is null before the first read completes, so nothing is selected yet.
		if (view != null && value != null) {
			view.selectJournalLevel(positionFromJournalLevel(value));
		}
	}

	public void onJournalLevelSelected( int position ) {
		journalLevel.write(journalLevelFromPosition(position));
	}

	/**
	 * Positions 0, 1 and 2 must match the order of entries in PrefsActivity's adapter;
	 * positionFromJournalLevel below is its inverse, mapping unknown names to -1.
	 */
	private static String journalLevelFromPosition( int position ) {
		switch (position) {
			case 0: {
				return "errors";
			}
			case 1: {
				return "info";
			}
			case 2: {
				return "verbose";
			}
			default: {
				throw new UnsupportedOperationException();
			}
		}
	}

	private static int positionFromJournalLevel( String value ) {
		if ("errors".equals(value)) {
			return 0;
		}
		else if ("info".equals(value)) {
			return 1;
		}
		else if ("verbose".equals(value)) {
			return 2;
		}
		else {
			return -1;
		}
	}
}
