/*
 * Sign-up form with name, username and password fields, all required; its confirm button passes
 * trimmed values to AddAccountSignUpPresenter and its cancel button closes the screen. It creates
 * its own DatabaseRepository and REST client in onCreateView, registers itself as the presenter's
 * view, and releases both in onDestroyView. Presenter results arrive through toast, finishView and
 * onPresenterException, and each of these is forwarded to the hosting MainActivity.
 */
package caltavel.notes.features.account.add;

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

public class AddAccountSignUpFragment extends Fragment implements View.OnClickListener,
        AddAccountSignUpPresenter.View {

    /**
     * Journal entries are tagged with this class's simple name.
     */
    private static final TagJournal journal = new TagJournal(NotesApplication.journal,
            AddAccountSignUpFragment.class.getSimpleName());

    private EditText nameEdit;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private AddAccountSignUpPresenter presenter;
    private Validator validator = new Validator();

    private DatabaseRepository repository;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // toast, finishView and onPresenterException all cast getContext() to MainActivity, and
        // this check backs those casts.
        Assert.check(context instanceof MainActivity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        journal.v("onCreate()");
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_account_signup, container, false);

        nameEdit = Assert.assigned(view.findViewById(R.id.nameEdit));
        usernameEdit = Assert.assigned(view.findViewById(R.id.usernameEdit));
        passwordEdit = Assert.assigned(view.findViewById(R.id.passwordEdit));

        Button submitButton = Assert.assigned(view.findViewById(R.id.confirmButton));
        Button cancelButton = Assert.assigned(view.findViewById(R.id.cancelButton));

        // Both buttons share this fragment as their listener, and onClick tells them apart by id.
        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        TextInputLayout nameTextInput = Assert.assigned(view.findViewById(R.id.nameTextInput));
        TextInputLayout usernameInput = Assert.assigned(view.findViewById(R.id.usernameInput));
        TextInputLayout passwordInput = Assert.assigned(view.findViewById(R.id.passwordInput));

        // A single required rule covers all three fields, each registered with the TextInputLayout
        // that wraps it.
        RequiredRule required = new RequiredRule(getContext().getResources());
        validator.add(nameTextInput, nameEdit, required);
        validator.add(usernameInput, usernameEdit, required);
        validator.add(passwordInput, passwordEdit, required);

        // A new repository is created for each view and closed again in onDestroyView.
        repository = new DatabaseRepository(getContext());
        RestBackendApi api = RestBackendFactory.create();
        presenter = new AddAccountSignUpPresenter(repository, api);
        presenter.onCreate(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        // The presenter is released before the repository it was built with is closed, and both
        // happen before the superclass tears the view down.
        presenter.onDestroy();
        repository.close();
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirmButton:
                onSignupButtonClick();
                break;
            case R.id.cancelButton:
                finishView();
                break;
            default:
                // Only the confirm and cancel buttons use this listener, so any other id is
                // unexpected.
                throw new UnsupportedOperationException();
        }
    }

    private void onSignupButtonClick() {
        // If any required field fails, the click ends here and nothing reaches the presenter.
        if (!validator.validate()) {
            return;
        }
        AddAccountSignUpPresenter.Model model = new AddAccountSignUpPresenter.Model();
        model.name = nameEdit.getText().toString().trim();
        model.username = usernameEdit.getText().toString().trim();
        // All three values are trimmed, including the password, so surrounding spaces are never
        // sent.
        model.password = passwordEdit.getText().toString().trim();
        presenter.signUp(model);
    }

    @Override
    public void toast(int message) {
        ((MainActivity) getContext()).toast(message);
    }

    @Override
    public void finishView() {
        ((MainActivity) getContext()).finishFragment();
    }

    @Override
    public void onPresenterException(Throwable ex) {
        ((MainActivity) getContext()).toast(ex.getLocalizedMessage());
        // The user sees the localized message, while the full exception goes to the error log.
        journal.e(ex, "Presenter exception");
    }
}
