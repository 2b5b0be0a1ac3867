/*
 * Shows the journal-level setting as a spinner and acts as the presenter's view. onCreate fills
 * the spinner with three labels, wires this activity as its selection listener, then creates the
 * presenter and starts its observation. Each lifecycle callback forwards to the matching presenter
 * call. A user's choice flows from onItemSelected to the presenter, which writes it, and a stored
 * level flows back through selectJournalLevel to setSelection.
 */
package caltavel.notes.prefs;

import caltavel.util.Assert;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.alobarproductions.notes.R;

public class PrefsActivity
	extends AppCompatActivity
	implements JournalLevelPresenter.View, AdapterView.OnItemSelectedListener {

	private JournalLevelPresenter presenter;
	private Spinner journalLevelSpinner;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prefs);

		ArrayAdapter< String> journalLevelAdapter = new ArrayAdapter<>(
			this, android.R.layout.simple_spinner_dropdown_item
		);
		// The order of these three labels is the position mapping the presenter uses: 0 errors, 1
		// info, 2 verbose.
		journalLevelAdapter.add(getString(R.string.PrefsActivity_JournalLevelError_text));
		journalLevelAdapter.add(getString(R.string.PrefsActivity_JournalLevelInfo_text));
		journalLevelAdapter.add(getString(R.string.PrefsActivity_JournalLevelVerbose_text));

		journalLevelSpinner = (Spinner)Assert.assigned(findViewById(R.id.journalLevelSpinner));
		journalLevelSpinner.setAdapter(journalLevelAdapter);
		journalLevelSpinner.setOnItemSelectedListener(this);

		presenter = new JournalLevelPresenter(this, getContentResolver( ));
		presenter.onCreate( );
	}

	@Override
	protected void onDestroy( ) {
		presenter.onDestroy( );
		super.onDestroy( );
	}

	@Override
	protected void onResume( ) {
		super.onResume( );
		presenter.onResume(this);
	}

	@Override
	protected void onPause( ) {
		// Detaching the view here means a level read while paused reaches the spinner only at the
		// next onResume.
		presenter.onPause( );
		super.onPause( );
	}

	@Override
	public void onItemSelected( AdapterView< ?> parent, View view, int position, long id ) {
		Assert.check(parent.getId( ) == R.id.journalLevelSpinner);
		presenter.onJournalLevelSelected(position);
	}

	@Override
	public void onNothingSelected( AdapterView< ?> parent ) {
		Assert.check(parent.getId( ) == R.id.journalLevelSpinner);
		presenter.onJournalLevelSelected(AdapterView.INVALID_POSITION);
	}

	@Override
	public void selectJournalLevel( int position ) {
		journalLevelSpinner.setSelection(position);
	}
}
