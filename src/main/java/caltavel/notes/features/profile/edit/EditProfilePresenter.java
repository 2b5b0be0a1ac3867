/*
 * Keeps the profile's UserFact and runs every repository call inside runOnWorkerThread, reporting
 * back through the View interface. setUser has to finish first, since onEditAccount,
 * onDeleteAccount and update all read the user field it assigns. Deleting removes the account and,
 * if it was the selected user in app settings, selects the first remaining account before toasting
 * and finishing the screen. update writes the new name and then requests a sync.
 */
package caltavel.notes.features.profile.edit;

import caltavel.notes.data.Account;
import caltavel.notes.data.AppSettings;
import caltavel.notes.data.UserFact;
import caltavel.notes.repository.Repository;
import caltavel.notes.sync.SyncAccount;
import caltavel.notes.util.presenters.AbstractPresenter;
import caltavel.notes.util.presenters.AbstractPresenterView;
import caltavel.util.Assert;

import android.app.Activity;

import com.alobarproductions.notes.R;

public class EditProfilePresenter extends AbstractPresenter<EditProfilePresenter.View> {

    /**
     * Carries editable profile fields between presenter and view in both directions; only the name
     * for now.
     */
    public static class Model {
        public String name;
    }

    public interface View extends AbstractPresenterView {

        void populate(Model model);

        void finishWithResult(int result);

        void showCreateAccount(String userUuid);

        void showUpdateAccount(String userUuid);

        void toast(int message);
    }
    
    /**
     * Assigned by setUser's worker code and null until then.
     */
    private UserFact user;
    private final Repository repository;

    public EditProfilePresenter(Repository repository) {
        super(View.class);
        this.repository = repository;
    }

    public void setUser(final String userUuid) {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                user = repository.readUser(userUuid);

                Model model = new Model();
                model.name = user.name;
                view.populate(model);
            }
        });
    }

    public void onEditAccount() {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                Account account = repository.readAccount(user._uuid);
                // An account whose _sync is 0 opens the create-account screen; any other value
                // opens the update screen.
                if (account._sync == 0) {
                    view.showCreateAccount(user._uuid);
                } else {
                    view.showUpdateAccount(user._uuid);
                }
            }
        });
    }

    public void onDeleteAccount() {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                // Repeats the fragment's guard on the worker thread and fails if only one account
                // is left.
                Assert.check(repository.listAccount().length > 1, "Should not delete last account");

                repository.removeAccount(user._uuid);

                AppSettings settings = repository.readAppSettings();
                // If the removed user was selected, accounts[0] of the remaining list becomes
                // selected; otherwise settings stay as they were.
                if (user._uuid.equals(settings.selectedUserUuid)) {
                    Account[] accounts = repository.listAccount();

                    Account account = accounts[0];
                    repository.updateAppSettingsSelectedUserUuid(account.userUuid);
                }

                view.toast(R.string.EditProfile_toast_profile_removed);
                // The fragment's finishWithResult ignores this value and just closes the screen.
                view.finishWithResult(Activity.RESULT_CANCELED);
            }
        });
    }

    public void update(final Model model) {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                repository.writeUser(user._uuid, user._uuid, model.name);
                SyncAccount.requestSync();
            }
        });
    }
}
