/*
 * Asks the backend to add a user to a book by username and stores the book memberships it returns.
 * confirm asserts its three arguments on the caller's thread, then inside runOnWorkerThread shows
 * progress, reads the actor's token, calls createBookOwner and writes each returned fact. On
 * success it toasts and closes the dialog. Network and authentication failures become toasts, and
 * known validation errors on the username become field errors. The finally block hides progress on
 * every path, including a rethrow.
 */
package caltavel.notes.features.userbook.add;

import caltavel.android.log.TagJournal;
import caltavel.notes.app.NotesApplication;
import caltavel.notes.backend.RestBackendApi;
import caltavel.notes.backend.media.CreateBookOwnerMedium;
import caltavel.notes.backend.media.UserBookFactMedium;
import caltavel.notes.backend.media.UserBookFactsMedium;
import caltavel.notes.exceptions.AuthenticationException;
import caltavel.notes.exceptions.NetworkException;
import caltavel.notes.exceptions.RemoteValidationException;
import caltavel.notes.repository.Repository;
import caltavel.notes.sync.SyncUserBookFactMapper;
import caltavel.notes.util.SyncException;
import caltavel.notes.util.presenters.AbstractPresenter;
import caltavel.notes.util.presenters.AbstractPresenterView;
import caltavel.util.Assert;

import com.alobarproductions.notes.R;

public class AddUserByBookPresenter extends AbstractPresenter<AddUserByBookPresenter.View> {

    private static final TagJournal journal = new TagJournal(NotesApplication.journal,
            AddUserByBookPresenter.class.getSimpleName());

    private final Repository repository;
    private final RestBackendApi api;

    public AddUserByBookPresenter(Repository repository, RestBackendApi api) {
        super(View.class);
        this.repository = repository;
        this.api = api;
    }

    public interface View extends AbstractPresenterView {

        void showIndeterminateProgress(boolean enabled);

        void setUsernameError(int message);

        void showToast(int message);

        void finishDialog();
    }

    public void confirm(final String _actor, final String username, final String bookUuid) {
        Assert.assigned(_actor);

        Assert.assigned(username);

        Assert.assigned(bookUuid);

        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                view.showIndeterminateProgress(true);

                try {
                    // A token lookup failure is inside the try, so progress is still hidden by
                    // finally.
                    String authToken = repository.readAccountToken(_actor);

                    UserBookFactsMedium entity = api.createBookOwner(authToken, bookUuid, new CreateBookOwnerMedium(username));

                    // Each returned fact is mapped and written on its own; a SyncException on one
                    // is logged and the rest are still written, and success is reported anyway.
                    for (UserBookFactMedium medium : entity.userBooks) {
                        try {
                            repository.writeUserBookFact(SyncUserBookFactMapper.map(medium, 1));
                        } catch (SyncException e) {
                            journal.e(e, "Write UserBookFactMedium failed");
                        }
                    }

                    view.showToast(R.string.toast_user_newly_added_to_book);

                    view.finishDialog();
                } catch (NetworkException ex) {
                    view.showToast(R.string.toast_network_error);
                } catch (AuthenticationException ex) {
                    view.showToast(R.string.toast_actor_unauthorized);
                } catch (final RemoteValidationException ex) {
                    // The error key "$addUser.email" with "not_found" means no account has that
                    // username, and with "conflict" that the user is already in the book; both go
                    // to the username field.
                    if (ex.containsError("$addUser.email", "not_found")) {
                        view.setUsernameError(R.string.toast_account_not_found_by_username);
                    } else if (ex.containsError("$addUser.email", "conflict")) {
                        view.setUsernameError(R.string.toast_user_already_added_to_book);
                    } else {
                        // Any other validation error is rethrown wrapped, after finally hides the
                        // progress bar.
                        throw new UnsupportedOperationException(ex);
                    }
                } finally {
                    view.showIndeterminateProgress(false);
                }
            }
        });
    }
}
