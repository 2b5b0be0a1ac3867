/*
 * Signs an existing local account back in against the backend. setAccount loads the stored account
 * and, if it exists, its user record, then fills the view's username or closes the view when the
 * uuid is unknown. logOn then exchanges the typed credentials for a token, checks that the token
 * belongs to the same account, stores it, selects the user and requests a sync. logOn reads the
 * account field that setAccount fills, so setAccount must finish first.
 */
package caltavel.notes.features.account.logon;

import caltavel.notes.backend.RestBackendApi;
import caltavel.notes.backend.media.CreateTokenMedium;
import caltavel.notes.backend.media.UserAuthTokenMedium;
import caltavel.notes.data.Account;
import caltavel.notes.data.UserFact;
import caltavel.notes.exceptions.AuthenticationException;
import caltavel.notes.exceptions.NetworkException;
import caltavel.notes.repository.Repository;
import caltavel.notes.sync.SyncAccount;
import caltavel.notes.util.presenters.AbstractPresenter;
import caltavel.notes.util.presenters.AbstractPresenterView;
import caltavel.util.Assert;

import com.alobarproductions.notes.R;

public class LogOnAccountPresenter extends AbstractPresenter<LogOnAccountPresenter.View> {

    private final Repository repository;
    private final RestBackendApi api;
    /**
     * Both fields are filled by the setAccount task, and only account is read later, by logOn.
     */
    private Account account;
    private UserFact user;

    public static class Model {
        public String name;
        public String username;
        public String password;
    }

    public interface View extends AbstractPresenterView {
        void finishView();
        void populate(Model account);
        void toast(int message);
    }

    public LogOnAccountPresenter(Repository repository, RestBackendApi api) {
        super(View.class);
        this.repository = repository;
        this.api = api;
    }

    public void setAccount(final String userUuid) {
        Assert.assigned(userUuid);
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                account = repository.readAccount(userUuid);
                if (account != null) {
                    user = repository.readUser(userUuid);

                    Model model = new Model();
                    // A missing user record leaves the name null instead of failing.
                    model.name = user != null ? user.name : null;
                    model.username = account.email;

                    view.populate(model);
                } else {
                    // For an unknown uuid the user is told, and the view closes instead of showing
                    // an empty form.
                    view.toast(R.string.toast_account_not_found_by_uuid);
                    view.finishView();
                }
            }
        });
    }

    public void logOn(final Model model) {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                try {
                    logOnAccount(account.userUuid, model.username, model.password);
                    view.finishView();
                } catch (NetworkException ex) {
                    view.toast(R.string.toast_network_error);
                } catch (AuthenticationException ex) {
                    // This also covers the uuid mismatch raised in logOnAccount, so a mismatch
                    // shows the same incorrect-credentials message.
                    view.toast(R.string.toast_account_incorrect_credentials);
                }
            }
        });
    }

    private void logOnAccount(String userUuid, String username, String password)
            throws NetworkException, AuthenticationException
    {
        Assert.assigned(userUuid);
        Assert.assigned(username);
        Assert.assigned(password);

        CreateTokenMedium medium = new CreateTokenMedium(username, password);
        UserAuthTokenMedium authToken = api.createToken(medium);

        // Credentials that are valid for another account are refused. If the screen was opened for
        // uuid A and the token belongs to B, "Wrong account" is thrown and nothing is written.
        if (!userUuid.equals(authToken.userUuid)) {
            throw new AuthenticationException("Wrong account");
        }

        repository.writeAccount(userUuid, username, authToken.authToken, 1);
        repository.updateAppSettingsSelectedUserUuid(userUuid);
        SyncAccount.requestSync();
    }

}
