/*
 * Log-on screen as an activity. It reads the account uuid from its intent, wires the
 * required-field validator, the repository, the backend client and LogOnAccountPresenter in
 * onCreate, and loads the account straight away. Submissions go to the presenter only after
 * validation. The presenter reports back through the View callbacks, most of which post their
 * widget and toast work to the UI thread. The repository and presenter are released in onDestroy.
 */
package caltavel.notes.features.account.logon;

import caltavel.android.log.TagJournal;
import caltavel.android.validator.RequiredRule;
import caltavel.android.validator.Validator;
import caltavel.notes.app.NotesApplication;
import caltavel.notes.backend.RestBackendApi;
import caltavel.notes.backend.RestBackendFactory;
import caltavel.notes.data.DatabaseRepository;
import caltavel.util.Assert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alobarproductions.notes.R;

public class LogOnAccountActivity extends AppCompatActivity implements
        LogOnAccountPresenter.View, View.OnClickListener
{

    private static final TagJournal journal = new TagJournal(NotesApplication.journal, LogOnAccountActivity.class.getSimpleName());

    private LogOnAccountPresenter presenter;
    private DatabaseRepository repository;
    private Validator validator;
    private EditText usernameEdit;
    private EditText passwordEdit;
    public String userUuid;

    /**
     * Puts the uuid under the extra key that onCreate reads back with getStringExtra.
     */
    public static Intent newIntent(Context context, String userUuid) {
        Assert.assigned(context);
        Assert.assigned(userUuid);
        Intent result = new Intent(context, LogOnAccountActivity.class);
        result.putExtra("userUuid", userUuid);
        return result;
    }

    public LogOnAccountActivity() {
        this.validator = new Validator();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_on_account);

        // Each lookup is asserted, so a layout missing one of these ids fails here rather than at
        // first use.
        usernameEdit = (EditText) Assert.assigned(findViewById(R.id.usernameEdit));
        passwordEdit = (EditText) Assert.assigned(findViewById(R.id.passwordEdit));
        Button logOnButton = (Button) Assert.assigned(findViewById(R.id.confirmButton));
        Button cancelButton = (Button) Assert.assigned(findViewById(R.id.cancelButton));
        TextInputLayout usernameInput = (TextInputLayout) Assert.assigned(findViewById(R.id.usernameInput));
        TextInputLayout passwordInput = (TextInputLayout) Assert.assigned(findViewById(R.id.passwordInput));

        RequiredRule required = new RequiredRule(getResources());
        validator.add(usernameInput, usernameEdit, required);
        validator.add(passwordInput, passwordEdit, required);

        logOnButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        userUuid = getIntent().getStringExtra("userUuid");
        repository = new DatabaseRepository(this);
        RestBackendApi api = RestBackendFactory.create();
        presenter = new LogOnAccountPresenter(repository, api);
        // The view is attached before setAccount starts, because that task answers through
        // populate, or through toast and finishView when no account is stored.
        presenter.onCreate(this);
        presenter.setAccount(userUuid);
    }

    @Override
    protected void onDestroy() {
        // Releases the presenter and the repository that onCreate created.
        presenter.onDestroy();
        repository.close();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancelButton:
                // Cancel closes the activity without sending anything to the presenter.
                finish();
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
            LogOnAccountPresenter.Model model = new LogOnAccountPresenter.Model();
            // Values are trimmed, so " alice " is sent as "alice", and the password is trimmed
            // too.
            model.username = usernameEdit.getText().toString().trim();
            model.password = passwordEdit.getText().toString().trim();
            presenter.logOn(model);
        }
    }

    @Override
    public void populate(final LogOnAccountPresenter.Model model) {
        Assert.assigned(model);
        // The presenter calls this from its worker task, so the widgets are updated on the UI
        // thread. The model's name is not shown, and its null password leaves the field empty.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                usernameEdit.setText(model.username);
                passwordEdit.setText(model.password);
            }
        });
    }

    @Override
    public void toast(final int message) {
        // Called from the presenter's worker task, so the toast is posted to the UI thread and
        // shown for the long duration.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void finishView() {
        finish();
    }

    @Override
    public void onPresenterException(final Throwable ex) {
        // Shows the message on the UI thread, then logs the throwable at warning level.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        journal.w(ex, "Presenter exception");
    }
}
