/*
 * A dialog for creating a book or renaming one: a null bookUuid means add mode, otherwise the
 * named book is edited. It reads the selected user from the app settings and lets
 * EditBookPresenter load the current name and save the result on a worker thread. It closes when
 * the presenter calls finishWithResult. In edit mode it also lists the users sharing the book, fed
 * by an observable between onResume and onPause, and opens AddUserByBookDialog to add another. The
 * confirm button, the keyboard's action and the Enter key can each trigger a save.
 */
package caltavel.notes.features.book.edit;

import caltavel.android.validator.RequiredRule;
import caltavel.android.validator.Validator;
import caltavel.notes.app.MainActivity;
import caltavel.notes.data.AppSettings;
import caltavel.notes.data.DatabaseRepository;
import caltavel.notes.data.UserNamesByBookObservable;
import caltavel.notes.features.userbook.add.AddUserByBookDialog;
import caltavel.util.Assert;
import caltavel.util.SoftKeyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alobarproductions.notes.R;

public class EditBookDialog extends DialogFragment
        implements EditBookPresenter.View, View.OnClickListener, TextView.OnEditorActionListener {

    public static EditBookDialog newInstance(String _actor, String bookUuid) {
        // The actor is required and is passed on to AddUserByBookDialog; bookUuid may be null for
        // a new book.
        Assert.assigned(_actor);

        EditBookDialog result = new EditBookDialog();

        Bundle args = new Bundle();
        args.putString("_actor", _actor);
        args.putString("bookUuid", bookUuid);

        result.setArguments(args);
        return result;
    }


    private String _actor;

    private String bookUuid;


    @Override public void onAttach(Context context) {
        super.onAttach(context);
        // getMainActivity casts the context, so other hosts are rejected here.
        Assert.check(context instanceof MainActivity);
    }


    private MainActivity getMainActivity() {
        return (MainActivity)getContext();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        _actor = Assert.assigned(args.getString("_actor"));
        bookUuid = args.getString("bookUuid");
    }

    @SuppressLint("InflateParams")
    @Override public View onCreateView(LayoutInflater inflater,
                                       ViewGroup container,
                                       Bundle savedInstanceState) {
        // The layout is inflated with no parent view, and the matching lint warning is suppressed
        // above.
        View result = inflater.inflate(R.layout.dialog_edit_book, null);

        Toolbar toolbar = Assert.assigned(result.findViewById(R.id.toolbar));
        // A null bookUuid gives the add title, and the panel for adding users below is hidden.
        toolbar.setTitle(bookUuid == null ? R.string.action_add_book : R.string.action_edit_book);

        nameEdit = Assert.assigned(result.findViewById(R.id.nameEdit));
        nameEdit.setOnEditorActionListener(this);
        RequiredRule required = new RequiredRule(getResources());
        TextInputLayout nameTextInput = Assert.assigned(result.findViewById(R.id.nameTextInput));
        validator.add(nameTextInput, nameEdit, required);

        usersByBookText = Assert.assigned(result.findViewById(R.id.usersByBookText));
        Assert.<View>assigned(result.findViewById(R.id.addUserByBookPanel))
                .setVisibility(bookUuid == null ? View.GONE : View.VISIBLE);
        Assert.<View>assigned(result.findViewById(R.id.addUserByBookButton)).setOnClickListener(this);

        Assert.<View>assigned(result.findViewById(R.id.confirmButton)).setOnClickListener(this);
        Assert.<View>assigned(result.findViewById(R.id.cancelButton)).setOnClickListener(this);

        // Opened per view and closed in onDestroyView, after the presenter is destroyed.
        repository = new DatabaseRepository(getContext());

        presenter = new EditBookPresenter(repository);
        presenter.onCreate(this);

        // This read runs synchronously and needs a selected user; without one the dialog fails
        // here instead of saving a book with no owner.
        AppSettings app = Assert.assigned(repository.readAppSettings());
        String userUuid = Assert.assigned(app.selectedUserUuid);
        presenter.init(userUuid, bookUuid);

        userNamesByBookObservable = new UserNamesByBookObservable(getContext());
        // In add mode the observable is given a null book id.
        userNamesByBookObservable.setBookUuid(bookUuid);

        return result;
    }

    @Override public void onDestroyView() {
        presenter.onDestroy();
        repository.close();

        super.onDestroyView();
    }


    private final Validator validator = new Validator();

    private EditText nameEdit;


    private TextView usersByBookText;

    private UserNamesByBookObservable userNamesByBookObservable;


    @Override public void onResume() {
        super.onResume();

        userNamesByBookObservable.start(new UserNamesByBookObservable.Subscriber() {
            @Override public void onNextUserNamesByBook(String[] userNames) {
                usersByBookText.setText(formatUserNames(userNames));
            }
        });

        // Shows the soft keyboard once the name field gains focus.
        SoftKeyboard.showWhenFocused(nameEdit);
    }

    @Override public void onPause() {
        userNamesByBookObservable.stop();

        super.onPause();
    }


    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancelButton:
                // Cancel closes the dialog without saving.
                finishWithResult(Activity.RESULT_CANCELED);
                break;
            case R.id.confirmButton:
                onOkButtonClick();
                break;
            case R.id.addUserByBookButton:
                onAddUserByBookButtonClicked();
                break;
            default:
                throw new UnsupportedOperationException();
        }
    }


    private void onAddUserByBookButtonClicked() {
        AddUserByBookDialog dialog = AddUserByBookDialog.create(_actor, bookUuid);

        dialog.show(getFragmentManager(), AddUserByBookDialog.class.getName());
    }


    private DatabaseRepository repository;

    private EditBookPresenter presenter;


    public void onOkButtonClick() {
        saveBook();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true marks the action as handled; any other action returns false and gets the
        // editor's default handling.
        boolean result = true;

        switch (actionId) {
            // Next and Done both save, since the name is the dialog's only text field.
            case EditorInfo.IME_ACTION_NEXT:
            case EditorInfo.IME_ACTION_DONE:
                saveBook();
                break;
            case EditorInfo.IME_NULL:
                // Hardware Enter key: save once, on key release
                Assert.assigned(event);
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    saveBook();
                }
                break;
            default:
                result = false;
        }

        return result;
    }


    private void saveBook() {
        if (validator.validate()) {
            EditBookPresenter.Model model = new EditBookPresenter.Model();
            model.name = nameEdit.getText().toString().trim();

            presenter.save(model);
        }
    }


    @Override public void populate(final EditBookPresenter.Model model) {
        getMainActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                nameEdit.setText(model.name);
                // Puts the cursor after the loaded name, ready for editing at its end.
                nameEdit.setSelection(nameEdit.length());
            }
        });
    }


    @Override public void finishWithResult(int result) {
        // The keyboard is hidden before the dialog is dismissed.
        SoftKeyboard.hide(nameEdit);
        getDialog().dismiss();
    }


    @Override public void onPresenterException(Throwable ex) {
        getMainActivity().toast(ex.getMessage());
    }


    private String formatUserNames(String[] names) {
        StringBuilder result = new StringBuilder();

        // Two or more names are joined by ", ", and a null name becomes the default user name
        // text. For example, {"a", null} gives "a, " followed by the default text. Zero or one
        // name shows the empty-list text instead.
        if (names.length > 1) {
            for (String name : names) {
                if (result.length() > 0) {
                    result.append(", ");
                }
                if (name == null) {
                    name = getString(R.string.User_name_default);
                }
                result.append(name);
            }
        } else {
            result.append(getString(R.string.UsersByBook_empty_text));
        }

        return result.toString();
    }

}
