/*
 * Log-on form with username and password fields, both required, a confirm button that hands
 * trimmed input to AddAccountLogOnPresenter, and a cancel button that closes the screen. The
 * fragment builds its own DatabaseRepository and REST client in onCreateView, registers itself as
 * the presenter's view, and releases both in onDestroyView. Presenter results come back through
 * toast, finishView and onPresenterException, and each of these routes to the hosting
 * MainActivity.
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

public class AddAccountLogOnFragment extends Fragment implements View.OnClickListener,
        AddAccountLogOnPresenter.View {

    /**
     * Log entries from this class are tagged with its simple class name.
     */
    private static final TagJournal journal = new TagJournal(NotesApplication.journal,
            AddAccountLogOnFragment.class.getSimpleName());

    private EditText usernameEdit;
    private EditText passwordEdit;
    private AddAccountLogOnPresenter presenter;
    private final Validator validator = new Validator();

    private DatabaseRepository repository;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Later casts of getContext() to MainActivity depend on this check.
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

        View view = inflater.inflate(R.layout.fragment_account_logon, container, false);
        usernameEdit = Assert.assigned(view.findViewById(R.id.usernameEdit));
        passwordEdit = Assert.assigned(view.findViewById(R.id.passwordEdit));

        Button submitButton = Assert.assigned(view.findViewById(R.id.confirmButton));
        Button cancelButton = Assert.assigned(view.findViewById(R.id.cancelButton));

        TextInputLayout usernameInput = Assert.assigned(view.findViewById(R.id.usernameInput));
        TextInputLayout passwordInput = Assert.assigned(view.findViewById(R.id.passwordInput));

        // One required rule instance is shared by both fields, and each field is registered
        // together with its TextInputLayout wrapper.
        RequiredRule required = new RequiredRule(getResources());
        validator.add(usernameInput, usernameEdit, required);
        validator.add(passwordInput, passwordEdit, required);

        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // The repository and presenter are recreated with each view, paired with their release in
        // onDestroyView.
        repository = new DatabaseRepository(getContext());
        RestBackendApi api = RestBackendFactory.create();
        presenter = new AddAccountLogOnPresenter(repository, api);
        // Registers this fragment as the presenter's view; onDestroyView undoes this.
        presenter.onCreate(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        // The presenter is released before the repository it was built with is closed, and both
        // happen before the view hierarchy is torn down.
        presenter.onDestroy();
        repository.close();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirmButton:
                onLoginButtonClick();
                break;
            case R.id.cancelButton:
                finishView();
                break;
            default:
                // Only the two buttons above are registered with this listener.
                throw new UnsupportedOperationException();
        }
    }

    private void onLoginButtonClick() {
        // When validation fails, nothing is sent to the presenter.
        if (!validator.validate()) {
            return;
        }
        AddAccountLogOnPresenter.Model model = new AddAccountLogOnPresenter.Model();
        model.username = usernameEdit.getText().toString().trim();
        // Leading and trailing spaces are removed from both values, including the password, before
        // they are sent.
        model.password = passwordEdit.getText().toString().trim();
        presenter.logOn(model);
    }

    @Override
    public void toast(int textId) {
        ((MainActivity) getContext()).toast(textId);
    }

    @Override
    public void finishView() {
        ((MainActivity) getContext()).finishFragment();
    }

    @Override
    public void onPresenterException(Throwable ex) {
        ((MainActivity) getContext()).toast(ex.getLocalizedMessage());
        // The localized message is shown to the user, and the full exception is logged as an
        // error.
        journal.e(ex, "Presenter exception");
    }
}
