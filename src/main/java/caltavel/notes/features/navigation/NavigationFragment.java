/*
 * Drives the navigation panel: it shows the selected account, lists that user's books through a
 * BookItemAdapter inside a BooksManagerWidget, and wires buttons for accounts, preferences, about,
 * sync and a database browser. Three observables created in onCreate are started in onResume and
 * stopped in onPause. A settings change pushes the selected user into the account and book
 * observables and marks the selected book by the same uuid hash that BookItemAdapter uses for item
 * ids. Book actions go to the host activity, which onAttach checks to be both a Callback and a
 * MainActivity; choosing a user is written to the database on a new thread.
 */
package caltavel.notes.features.navigation;

import caltavel.notes.app.MainActivity;
import caltavel.notes.data.AccountObservable;
import caltavel.notes.data.BooksByUserObservable;
import caltavel.notes.data.DatabaseRepository;
import caltavel.notes.data.SettingsObservable;
import caltavel.notes.prefs.PrefsActivity;
import caltavel.notes.sync.SyncAccount;
import caltavel.notes.widgets.BooksManagerWidget;
import caltavel.sqlite.views.DatabaseBrowseActivity;
import caltavel.util.Assert;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alobarproductions.notes.R;

public class NavigationFragment extends Fragment implements AccountItemAdapter.Callback, BooksManagerWidget.Callbacks, View.OnClickListener {

	private SettingsObservable settingsObservable;
	private AccountObservable accountObservable;
	private BooksByUserObservable booksByUserObservable;

	private TextView selectedAccountNameText;
	private TextView selectedAccountUsernameText;
	private BooksManagerWidget booksManager;
	private BookItemAdapter userBooksAdapter;

	public NavigationFragment() {
		super();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		Assert.assigned(getContext());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Assert.assigned(getContext());
		// Created once per fragment instance and restarted on every resume.
		settingsObservable = new SettingsObservable(getContext());
		accountObservable = new AccountObservable(getContext());
		booksByUserObservable = new BooksByUserObservable(getContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_navigation, container, false);

		Assert.assigned(getContext());

		View selectedAccountView = Assert.assigned(root.findViewById(R.id.selectedAccountView));
		selectedAccountView.setOnClickListener(this);

		selectedAccountNameText = Assert.assigned(root.findViewById(R.id.selectedAccountNameText));
		selectedAccountUsernameText = Assert.assigned(root.findViewById(R.id.selectedAccountUsernameText));

		// The adapter sends book actions straight to the host activity, not through this fragment.
		userBooksAdapter = new BookItemAdapter(getActivity(), callback());

		booksManager = (BooksManagerWidget) root.findViewById(R.id.booksManager);
		// Replaced once the settings subscriber runs in onResume.
		booksManager.setSelectedItemId(1L);
		booksManager.setAdapter(userBooksAdapter);
		booksManager.setCallbacksListener(this);

		View prefsButton = root.findViewById(R.id.prefsButton);
		prefsButton.setOnClickListener(this);

		View aboutButton = root.findViewById(R.id.aboutButton);
		aboutButton.setOnClickListener(this);

		// The debug panel is always hidden
		View debugPanel = root.findViewById(R.id.debugPanel);
		debugPanel.setVisibility(View.GONE);

		View syncNowButton = root.findViewById(R.id.action_sync);
		syncNowButton.setOnClickListener(this);

		View browseDatabase = root.findViewById(R.id.browseDatabaseButton);
		browseDatabase.setOnClickListener(this);

		return root;
	}

	@Override
	public void onResume() {
		super.onResume();

		settingsObservable.start(new SettingsObservable.Subscriber() {
			@Override
			public void onNextSettings(String selectedUserUuid, String selectedBookUuid) {
				accountObservable.setUserUuid(selectedUserUuid);
				// Both follow the same user so the header and the book list stay consistent.
				booksByUserObservable.setUserUuid(selectedUserUuid);
				// The hash matches BookItemAdapter.getItemId, so the widget can find the row; 0 is
				// used when no book is selected.
				booksManager.setSelectedItemId(selectedBookUuid != null ? selectedBookUuid.hashCode() : 0);
			}
		});

		accountObservable.start(new AccountObservable.Subscriber() {
			@Override
			public void onNextAccount(String userUuid, String name, String email) {
				selectedAccountNameText.setText(name);
				selectedAccountUsernameText.setText(email);
			}
		});

		booksByUserObservable.subscribe(new BooksByUserObservable.Subscriber() {
			@Override
			public void onNextBooksByUser(Cursor cursor) {
				// Each new cursor from the observable replaces the adapter's cursor, which
				// refreshes the book list.
				userBooksAdapter.changeCursor(cursor);
			}
		});
	}

	@Override
	public void onPause() {
		// All three are stopped so no subscriber touches the views while paused; onResume starts
		// them again.
		booksByUserObservable.stop();
		accountObservable.stop();
		settingsObservable.stop();

		super.onPause();
	}

	// implements AccountItemAdapter.Callback

	@Override
	public void onEditUser(String userUuid) {
		// The cast relies on the MainActivity check made in onAttach.
		MainActivity main = (MainActivity) getContext();
		main.showEditUser(userUuid);
	}

	@Override
	public void onSelectUser(final String userUuid) {
		// Only the application context is captured, so the thread does not hold on to the
		// activity.
		final Context application = Assert.assigned(getContext()).getApplicationContext();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				DatabaseRepository databaseRepository = new DatabaseRepository(application);
				// The repository is closed even if the update throws.
				try {
					databaseRepository.updateAppSettingsSelectedUserUuid(userUuid);
				} finally {
					databaseRepository.close();
				}
			}
		});

		t.start();
	}

	@Override
	public void onAddBook() {
		// The widget's add request is forwarded unchanged to the host activity.
		callback().onAddBook();
	}

	// implements View.OnClickListener

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.selectedAccountView:
				MainActivity a = (MainActivity) getContext();
				a.showAccountsManager();
				break;

			case R.id.prefsButton:
				startActivity(new Intent(getActivity(), PrefsActivity.class));
				break;

			case R.id.aboutButton:
				MainActivity main = (MainActivity) getContext();
				main.showAbout();
				break;

			case R.id.action_sync:
				SyncAccount.requestSyncNow();
				break;

			case R.id.browseDatabaseButton:
				// Opens the database browser on the file named notes.db.
				startActivity(DatabaseBrowseActivity.newIntent(getActivity(), "notes.db"));
				break;

			default:
				// Only the views registered in onCreateView get this listener.
				throw new UnsupportedOperationException();
		}
	}

	private Callback callback() {
		// getActivity returns null when the fragment is detached, so this yields null in that
		// state.
		return (Callback) getActivity();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// These checks back the casts in callback() and in the MainActivity calls made from click
		// handlers.
		Assert.check(context instanceof Callback);
		Assert.check(context instanceof MainActivity);
	}

	public interface Callback {

		void onSelectBook(String bookUuid);

		void onEditBook(String bookUuid);

		void onRemoveBook(String bookUuid);

		void onMailBook(String bookUuid);

		void onAddBook();
	}

}
