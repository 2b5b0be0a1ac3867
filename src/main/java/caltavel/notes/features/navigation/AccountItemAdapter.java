/*
 * Adapts a cursor of account rows into list items that show a name and an email. Each item holds a
 * UserHolder that remembers the row's user uuid and forwards row and edit-button clicks to the
 * Callback. bind reads column indices that notifyDataSetChanged caches from the current cursor;
 * until that has run with a non-null cursor, the indices keep their default of 0. Item ids are the
 * hash of the user uuid column.
 */
package caltavel.notes.features.navigation;

import caltavel.android.widget.BaseCursorAdapter;
import caltavel.notes.database.Schema;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alobarproductions.notes.R;

public class AccountItemAdapter extends BaseCursorAdapter {

	private final Callback callback;

	public AccountItemAdapter(Context application, Callback callback) {
		super(application, R.layout.item_user_manager);
		this.callback = callback;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View result = super.newView(context, cursor, parent);

		// Tagging the view with its holder lets bindView reuse the looked-up child views instead
		// of searching for them on every bind.
		result.setTag(new UserHolder(result));

		return result;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		UserHolder holder = (UserHolder) view.getTag();
		holder.bind(cursor);
	}

	@Override
	public long getItemId(int position) {
		Cursor cursor = (Cursor) getItem(position);
		String userUuid = cursor.getString(cursor.getColumnIndexOrThrow(Schema.Account.userUuid));
		// The id is tied to the user rather than the row position, so it stays the same when the
		// cursor is reloaded in another order.
		return userUuid.hashCode();
	}

	private class UserHolder implements View.OnClickListener {
		public final TextView nameText;
		public final TextView usernameText;

		/**
		 * Set on each bind, so a recycled view reports the user it currently shows rather than the
		 * one it was created for.
		 */
		private String userUuid;

		public UserHolder(View root) {
			super();

			nameText = (TextView) root.findViewById(R.id.nameText);
			usernameText = (TextView) root.findViewById(R.id.usernameText);

			// Both the whole row and the edit button share this listener, and onClick tells them
			// apart by view id.
			root.findViewById(R.id.userItem).setOnClickListener(this);
			root.findViewById(R.id.editUserButton).setOnClickListener(this);
		}

		public void bind(Cursor cursor) {
			userUuid = cursor.getString(userUuidColumnIndex);

			nameText.setText(cursor.getString(nameColumnIndex));
			usernameText.setText(cursor.getString(emailColumnIndex));
		}

		// interface View.OnClickListener

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.userItem:
					callback.onSelectUser(userUuid);
					break;

				case R.id.editUserButton:
					callback.onEditUser(userUuid);
					break;

				default:
					// Only the two views registered in the constructor ever get this listener.
					throw new AssertionError("Unreachable");
			}
		}
	}

	/*
	The cursor columns indices need to be refreshed when the cursor data changes.
	 */
	private int userUuidColumnIndex;
	private int nameColumnIndex;
	private int emailColumnIndex;

	@Override
	public void notifyDataSetChanged() {
		Cursor cursor = getCursor();
		if (cursor != null) {
			// getColumnIndexOrThrow throws IllegalArgumentException for a missing column; the name
			// comes from the UserFact schema and the others from Account, so the cursor must carry
			// columns from both.
			userUuidColumnIndex = cursor.getColumnIndexOrThrow(Schema.Account.userUuid);
			nameColumnIndex = cursor.getColumnIndexOrThrow(Schema.UserFact.name);
			emailColumnIndex = cursor.getColumnIndexOrThrow(Schema.Account.email);
		}

		// The indices are refreshed before observers are told, so the rebinding that follows reads
		// the new cursor's column layout.
		super.notifyDataSetChanged();
	}

	/** Things a user can do from this class. */
	public interface Callback {
		/** Switch to the specified user. */
		void onSelectUser (String userUuid);

		/** Edit the specified user. */
		void onEditUser(String userUuid);
	}
}
