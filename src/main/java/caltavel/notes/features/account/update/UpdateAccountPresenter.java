/*
 * Carries out an account update for one user. setUser loads the account and shows its email as the
 * username. update sends the old password, new username and new password to the REST backend. On
 * success the returned user id and auth token are stored locally, the user becomes the selected
 * one, a sync is requested and the view is closed. Both steps run on the presenter's worker
 * thread, and update uses the account loaded by setUser.
 */
package caltavel.notes.features.account.update;

import caltavel.notes.backend.RestBackendApi;
import caltavel.notes.backend.media.UpdateAccountMedium;
import caltavel.notes.backend.media.UserAuthTokenMedium;
import caltavel.notes.data.Account;
import caltavel.notes.exceptions.NetworkException;
import caltavel.notes.exceptions.RemoteValidationException;
import caltavel.notes.repository.Repository;
import caltavel.notes.sync.SyncAccount;
import caltavel.notes.util.presenters.AbstractPresenter;
import caltavel.notes.util.presenters.AbstractPresenterView;
import caltavel.util.Assert;

import com.alobarproductions.notes.R;

public class UpdateAccountPresenter extends AbstractPresenter<UpdateAccountPresenter.View> {

    /**
     * Carries the form values between view and presenter; setUser fills only newUsername.
     */
    public static class Model {

        public String oldPassword;

        public String newUsername;

        public String newPassword;

    }

    public interface View extends AbstractPresenterView {

        void populate(Model model);

        void finishView();

        void toast(int messageId);

    }


    private final Repository repository;

    private final RestBackendApi backend;

    private Account account;


    public UpdateAccountPresenter(Repository repository, RestBackendApi backend) {
        super(View.class);

        this.repository = repository;
        this.backend = backend;
    }


    public void setUser(final String userUuid) {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                account = repository.readAccount(userUuid);

                Model model = new Model();
                // Only the username is prefilled; both password fields stay null.
                model.newUsername = account.email;
                view.populate(model);
            }
        });
    }


    public void update(final Model model) {
        runOnWorkerThread(new Runnable() {
            @Override public void run() {
                try {
                    updateAccount(account.userUuid, model.oldPassword, model.newUsername, model.newPassword);
                    view.finishView();
                } catch (NetworkException ex) {
                    view.toast(R.string.toast_network_error);
                } catch (RemoteValidationException ex) {
                    if (ex.containsError("oldPassword", "unauthorized")) {
                        view.toast(R.string.toast_account_incorrect_credentials);
                    } else if (ex.containsError("newEmail", "conflict")) {
                        view.toast(R.string.toast_account_unavailable_username);
                    } else {
                        // Any other validation error is rethrown unchecked instead of being shown
                        // as a toast.
                        throw new RuntimeException(ex);
                    }
                }
            }
        });
    }

    private void updateAccount(
            String userUuid,
            String oldPassword,
            String newUsername,
            String newPassword)
            throws NetworkException, RemoteValidationException {

        Assert.assigned(userUuid);
        Assert.assigned(oldPassword);
        Assert.assigned(newUsername);
        Assert.assigned(newPassword);

        // The server is called first, so local data changes only after the update is accepted; if
        // it throws, the repository is left untouched.
        UserAuthTokenMedium userToken =
                backend.updateAccount(userUuid,
                        new UpdateAccountMedium(oldPassword, newUsername, newPassword));

        // The stored account takes the user id from the server's reply, along with the new
        // username and the new auth token.
        repository.writeAccount(userToken.userUuid, newUsername, userToken.authToken, 1);
        repository.updateAppSettingsSelectedUserUuid(userUuid);

        SyncAccount.requestSync();
    }

}
