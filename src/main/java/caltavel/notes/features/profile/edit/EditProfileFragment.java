/*
 * Shows a profile edit screen with one required name field, a remove-profile button and an
 * edit-account button, and hands all data work to EditProfilePresenter. onCreateView builds a
 * DatabaseRepository and the presenter, registers the fragment as the presenter's view and asks it
 * to load the user whose uuid came in the arguments. The presenter answers through populate, toast
 * and the show* methods, which post their UI work with runOnUiThread. The name is saved in onPause
 * when it passes validation. Removal first counts accounts on a background task, then confirms
 * through RemoveProfileDialog, whose callback asks the presenter to delete.
 */
package caltavel.notes.features.profile.edit;

import caltavel.android.log.TagJournal;
import caltavel.android.validator.RequiredRule;
import caltavel.android.validator.Validator;
import caltavel.notes.app.MainActivity;
import caltavel.notes.app.NotesApplication;
import caltavel.notes.data.DatabaseRepository;
import caltavel.util.Assert;
import caltavel.widget.IconButton;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alobarproductions.notes.R;

public class EditProfileFragment extends Fragment implements EditProfilePresenter.View, RemoveProfileDialog.Callback, View.OnClickListener {

    private static final TagJournal journal = new TagJournal(NotesApplication.journal,
            EditProfileFragment.class.getSimpleName());

    /**
     * Stores the uuid in the arguments Bundle under "userUuid", where onCreate reads it back;
     * arguments survive the system recreating the fragment, so the value is not lost.
     */
    public static EditProfileFragment create(String userUuid) {
        EditProfileFragment result = new EditProfileFragment();
        Bundle args = new Bundle();
        args.putString("userUuid", userUuid);
        result.setArguments(args);
        return result;
    }

    private EditText nameEdit;
    private IconButton removeAccountButton;
    /**
     * Holds the required rule for the name field added in onCreateView; save() writes nothing
     * unless it passes.
     */
    private Validator validator = new Validator();

    public String userUuid;
    private DatabaseRepository repository;
    private EditProfilePresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects the fragment to come from create(); without arguments getArguments() returns
        // null and this line throws.
        userUuid = getArguments().getString("userUuid");
        journal.v("onCreate(userUuid: %s)", userUuid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_user, container, false);

        // Views
        nameEdit = Assert.assigned((EditText) view.findViewById(R.id.nameEdit));
        removeAccountButton = Assert.assigned((IconButton) view.findViewById(R.id.removeAccountButton));
        Button editAccountButton = Assert.assigned((Button) view.findViewById(R.id.editAccountButton));

        // Validator
        TextInputLayout nameTextInput = Assert.assigned((TextInputLayout) view.findViewById(R.id.nameTextInput));
        RequiredRule required = new RequiredRule(getResources());
        // Ties the required rule to nameEdit, with errors shown on nameTextInput.
        validator.add(nameTextInput, nameEdit, required);

        // Actions
        editAccountButton.setOnClickListener(this);
        removeAccountButton.setOnClickListener(this);

        // The repository and presenter are rebuilt each time the view is created, and
        // onDestroyView releases the presenter.
        repository = new DatabaseRepository(getContext());
        presenter = new EditProfilePresenter(repository);
        // The view must be registered before setUser, because setUser's worker code calls
        // view.populate.
        presenter.onCreate(this);
        presenter.setUser(userUuid);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with presenter.onCreate in onCreateView, since a fresh presenter is made for each
        // view.
        presenter.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getContext()).setTitle(R.string.EditProfile_title);
    }

    @Override
    public void onPause() {
        // Saves on every pause, so leaving the screen keeps the edited name; a name that fails
        // validation is simply not written.
        save();

        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons registered in onCreateView reach here; any other id throws.
        switch (v.getId()) {
            case R.id.removeAccountButton:
                onRemoveAccountButtonClick();
                break;
            case R.id.editAccountButton:
                presenter.onEditAccount();
                break;
            default:
                throw new UnsupportedOperationException();
        }
    }


    /**
     * Disabling the button while the count runs keeps repeated taps from starting more tasks or
     * dialogs.
     */
    public void onRemoveAccountButtonClick() {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                removeAccountButton.setEnabled(false);
            }

            @Override
            protected Integer doInBackground(Void... params) {
                // The account count is read in doInBackground, off the UI thread.
                return repository.listAccount().length;
            }

            @Override
            protected void onPostExecute(Integer accountsCount) {
                // Re-enabled before the isAdded check, so the button is restored whichever branch
                // follows.
                removeAccountButton.setEnabled(true);
                if (!isAdded()) {
                    return; // the screen was left meanwhile
                }

                // With 2 accounts the confirmation dialog opens; with 1 a toast refuses to remove
                // the only profile.
                if (accountsCount > 1) {
                    RemoveProfileDialog.create(userUuid, EditProfileFragment.this)
                            .show(getActivity().getSupportFragmentManager(), RemoveProfileDialog.class.getName());
                } else {
                    Toast.makeText(getContext(), R.string.EditProfile_toast_refuse_remove_only_profile, Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    private void save() {
        if (validator.validate()) {
            EditProfilePresenter.Model model = new EditProfilePresenter.Model();
            // The name is trimmed before sending, so "  Ann " is stored as "Ann".
            model.name = nameEdit.getText().toString().trim();
            presenter.update(model);
        }
    }

    /**
     * The result code is ignored; the hosting MainActivity is asked to finish this fragment.
     */
    @Override
    public void finishWithResult(int result) {
        ((MainActivity) getContext()).finishFragment();
    }

    @Override
    public void populate(final EditProfilePresenter.Model model) {
        // Called from the presenter's worker code, so the text change is posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nameEdit.setText(model.name);
            }
        });
    }

    @Override
    public void showCreateAccount(final String userUuid) {
        // The host is cast and asserted to be MainActivity on the calling thread, then captured
        // for the posted navigation.
        final MainActivity mainActivity = Assert.assigned((MainActivity) getContext());
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainActivity.showCreateAccount(userUuid);
            }
        });
    }

    @Override
    public void showUpdateAccount(final String userUuid) {
        final MainActivity mainActivity = Assert.assigned((MainActivity) getContext());
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainActivity.showUpdateAccount(userUuid);
            }
        });
    }

    @Override
    public void toast(final int message) {
        // The application context is read before posting and captured by the Runnable that shows
        // the toast.
        final Context application = Assert.assigned(getContext()).getApplicationContext();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(application, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onPresenterException(Throwable ex) {
        ((MainActivity) getContext()).toast(ex.getMessage());
        journal.e(ex, "Presenter exception");
    }

    /**
     * The uuid argument is not used; the presenter deletes the user it loaded in setUser.
     */
    @Override
    public void onRemoveAccount(String userUuid) {
        presenter.onDeleteAccount();
    }
}
