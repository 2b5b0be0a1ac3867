/*
 * Dialog that adds a user, named by a typed username, to a book, showing the book's name and
 * swapping the confirm button for a progress bar while the request runs. onCreateView wires the
 * views, the required-field validator and a BookObservable for the book, and builds
 * AddUserByBookPresenter over a DatabaseRepository and a REST backend client. The observable runs
 * only between onResume and onPause and updates the name label. Confirm validates and trims the
 * username and hands actor, username and book uuid to the presenter, whose callbacks post UI
 * changes with runOnUiThread.
 */
package caltavel.notes.features.userbook.add;

import caltavel.android.validator.RequiredRule;
import caltavel.android.validator.Validator;
import caltavel.notes.backend.RestBackendApi;
import caltavel.notes.backend.RestBackendFactory;
import caltavel.notes.data.BookFact;
import caltavel.notes.data.BookObservable;
import caltavel.notes.data.DatabaseRepository;
import caltavel.notes.repository.Repository;
import caltavel.util.Assert;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alobarproductions.notes.R;

public class AddUserByBookDialog extends DialogFragment implements AddUserByBookPresenter.View, View.OnClickListener {

    /**
     * Both values are asserted non-null and stored under "_actor" and "bookUuid", which onCreate
     * reads back and asserts again.
     */
    public static AddUserByBookDialog create(String actor, String bookUuid) {
        Assert.assigned(actor);

        Assert.assigned(bookUuid);

        AddUserByBookDialog result = new AddUserByBookDialog();
        Bundle arguments = new Bundle();
        arguments.putString("_actor", actor);
        arguments.putString("bookUuid", bookUuid);
        result.setArguments(arguments);
        return result;
    }


    private BookObservable bookObservable;
    private AddUserByBookPresenter presenter;
    private TextView bookNameText;
    private TextInputLayout usernameInput;
    private EditText usernameEdit;
    private Button confirmButton;
    private ProgressBar progress;
    private final Validator validator = new Validator();
    /**
     * Passed to the presenter, which reads this actor's auth token for the request.
     */
    private String _actor;
    private String bookUuid;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        this._actor = Assert.assigned(arguments.getString("_actor"));
        this.bookUuid = Assert.assigned(arguments.getString("bookUuid"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.dialog_add_user_by_book, container, false);

        // Book.
        bookNameText = Assert.assigned((TextView) result.findViewById(R.id.bookNameText));

        // Username.
        usernameInput = Assert.assigned((TextInputLayout) result.findViewById(R.id.usernameInput));
        usernameEdit = Assert.assigned((EditText) result.findViewById(R.id.usernameEdit));
        // A blank username shows the required-rule error on usernameInput and stops the confirm.
        validator.add(usernameInput, usernameEdit, new RequiredRule(getResources()));

        // Actions.
        confirmButton = Assert.assigned((Button) result.findViewById(R.id.confirmButton));

        // Progress.
        progress = Assert.assigned((ProgressBar) result.findViewById(R.id.progress));

        confirmButton.setOnClickListener(this);
        View cancelButton = Assert.assigned(result.findViewById(R.id.cancelButton));
        cancelButton.setOnClickListener(this);


        bookObservable = new BookObservable(getContext());
        // The book uuid is set here, and the subscription only starts in onResume.
        bookObservable.setBookUuid(bookUuid);

        Repository repository = new DatabaseRepository(getContext());
        RestBackendApi api = RestBackendFactory.create();
        presenter = new AddUserByBookPresenter(repository, api);
        // The view is registered before any confirm can reach the presenter.
        presenter.onCreate(this);

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        bookObservable.start(new BookObservable.Subscriber() {
            @Override
            public void onNextBook(BookFact book) {
                // A null book clears the label instead of failing.
                bookNameText.setText(book != null ? book.name : null);
            }
        });
    }

    @Override
    public void onPause() {
        // Pairs with start in onResume, so the label is only updated while the dialog is in the
        // foreground.
        bookObservable.stop();

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Releases the presenter made in onCreateView.
        presenter.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelButton:
                dismiss();
                break;
            case R.id.confirmButton:
                onConfirmButtonClicked();
                break;
            default:
                throw new UnsupportedOperationException();
        }
    }

    private void onConfirmButtonClicked() {
        // Nothing is sent unless validation passes; the username is trimmed, so "  ann " is sent
        // as "ann".
        if (validator.validate()) {
            String username = usernameEdit.getText().toString().trim();
            presenter.confirm(_actor, username, bookUuid);
        }
    }

    @Override
    public void showIndeterminateProgress(final boolean enabled) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With enabled true the progress bar shows and the confirm button hides, so no
                // second confirm can start while the request runs; false restores the button.
                progress.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
                confirmButton.setVisibility(!enabled ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    @Override
    public void setUsernameError(final int message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                usernameInput.setErrorEnabled(true);
                // Shows the presenter's message, a string resource id, on the username field.
                usernameInput.setError(getString(message));
            }
        });
    }

    @Override
    public void showToast(final int message) {
        // The application context is read before posting and captured for the toast.
        final Context applicationContext = getActivity().getApplicationContext();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void finishDialog() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    @Override
    public void onPresenterException(final Throwable ex) {
        // Shows the exception's raw message as a long toast on the UI thread.
        final Context applicationContext = getActivity().getApplicationContext();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(applicationContext, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
