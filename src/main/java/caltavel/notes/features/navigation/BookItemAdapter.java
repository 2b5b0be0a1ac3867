/*
 * Binds a cursor of books to item_book rows, each driven by a BookItemHandler that shows the
 * title, loads the owners in the background and forwards actions to the
 * NavigationFragment.Callback. Column indices are cached in notifyDataSetChanged and used by
 * bindView.
 */
package caltavel.notes.features.navigation;

import caltavel.android.widget.BaseCursorAdapter;
import caltavel.notes.database.Schema;
import caltavel.notes.providers.Contract;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.alobarproductions.notes.R;

public class BookItemAdapter extends BaseCursorAdapter {

	private final NavigationFragment.Callback callback;

	public BookItemAdapter(Context context, NavigationFragment.Callback callback) {
		super(context, R.layout.item_book);
		this.callback = callback;
	}

	@Override
	public long getItemId(int position) {
		Cursor cursor = (Cursor) getItem(position);

		// Unlike bindView, this looks the index up on each call, and by the Schema.BookFact name
		// rather than the Contract.Books name used in notifyDataSetChanged.
		int bookUuidIndex = cursor.getColumnIndexOrThrow(Schema.BookFact._uuid);
		String bookUuid = cursor.getString(bookUuidIndex);
		return bookUuid.hashCode();
	}

	// extends BaseCursorAdapter

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View result = super.newView(context, cursor, parent);

		BookItemHandler h = new BookItemHandler(context, callback, result);
		result.setTag(h);

		return result;
	}

	/**
	 * -1 until notifyDataSetChanged has seen a non-null cursor.
	 */
	private int bookUuidColumnIndex = -1;
	private int nameColumnIndex = -1;

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		String bookUuid = cursor.getString(bookUuidColumnIndex);
		String name = cursor.getString(nameColumnIndex);

		BookItemHandler h = (BookItemHandler) view.getTag();
		// The handler is reused across rows; bind restarts its owners lookup for the newly shown
		// book.
		h.bind(bookUuid, name);
	}

	@Override
	public void notifyDataSetChanged() {
		Cursor cursor = getCursor();
		if (cursor != null) {
			bookUuidColumnIndex = cursor.getColumnIndexOrThrow(Contract.Books._uuid);
			nameColumnIndex = cursor.getColumnIndexOrThrow(Contract.Books.name);
		}

		super.notifyDataSetChanged();
	}
}
