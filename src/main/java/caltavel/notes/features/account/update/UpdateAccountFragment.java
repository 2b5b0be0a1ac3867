/*
 * A form for changing an account's username and password. It loads the account named by the
 * userUuid argument, requires all three fields, and hands the trimmed values to
 * UpdateAccountPresenter. The presenter works off the UI thread and calls back through the View
 * methods here, so populate switches to the UI thread before touching the fields. The presenter
 * and its DatabaseRepository live from onCreateView to onDestroyView. Titles, toasts and
 * navigation all go through MainActivity, which onAttach requires as the host.
 */
package caltavel.notes.features.account.update;

import caltavel.android.log.TagJournal;
import caltavel.android.validator.RequiredRule;
import caltavel.android.validator.Validator;
import caltavel.notes.app.MainActivity;
import caltavel.notes.app.NotesApplication;
import caltavel.notes.backend.RestBackendApi;
import caltavel.notes.backend.RestBackendFactory;
import caltavel.notes.data.DatabaseRepository;
import caltavel.util.Assert;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.alobarproductions.notes.R;

public class UpdateAccountFragment extends Fragment
        implements UpdateAccountPresenter.View, View.OnClickListener {

    /**
     * The log tag is the class's simple name, nested under the application's journal.
     */
    private static final TagJournal journal =
            new TagJournal(NotesApplication.journal, UpdateAccountFragment.class.getSimpleName());


    public static UpdateAccountFragment create(String userUuid) {
        // A null id would leave the form with no account to load, so it is rejected at creation.
        Assert.assigned(userUuid);

        UpdateAccountFragment result = new UpdateAccountFragment();

        Bundle args = new Bundle();
        // Kept in the arguments Bundle, which the framework restores when it recreates the
        // fragment; onCreate reads it back under the same key.
        args.putString("userUuid", userUuid);

        result.setArguments(args);
        return result;
    }


    public String userUuid;


    @Override public void onAttach(Context context) {
        super.onAttach(context);
        // Several methods cast getContext to MainActivity, so any other host is rejected here.
        Assert.check(context instanceof MainActivity);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userUuid = getArguments().getString("userUuid");
        journal.v("onCreate(userUuid: %s)", userUuid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_account_update, container, false);

        oldPassword = Assert.assigned(result.findViewById(R.id.oldPasswordEdit));
        newUsername = Assert.assigned(result.findViewById(R.id.newUsernameEdit));
        newPassword = Assert.assigned(result.findViewById(R.id.newPasswordEdit));

        Button okButton = Assert.assigned(result.findViewById(R.id.confirmButton));
        Button cancelButton = Assert.assigned(result.findViewById(R.id.cancelButton));

        TextInputLayout oldPasswordInput = Assert.assigned(result.findViewById(R.id.oldPasswordInput));
        TextInputLayout newUsernameInput = Assert.assigned(result.findViewById(R.id.newUsernameInput));
        TextInputLayout newPasswordInput = Assert.assigned(result.findViewById(R.id.newPasswordInput));
        // One required rule is shared by all three fields; each entry pairs the TextInputLayout
        // that shows the error with the EditText that is checked.
        RequiredRule required = new RequiredRule(getResources());
        validator.add(oldPasswordInput, oldPassword, required);
        validator.add(newUsernameInput, newUsername, required);
        validator.add(newPasswordInput, newPassword, required);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Opened per view and closed in onDestroyView, after the presenter that uses it is
        // destroyed.
        repository = new DatabaseRepository(getContext());

        RestBackendApi api = RestBackendFactory.create();
        presenter = new UpdateAccountPresenter(repository, api);
        // onCreate attaches this fragment as the view before setUser, whose background load then
        // calls populate.
        presenter.onCreate(this);
        presenter.setUser(userUuid);

        return result;
    }

    @Override public void onDestroyView() {
        presenter.onDestroy();
        repository.close();

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity)getContext()).setTitle(R.string.AccountEditFragment_title);
    }



    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelButton:
                // Cancel leaves without calling the presenter, so nothing is sent.
                finishView();
                break;
            case R.id.confirmButton:
                onOkButtonClick();
                break;
            default:
                throw new UnsupportedOperationException();
        }
    }


    private void onOkButtonClick() {
        // Nothing is sent unless the validator accepts every field. Values are trimmed, so leading
        // or trailing spaces never reach the presenter.
        if (validator.validate()) {
            UpdateAccountPresenter.Model model = new UpdateAccountPresenter.Model();
            model.oldPassword = oldPassword.getText().toString().trim();
            model.newUsername = newUsername.getText().toString().trim();
            model.newPassword = newPassword.getText().toString().trim();
            presenter.update(model);
        }
    }


    private final Validator validator = new Validator();

    private EditText oldPassword;

    private EditText newUsername;

    private EditText newPassword;


    private DatabaseRepository repository;

    private UpdateAccountPresenter presenter;


    @Override public void finishView() {
        ((MainActivity)getContext()).finishFragment();
    }

    @Override public void populate(final UpdateAccountPresenter.Model model) {
        // Presenter callbacks arrive on its worker thread, and views may only be changed on the UI
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                oldPassword.setText(model.oldPassword);
                newUsername.setText(model.newUsername);
                newPassword.setText(model.newPassword);
            }
        });
    }


    @Override public void toast(int messageId) {
        ((MainActivity)getContext()).toast(messageId);
    }


    @Override public void onPresenterException(Throwable ex) {
        ((MainActivity)getContext()).toast(ex.getMessage());
        journal.e(ex, "Presenter exception");
    }

}
