/*
 * Shows the stored accounts in a list, highlights the selected one, and lets the user pick, edit
 * or add an account through MainActivity. Two observables created in onCreate feed the list while
 * the fragment is resumed. Settings changes move the highlight, and new account cursors go to the
 * adapter. The adapter reports picks and edit requests back through the Callback methods. A pick
 * only writes the new selection to the database on a background thread.
 */
package caltavel.notes.features.account.manager;

import caltavel.notes.app.MainActivity;
import caltavel.notes.data.AccountAndNamesObservable;
import caltavel.notes.data.DatabaseRepository;
import caltavel.notes.data.SettingsObservable;
import caltavel.notes.features.navigation.AccountItemAdapter;
import caltavel.util.Assert;
import caltavel.widget.ShortlistView;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alobarproductions.notes.R;

public class AccountsManagerFragment extends Fragment implements AccountItemAdapter.Callback, View.OnClickListener {

    public static AccountsManagerFragment create(Context context) {
        return new AccountsManagerFragment();
    }


    private SettingsObservable settingsObservable;

    private AccountAndNamesObservable accountAndNamesObservable;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both observables need a Context, so this fails fast if the fragment is not attached yet.
        Assert.assigned(getContext());
        settingsObservable = new SettingsObservable(getContext());
        accountAndNamesObservable = new AccountAndNamesObservable(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View result =
                inflater.inflate(R.layout.fragment_accounts_manager, container, false);

        Assert.<View>assigned(result.findViewById(R.id.addAccountButton)).setOnClickListener(this);
        accountsList = Assert.assigned(result.findViewById(R.id.accountsList));
        accountCursorAdapter = new AccountItemAdapter(getActivity(), this);
        accountsList.setAdapter(accountCursorAdapter);

        return result;
    }


    private ShortlistView accountsList;

    private AccountItemAdapter accountCursorAdapter;


    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity)getContext()).setTitle(R.string.AccountsManager_title_text);

        // Subscribers are started again on every resume and stopped in onPause, so the list gets
        // updates only while it is visible.
        settingsObservable.start(new SettingsObservable.Subscriber() {
            @Override public void onNextSettings(String selectedUserUuid, String selectedBookUuid) {
                // The highlight is keyed by the UUID's String.hashCode, and 0 stands for no
                // selected user.
                accountsList.setSelectedItemId(selectedUserUuid != null ? selectedUserUuid.hashCode() : 0);
            }
        });

        accountAndNamesObservable.start(new AccountAndNamesObservable.Subscriber() {
            @Override public void onNextAccountAndNames(Cursor cursor) {
                // changeCursor hands each new result set from the observable to the adapter.
                accountCursorAdapter.changeCursor(cursor);
            }
        });
    }

    @Override
    public void onPause() {
        // Each start in onResume is paired with one stop here, before super.onPause.
        accountAndNamesObservable.stop();
        settingsObservable.stop();

        super.onPause();
    }


    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addAccountButton:
                onAddAccountButtonClick();
                break;
            default:
                // Only the add button registers this fragment as its listener, so any other id is
                // unexpected.
                throw new UnsupportedOperationException();
        }
    }


    public void onAddAccountButtonClick() {
        ((MainActivity)getContext()).showAddAccount();
    }


    @Override public void onSelectUser(final String userUuid) {
        // The application context is taken on the UI thread, so the worker holds no reference to
        // the fragment's own context.
        final Context application = Assert.assigned(getContext()).getApplicationContext();
        new Thread(new Runnable() {
            @Override public void run() {
                // The thread opens its own repository and closes it in finally, even when the
                // update throws.
                DatabaseRepository repository = new DatabaseRepository(application);
                try {
                    repository.updateAppSettingsSelectedUserUuid(userUuid);
                } finally {
                    repository.close();
                }
            }
        }).start();
    }


    @Override public void onEditUser(String userUuid) {
        ((MainActivity)getContext()).showEditUser(userUuid);
    }

}
