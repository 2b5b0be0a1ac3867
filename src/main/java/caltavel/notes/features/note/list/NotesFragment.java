/*
 * Shows the notes of one book in an animated list and lets the user add, open and delete them. The
 * user and book ids come from the fragment arguments. While the fragment is resumed, one
 * observable feeds note cursors to the adapter and another sets the activity title from the book's
 * name. A floating button reveals an input panel whose text is stored as a new note; swiping a row
 * deletes it, and tapping a row opens an edit dialog. Each write closes its repository and, when
 * something was changed, requests a sync.
 */
package caltavel.notes.features.note.list;

import caltavel.android.util.UrlSafeBase64;
import caltavel.notes.app.MainActivity;
import caltavel.notes.data.BookFact;
import caltavel.notes.data.BookObservable;
import caltavel.notes.data.DatabaseRepository;
import caltavel.notes.data.NotesByBookObservable;
import caltavel.notes.features.note.edit.EditNoteDialog;
import caltavel.notes.sync.SyncAccount;
import caltavel.util.Assert;
import caltavel.util.SoftKeyboard;
import caltavel.widget.AnimatedListView;

import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alobarproductions.notes.R;

/**
 * Notes fragment
 * 
 * R.id.actionButton
 * R.id.notesList
 * R.id.emptyView
 * R.id.noteAddPanel
 * R.id.noteTextEdit
 * R.id.noteAddButton
 */
