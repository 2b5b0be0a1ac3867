/*
 * Keeps one book row's views in step with the book it currently shows. bind sets the title, hides
 * the owners line, cancels any earlier ReadBookOwnersTask and starts a new one, which later calls
 * setOwnersText. Row clicks and the popup menu's edit, mail and remove items go to the
 * NavigationFragment.Callback with the current bookUuid.
 */
package caltavel.notes.features.navigation;

import caltavel.util.Assert;
import caltavel.widget.MenuButton;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.alobarproductions.notes.R;

/* Holds the views and state of a single book item and handles its clicks and menu actions.
 */
class BookItemHandler implements MenuItem.OnMenuItemClickListener, View.OnClickListener {
	public String bookUuid;
	private final Context application;
	private final NavigationFragment.Callback callback;
	private final TextView titleText;
	private final TextView ownersText;
	private ReadBookOwnersTask readOwnersTask;

	public BookItemHandler(Context context, NavigationFragment.Callback callback, View view) {
		// The application context is kept rather than the given one because it is handed to the
		// background task, which may run past the row's life.
		application = context.getApplicationContext();
		this.callback = callback;

		titleText = Assert.assigned((TextView) view.findViewById(R.id.titleText));
		ownersText = Assert.assigned((TextView) view.findViewById(R.id.ownersText));
		view.findViewById(R.id.root).setOnClickListener(this);
		((MenuButton) view.findViewById(R.id.popupButton)).setOnMenuItemClickListener(this);
	}

	public void bind(String bookUuid, String title) {
		this.bookUuid = bookUuid;
		setTitleText(title);
		// null hides the owners line until the new task delivers a result.
		setOwnersText(null);

		if (readOwnersTask != null) {
			// Cancelling the earlier task keeps a recycled row from showing the previous book's
			// owners, since onPostExecute drops results of cancelled tasks.
			readOwnersTask.cancel(true);
		}

		readOwnersTask = new ReadBookOwnersTask(application, this, bookUuid);
		readOwnersTask.execute();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.root:
				callback.onSelectBook(bookUuid);
				break;

			default:
				// Only the root view is registered with this listener.
				throw new UnsupportedOperationException();
		}
	}

	public void setTitleText(String text) {
		titleText.setText(text);
	}

	public void setOwnersText(String text) {
		ownersText.setText(text);
		// null means one owner or none, or not loaded yet; GONE collapses the line so it takes no
		// space.
		ownersText.setVisibility(text != null ? View.VISIBLE : View.GONE);
	}

	// implements MenuItem.OnMenuItemClickListener

	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			case R.id.action_edit:
				callback.onEditBook(bookUuid);
				break;

			case R.id.action_mail_book:
				callback.onMailBook(bookUuid);
				break;

			case R.id.action_remove:
				callback.onRemoveBook(bookUuid);
				break;

			default:
				// Returning false leaves unknown items to other handlers; the handled cases fall
				// through to true.
				return false;
		}

		return true;
	}
}
