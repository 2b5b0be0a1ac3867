/*
 * Lets the user edit the text of one existing note in a dialog and saves the result in the
 * background. The note id travels in the fragment arguments. While the dialog is resumed, a
 * settings observable supplies the selected user id, and a note observable fills the text field
 * and supplies the note's book id. Confirming, by button or keyboard action, trims the text and
 * hands user, book, note id and text to a background task. That task adds the note, or removes it
 * when the text is empty, and then asks for a sync.
 */
package caltavel.notes.features.note.edit;

import caltavel.notes.data.DatabaseRepository;
import caltavel.notes.data.NoteFact;
import caltavel.notes.data.NoteObservable;
import caltavel.notes.data.SettingsObservable;
import caltavel.notes.sync.SyncAccount;
import caltavel.util.Assert;
import caltavel.util.SoftKeyboard;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alobarproductions.notes.R;

public class EditNoteDialog extends DialogFragment implements View.OnClickListener, TextView.OnEditorActionListener {
	/**
	 * Create new instance for note
	 * @param noteUuid note to edit, cannot be null
	 * @return edit note dialog instance
	 */
	public static EditNoteDialog newInstance(String noteUuid) {
		// The id is checked up front because both loading the note and saving it are keyed by it.
		Assert.assigned(noteUuid);
		EditNoteDialog result = new EditNoteDialog();
		Bundle args = new Bundle();
		// The id is kept in the arguments rather than a field so it survives the framework
		// recreating the fragment.
		args.putString("noteUuid", noteUuid);
		result.setArguments(args);
		return result;
	}
	/**
	 * Get edit note uuid
	 */
	private String getNoteUuid() {
		return Assert.assigned(getArguments()).getString("noteUuid");
	}
	/**
	 * On create dialog
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog result = super.onCreateDialog(savedInstanceState);
		result.setTitle(R.string.action_edit_note);
		return result;
	}
	/**
	 * On create view
	 */
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.dialog_edit_note, container);
		textEdit = (EditText) result.findViewById(R.id.noteTextEdit);
		textEdit.setOnEditorActionListener(this);
		((View) Assert.assigned(result.findViewById(R.id.confirmButton))).setOnClickListener(this);
		((View) Assert.assigned(result.findViewById(R.id.cancelButton))).setOnClickListener(this);
		// The observables are built here but started only in onResume, so they deliver only while
		// the dialog is in the foreground.
		settingsObservable = new SettingsObservable(getContext());
		noteObservable = new NoteObservable(getContext());
		noteObservable.setNoteUuid(getNoteUuid());
		return result;
	}
	/**
	 * On resume
	 */
	@Override
	public void onResume() {
		super.onResume();
		settingsObservable.start(new SettingsObservable.Subscriber() {
			@Override
			public void onNextSettings(String selectedUserUuid, String selectedBookUuid) {
				// Only the user id is kept; the selected book from settings is ignored because the
				// note's own book is used when saving.
				userUuid = selectedUserUuid;
			}
		});
		noteObservable.start(new NoteObservable.Subscriber() {
			@Override
			public void onNextNote(NoteFact updated) {
				if (updated != null) {
					// The book comes from the note itself, so saving keeps the note in the book it
					// already belongs to.
					bookUuid = updated.bookUuid;
					textEdit.setText(updated.text);
					// Each emission replaces the field's content, and the cursor is placed after
					// the last character.
					textEdit.setSelection(textEdit.length());
				}
				else {
					// With no note, the field is emptied and bookUuid keeps its previous value, so
					// a confirm is skipped if no note was ever read.
					textEdit.setText(null);
				}
			}
		});
		SoftKeyboard.showWhenFocused(textEdit);
	}
	/**
	 * On pause
	 */
	@Override
	public void onPause() {
		// The observables are stopped in reverse of the start order, so no callback reaches the
		// views after the dialog leaves the foreground.
		noteObservable.stop();
		settingsObservable.stop();
		super.onPause();
	}
	/**
	 *On click
	 */
	@Override 
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelButton:
			SoftKeyboard.hide(textEdit);
			// cancel() leaves the note untouched; confirm uses dismiss() only after queuing the
			// save.
			getDialog().cancel();
			break;
		case R.id.confirmButton:
			// The save is queued before the dialog closes, because it reads the text field and the
			// loaded ids.
			onConfirmButtonClicked();
			SoftKeyboard.hide(textEdit);
			getDialog().dismiss();
			break;
		default:
			throw new UnsupportedOperationException();
		}
	}
    /** 
     * On editor action
     */
	@Override 
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
        case EditorInfo.IME_ACTION_DONE:
        case EditorInfo.IME_ACTION_NEXT:
        	onConfirmButtonClicked();
			getDialog().dismiss();
            return true;
        // A hardware Enter arrives as IME_NULL. The note is saved only on key release, and
        // returning true for the press as well consumes the whole key, so one Enter saves once.
        case EditorInfo.IME_NULL: 
        	Assert.assigned(event);
            if (event.getAction() == KeyEvent.ACTION_UP) {
            	onConfirmButtonClicked();
				getDialog().dismiss();
            }
            return true;
        default: 
            return false;
        }
    }
	/**
	 * On confirm button clicked
	 */
	private void onConfirmButtonClicked() {
		if (userUuid == null || bookUuid == null) {
			return; // the settings or the note are not read yet, or the note is gone
		}
		// The trimmed text decides the action: "  milk " is saved as "milk", while "   " becomes
		// empty and deletes the note.
		String text = textEdit.getText().toString().trim();
		// The write runs on a background thread, so the database work stays off the UI thread.
		new WriteNoteTask(getContext(), userUuid, bookUuid, getNoteUuid(), text).execute();
	}
    /**
     * User uuid
     */
    private String userUuid;
	/**
	 * Book uuid
	 */
	private String bookUuid;
	/**
	 * Text edit
	 */
	private EditText textEdit;
	/**
	 * Settings observable
	 */
	private SettingsObservable settingsObservable;
	/**
	 * Note observable
	 */
	private NoteObservable noteObservable;
	/**
	 * Write note task
	 */
	private static class WriteNoteTask extends AsyncTask<Void, Void, Void> {
		/**
		 * This is a static class that holds only the application context, so the running task
		 * keeps no reference to the dialog after it closes.
		 */
		public WriteNoteTask(Context context, String userUuid, String bookUuid, String noteUuid, String text) {
			application = Assert.assigned(context).getApplicationContext();
			this.userUuid = Assert.assigned(userUuid);
			this.bookUuid = Assert.assigned(bookUuid);
			this.noteUuid = Assert.assigned(noteUuid);
			this.text = Assert.assigned(text);
		}
		@Override
		protected Void doInBackground(Void... params) {
			DatabaseRepository repository = new DatabaseRepository(application);
			try {
				// Empty text means the user cleared the note, so it is removed instead of written;
				// addNote is called here with the existing note id.
				if (!TextUtils.isEmpty(text)) {
					repository.addNote(userUuid, noteUuid, bookUuid, text);
				}
				else {
					repository.removeNote(userUuid, noteUuid);
				}
				// A sync is requested after either change. It sits inside the try, so the
				// repository is closed even if the write or the request fails.
				SyncAccount.requestSync();
			}
			finally {
				repository.close();
			}
			return null;
		}
		private final Context application;
		private final String userUuid;
		private final String bookUuid;
		private final String noteUuid;
		private final String text;
	}
}
