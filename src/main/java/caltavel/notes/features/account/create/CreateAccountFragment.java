/*
 * Shows a username and password form for the stored account whose uuid is passed in, and hands a
 * valid submission to CreateAccountPresenter. The uuid travels through the fragment arguments into
 * onCreate. onCreateView then builds the validator rules, the repository, the backend client and
 * the presenter, and asks the presenter to load the account. The presenter answers through the
 * View callbacks, which reach the hosting MainActivity for toasts, the title and closing the
 * fragment. The repository and presenter live from onCreateView to onDestroyView.
 */
package caltavel.notes.features.account.create;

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

public class CreateAccountFragment extends Fragment implements CreateAccountPresenter.View, View.OnClickListener {

    private static final TagJournal journal = new TagJournal(NotesApplication.journal, CreateAccountFragment.class.getSimpleName());

    private CreateAccountPresenter presenter;
    private DatabaseRepository repository;
    private Validator validator;
    private EditText usernameEdit;
    private EditText passwordEdit;
    public String userUuid;

    /**
     * Stores the uuid in the arguments bundle under the key that onCreate reads back, so the value
     * is restored when the system recreates the fragment through its no-argument constructor.
     */
    public static CreateAccountFragment create(String userUuid) {
        Assert.assigned(userUuid);
        CreateAccountFragment result = new CreateAccountFragment();
        Bundle args = new Bundle();
        args.putString("userUuid", userUuid);
        result.setArguments(args);
        return result;
    }

    public CreateAccountFragment() {
        this.validator = new Validator();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The other callbacks cast getContext() to MainActivity, so a host of any other type is
        // rejected here.
        Assert.check(context instanceof MainActivity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userUuid = getArguments().getString("userUuid");
        journal.v("onCreate(userUuid: %s)", userUuid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_logon, container, false);

        usernameEdit = Assert.assigned((EditText) view.findViewById(R.id.usernameEdit));
        passwordEdit = Assert.assigned((EditText) view.findViewById(R.id.passwordEdit));
        Button logOnButton = (Button) view.findViewById(R.id.confirmButton);
        Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
        TextInputLayout usernameInput = (TextInputLayout) view.findViewById(R.id.usernameInput);
        TextInputLayout passwordInput = (TextInputLayout) view.findViewById(R.id.passwordInput);

        // Both fields share one required rule, and validate() in onLogOnButtonClick checks them
        // before anything reaches the presenter.
        RequiredRule required = new RequiredRule(getResources());
        validator.add(usernameInput, usernameEdit, required);
        validator.add(passwordInput, passwordEdit, required);

        logOnButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        repository = new DatabaseRepository(getContext());
        RestBackendApi api = RestBackendFactory.create();
        presenter = new CreateAccountPresenter(repository, api);
        // The presenter gets this view before setAccount starts, because the setAccount task
        // reports back through the view's populate.
        presenter.onCreate(this);
        presenter.setAccount(userUuid);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Releases what onCreateView created, so a view that is rebuilt later gets a fresh
        // repository and presenter.
        presenter.onDestroy();
        repository.close();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getContext()).setTitle(R.string.AccountEditFragment_title);
    }

    @Override
    public void onClick(View v) {
        // Only the cancel and confirm buttons register this listener, and any other id throws.
        switch (v.getId()) {
            case R.id.cancelButton:
                finishView();
                break;
            case R.id.confirmButton:
                onLogOnButtonClick();
                break;
            default:
                throw new UnsupportedOperationException();
        }
    }

    private void onLogOnButtonClick() {
        if (validator.validate()) {
            CreateAccountPresenter.Model model = new CreateAccountPresenter.Model();
            // Values are trimmed before being sent, so "  bob " is submitted as "bob".
            model.username = usernameEdit.getText().toString().trim();
            model.password = passwordEdit.getText().toString().trim();
            presenter.createAccount(model);
        }
    }

    @Override
    public void finishView() {
        ((MainActivity) getContext()).finishFragment();
    }

    @Override
    public void populate(final CreateAccountPresenter.Model model) {
        // The presenter calls this from the task it hands to runOnWorkerThread, so the widget
        // updates are posted to the UI thread. The presenter leaves model.password null, which
        // leaves the password field empty.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                usernameEdit.setText(model.username);
                passwordEdit.setText(model.password);
            }
        });
    }

    @Override
    public void toast(int message) {
        ((MainActivity) getContext()).toast(message);
    }

    /**
     * Shows the exception message to the user and logs the full throwable at error level.
     */
    @Override
    public void onPresenterException(Throwable ex) {
        ((MainActivity) getContext()).toast(ex.getMessage());
        journal.e(ex, "Presenter exception");
    }
}
