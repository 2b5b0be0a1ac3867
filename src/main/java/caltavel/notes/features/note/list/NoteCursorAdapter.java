/*
 * Binds note rows from a cursor to swipe-dismissable list items, showing each note's text and
 * reporting taps and swipe-dismissals to a callback by note id. Column indexes are looked up when
 * the data changes and reused by each bind. Each item view keeps a handler as its tag, and that
 * handler remembers the id of the row the view currently shows.
 */
package caltavel.notes.features.note.list;

import caltavel.android.widget.BaseCursorAdapter;
import caltavel.notes.providers.Contract;
import caltavel.util.Assert;
import caltavel.widget.DismissPanel;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alobarproductions.notes.R;

/**
 * Note cursor adapter
 * 
 * Item layout: R.layout.item_note
 * 
 * R.id.description_text
 */
public class NoteCursorAdapter extends BaseCursorAdapter {
	/**
	 * Construct
	 * @param context context
	 * @param callback callback 
	 */
	public NoteCursorAdapter(Context context, Callback callback) {
		super(context, R.layout.item_note);
		this.callback = callback;
	}
	/**
	 * Callback 
	 */
	public static interface Callback {
		/**
		 * Note remove
		 * @param noteUuid
		 */
		void onNoteRemove(String noteUuid);
		/**
		 * On note click
		 * @param noteUuid
		 */
		void onNoteClick(String noteUuid);
	}
	/**
	 * New view
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		DismissPanel result = (DismissPanel) super.newView(context, cursor, parent);
		// The handler is created once per view and reused whenever the view is rebound to another
		// row.
		result.setTag(new ItemHandler(result));
		return result;
	}
	/**
	 * Bind view
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((ItemHandler) view.getTag()).bind(cursor);
	}
    /**
     * Notify data set changed
     */
    @Override
    public void notifyDataSetChanged() {
    	Cursor cursor = getCursor();
    	if (cursor != null) {
    		// getColumnIndexOrThrow fails at once if the cursor lacks these columns. Binding reads
    		// rows with these indexes, so they must match the current cursor.
    		uuidColumnIndex = cursor.getColumnIndexOrThrow(Contract.Notes._uuid);
    		textColumnIndex = cursor.getColumnIndexOrThrow(Contract.Notes.text);
    	}
        super.notifyDataSetChanged();
    }
    /**
     * Item handler
     */
    private class ItemHandler implements DismissPanel.OnDismissedListener, View.OnClickListener {
    	public ItemHandler(DismissPanel view) {
    		view.setOnClickListener(this);
			view.setOnDismissedListener(this);
			// The text view gets the same listener as the panel, so a tap on the text also opens
			// the note.
			descriptionText = Assert.assigned((TextView) view.findViewById(R.id.description_text));
			descriptionText.setOnClickListener(this);
    	}
    	public void bind(Cursor cursor) {
    		// The id is remembered so the click and dismiss callbacks report the row this view is
    		// showing now.
    		_uuid = cursor.getString(uuidColumnIndex);
			descriptionText.setText(cursor.getString(textColumnIndex));
    	}
    	public TextView descriptionText;
    	@Override
		public void onDismissed(DismissPanel panel) {
    		callback.onNoteRemove(_uuid);
			// Resets the panel's scroll offset to the origin after a swipe, so the view is shown
			// unshifted when it is reused.
			panel.scrollTo(0, 0);
		}
		@Override
		public void onClick(View v) {
			callback.onNoteClick(_uuid);
		}
		private String _uuid;
    }
    /**
     * Callback
     */
    private final Callback callback;
    private int uuidColumnIndex;
    private int textColumnIndex;
}
