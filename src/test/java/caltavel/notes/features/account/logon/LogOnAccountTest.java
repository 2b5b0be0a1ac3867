package caltavel.notes.features.account.logon;

import caltavel.notes.Backend;
import caltavel.notes.Settle;
import caltavel.notes.app.MainActivity;
import caltavel.notes.backend.media.CreateAccountMedium;
import caltavel.notes.data.DatabaseRepository;

import android.content.Context;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.alobarproductions.notes.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * LogOnAccountActivity from the log-on notification's intent, for a synced account whose
 * token the backend refused (and sync cleared).
 */
@RunWith(RobolectricTestRunner.class)
public class LogOnAccountTest {

    @Rule
    public final Backend backend = new Backend();
    private DatabaseRepository repository;

    @Before
    public void createAccount() throws Exception {
        // The backend knows the password; the device holds the account synced but without a token,
        // as after a refused one.
        backend.api.createAccount(new CreateAccountMedium("me-uuid", "me@example.com", "secret"));
        repository = new DatabaseRepository(RuntimeEnvironment.getApplication());
        repository.writeAccount("me-uuid", "me@example.com", null, 1);
        // The user row is what the account's uuid resolves to on this screen.
        repository.writeUser("me-uuid", "me-uuid", "Me");
    }

    @After
    public void closeRepository() {
        repository.close();
    }

    private LogOnAccountActivity launch(String userUuid) {
        Context context = RuntimeEnvironment.getApplication();
        // Built from the same intent that the log-on notification carries.
        return Robolectric.buildActivity(LogOnAccountActivity.class, MainActivity.newLogOnIntent(context, userUuid)).setup().get();
    }

    /** The log-on screen of me@example.com, once it shows that email. */
    private LogOnAccountActivity launchForMe() {
        LogOnAccountActivity activity = launch("me-uuid");
        TextView email = (TextView) activity.findViewById(R.id.usernameEdit);
        // The email field fills from the stored account after setup returns.
        Settle.until(() -> "me@example.com".equals(email.getText().toString()));
        return activity;
    }

    private static void logOn(LogOnAccountActivity activity, String email, String password) {
        ((TextView) activity.findViewById(R.id.usernameEdit)).setText(email);
        ((TextView) activity.findViewById(R.id.passwordEdit)).setText(password);
        activity.findViewById(R.id.confirmButton).performClick();
    }

    @Test
    public void rightPasswordStoresANewToken() throws Exception {
        LogOnAccountActivity activity = launchForMe();
        logOn(activity, "me@example.com", "secret");
        // A successful log-on finishes the activity.
        Settle.until(activity::isFinishing);
        backend.api.readUserBookFactsByUser(repository.readAccount("me-uuid").token, "me-uuid", 0);  // the backend takes it
    }

    @Test
    public void refusesWrongCredentialsAndClosesForAnUnknownAccount() throws Exception {
        // A second backend account, whose right credentials belong to another user.
        backend.api.createAccount(new CreateAccountMedium("bo-uuid", "bo@example.com", "other"));
        LogOnAccountActivity activity = launchForMe();
        logOn(activity, "me@example.com", "wrong");
        String refused = activity.getString(R.string.toast_account_incorrect_credentials);
        Settle.until(() -> ShadowToast.shownToastCount() == 1 && refused.equals(ShadowToast.getTextOfLatestToast()));
        // Correct credentials for another account are refused with the same message.
        logOn(activity, "bo@example.com", "other");
        // The count reaching 2 shows the second refusal raised its own toast.
        Settle.until(() -> ShadowToast.shownToastCount() == 2 && refused.equals(ShadowToast.getTextOfLatestToast()));
        // After refusals the screen stays open and the stored token stays null.
        assertFalse(activity.isFinishing());
        assertNull(repository.readAccount("me-uuid").token);

        // A uuid with no stored account closes the screen with a not-found toast.
        LogOnAccountActivity unknown = launch("nobody-uuid");
        Settle.until(unknown::isFinishing);
        assertEquals(activity.getString(R.string.toast_account_not_found_by_uuid), ShadowToast.getTextOfLatestToast());
    }
}