public class NotesFragment extends Fragment implements NoteCursorAdapter.Callback, View.OnClickListener, TextView.OnEditorActionListener {
	/**
	 * Create fragment
	 * @param userUuid user uuid
	 * @param bookUuid book uuid, cannot be null
	 * @return notes fragment instance
	 */
    public static NotesFragment create(String userUuid, String bookUuid) {
    	// Only the book id is required; the user id may be null and is passed through as it is.
    	Assert.assigned(bookUuid);
    	NotesFragment result = new NotesFragment();
    	Bundle args = new Bundle();
    	args.putString("userUuid", userUuid);
    	args.putString("bookUuid", bookUuid);
    	result.setArguments(args);
    	return result;
    }
    /**
     * On create
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Both ids are read once here; the arguments keep them across fragment recreation.
    	userUuid = getArguments().getString("userUuid");
    	bookUuid = getArguments().getString("bookUuid");
    }
    /**
     * On create view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.fragment_notes, container, false);
		actionButton = (FloatingActionButton) Assert.assigned(result.findViewById(R.id.actionButton));
		addTextPanel = Assert.assigned(result.findViewById(R.id.noteAddPanel));
		// The input panel starts hidden and appears only when the floating action button is
		// pressed.
		addTextPanel.setVisibility(View.GONE);
		((View) Assert.assigned(result.findViewById(R.id.actionButton)))
				.setOnClickListener(this);
		notesByBookObservable = new NotesByBookObservable(getContext());
		notesByBookObservable.setBookUuid(bookUuid);
		bookObservable = new BookObservable(getContext());
		bookObservable.setBookUuid(bookUuid);
		// The fragment is the adapter's callback and receives note clicks and swipe-removals.
		noteCursorAdapter = new NoteCursorAdapter(getContext(), this);
		notesList = (AnimatedListView) Assert
				.assigned(result.findViewById(R.id.notesList));
		notesList.setEmptyView(result.findViewById(R.id.emptyView));
		notesList.setAdapter(noteCursorAdapter);
		notesList.setDataChangedListener(new AnimatedListView.OnDataChangedListener() {
			@Override
			public void onListDataChanged(AnimatedListView listView) {
				// The flag is cleared before scrolling, so only the first data change after an add
				// scrolls toward the end of the list; changes from elsewhere leave the position
				// alone.
				if (scrollToBottomOnChange) {
					scrollToBottomOnChange = false;
					listView.smoothScrollToPosition(noteCursorAdapter.getCount());
				}
			}
		});
		((View) Assert.assigned(result.findViewById(R.id.noteAddButton)))
				.setOnClickListener(this);
		noteTextEdit = (EditText) Assert.assigned(result
				.findViewById(R.id.noteTextEdit));
		noteTextEdit.setOnEditorActionListener(this);
		return result;
    }
    /**
     * On resume
     */
    @Override
    public void onResume() {
    	super.onResume();
		notesByBookObservable.start(new NotesByBookObservable.Subscriber() {
			@Override
			public void onNextNotesByBook(Cursor cursor) {
				// Each new query result replaces the adapter's cursor.
				noteCursorAdapter.changeCursor(cursor);
			}
		});
		// When no book is found, the title falls back to the app name. The cast requires the
		// fragment to be hosted by MainActivity.
		bookObservable.start(new BookObservable.Subscriber() {
			@Override
			public void onNextBook(BookFact book) {
				((MainActivity) getContext())
						.setTitle(book != null ? book.name : getString(R.string.app_name));
			}
		});
    }
    /**
     * On pause
     */
    @Override
    public void onPause() {
		// The observables are stopped in reverse of the start order, so no callback touches the
		// adapter or the title while the fragment is paused.
		bookObservable.stop();
		notesByBookObservable.stop();
		super.onPause();
    }
    /**
     * On click
     */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.noteAddButton:
			doAddText();
			break;
		case R.id.actionButton:
			// Swaps the action button for the input panel and focuses the field, so the keyboard
			// opens on it.
			addTextPanel.setVisibility(View.VISIBLE);
			actionButton.setVisibility(View.GONE);
			noteTextEdit.requestFocus();
			SoftKeyboard.showWhenFocused(noteTextEdit);
			break;
		default:
			throw new AssertionError("unreachable");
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
        	doAddText();
            return true;
        // A hardware Enter arrives as IME_NULL. The note is added only on key release, and the
        // press is consumed too, so one key press adds one note.
        case EditorInfo.IME_NULL: 
        	Assert.assigned(event);
            if (event.getAction() == KeyEvent.ACTION_UP) {
            	doAddText();
            }
            return true;
        default: 
            return false;
        }
    }
    /**
     * Do add text
     */
    private void doAddText() {
    	DatabaseRepository repository = new DatabaseRepository(getContext());
    	try {
	    	// The text is trimmed, so "  eggs " is stored as "eggs", while whitespace-only input
	    	// adds nothing and leaves the field as typed.
	    	String text = noteTextEdit.getText().toString().trim();
	    	if (text.length() > 0) {
				// The field is cleared before the write, ready for the next note.
				noteTextEdit.setText(null);
	    		if (!TextUtils.isEmpty(text)) {
	    			// A new id is generated for each added note, so identical texts still become
	    			// separate notes.
	    			String noteUuid = UrlSafeBase64.randomUUID();
					repository.addNote(userUuid, noteUuid, bookUuid, text);
					// Tells the list's data-changed listener to scroll to the end on its next
					// change.
					scrollToBottomOnChange = true;
					SyncAccount.requestSync();
	    		}
	    	}
    	}
    	finally {
    		// The repository is closed in finally, so it is released even if the write or the sync
    		// request throws.
    		repository.close();
    	}
    }
    /**
     * User uuid
     */
    public String userUuid;
	/**
	 * Book uuid
	 */
	public String bookUuid;
	@Override
	public void onNoteRemove(String noteUuid) {
    	DatabaseRepository repository = new DatabaseRepository(getContext());
    	try {
			// Called after a swipe dismisses a row. The removal and the sync request run on the
			// calling thread, unlike the edit dialog's background task.
			repository.removeNote(userUuid, noteUuid);
			SyncAccount.requestSync();
    	}
    	finally {
    		repository.close();
    	}		
	}
	@Override
	public void onNoteClick(String noteUuid) {
		EditNoteDialog dialog = EditNoteDialog.newInstance(noteUuid);
		// The dialog class name serves as the fragment tag.
		dialog.show(getFragmentManager(), EditNoteDialog.class.getName());
	}
    /**
     * Action button
     */
	private FloatingActionButton actionButton;
	/**
	 * Note cursor adapter
	 */
	private NoteCursorAdapter noteCursorAdapter;
	/**
	 * Notes list
	 */
	private AnimatedListView notesList;
	/**
	 * Notes by book observable
	 */
	private NotesByBookObservable notesByBookObservable;
	/**
	 * Book observable
	 */
	private BookObservable bookObservable;
	/**
	 * Add text panel
	 */
	private View addTextPanel;
	/**
	 * Note text edit
	 */
	private EditText noteTextEdit;
	/**
	 * Scroll to bottom on change
	 */
	private boolean scrollToBottomOnChange;
}
