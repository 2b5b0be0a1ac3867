package caltavel.notes.features.account.add;

import caltavel.notes.Backend;
import caltavel.notes.Launch;
import caltavel.notes.Settle;
import caltavel.notes.app.MainActivity;
import caltavel.notes.backend.media.CreateAccountMedium;
import caltavel.notes.data.Account;
import caltavel.notes.data.DatabaseRepository;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.alobarproductions.notes.R;

import static org.junit.Assert.assertEquals;

/**
 * Sign up and log on: drawer → accounts manager → "Add Account", then a tab of AddAccountFragment.
 */
@RunWith(RobolectricTestRunner.class)
public class AddAccountTest {

    @Rule
    public final Backend backend = new Backend();
    private MainActivity activity;
    private DatabaseRepository repository;

    @Before
    public void openAddAccount() throws Exception {
        // Set before the activity starts, so successive snackbars in one test each show; see
        // Settle.
        Settle.snackbarsWithoutAnimation();
        Context context = RuntimeEnvironment.getApplication();
        activity = Launch.main();
        repository = new DatabaseRepository(context);
        activity.findViewById(R.id.selectedAccountView).performClick();
        // The add button exists only once the accounts manager shows.
        Settle.until(() -> activity.findViewById(R.id.addAccountButton) != null);
        activity.findViewById(R.id.addAccountButton).performClick();
        Settle.until(() -> activity.findViewById(R.id.tabLayout) != null);
    }

    @After
    public void closeRepository() {
        repository.close();
    }

    /** Selects the tab and gives its page. */
    private View tab(int position, int titleId) {
        TabLayout.Tab tab = ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(position);
        assertEquals(activity.getString(titleId), tab.getText().toString());
        tab.select();
        // The tag a FragmentPagerAdapter gives its page: the view pager id and the position.
        String tag = "android:switcher:" + R.id.viewPager + ":" + position;
        // The pages live in the child fragment manager of the fragment that fills the container.
        FragmentManager pages = activity.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager();
        // The page is added only after the tab switches.
        Settle.until(() -> pages.findFragmentByTag(tag) != null);
        return pages.findFragmentByTag(tag).getView();
    }

    private static void submit(View page, String... texts) {
        // Three texts fill name, email and password for sign up; two fill email and password for
        // log on.
        int[] edits = texts.length == 3
                ? new int[] { R.id.nameEdit, R.id.usernameEdit, R.id.passwordEdit } : new int[] { R.id.usernameEdit, R.id.passwordEdit };
        for (int i = 0; i < texts.length; i++) {
            ((TextView) page.findViewById(edits[i])).setText(texts[i]);
        }
        page.findViewById(R.id.confirmButton).performClick();
    }

    private void settleOnSnackbar(int textId) {
        Settle.until(() -> {
            TextView text = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
            return text != null && activity.getString(textId).equals(text.getText().toString());
        });
    }

    /** Name, email and password of a new account: the backend creates it; it is stored, selected and shown. */
    @Test
    public void signUpStoresAndSelectsTheNewAccount() throws Exception {
        submit(tab(0, R.string.AccountAddFragment_signUp_title), "Ann", "ann@example.com", "secret");
        TextView name = (TextView) activity.findViewById(R.id.selectedAccountNameText);
        TextView email = (TextView) activity.findViewById(R.id.selectedAccountUsernameText);
        // Waits until the drawer shows the new account and the add screen has closed.
        Settle.until(() -> "Ann".equals(name.getText().toString()) && "ann@example.com".equals(email.getText().toString())
                && !(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AddAccountFragment));
        Account account = repository.readAccountByEmail("ann@example.com");
        // 1 in _sync marks the account as synced.
        assertEquals(1, account._sync);
        assertEquals("Ann", repository.readUser(account.userUuid).name);
        // The new account becomes the selected one.
        assertEquals(account.userUuid, repository.readAppSettings().selectedUserUuid);
        backend.api.readUserBookFactsByUser(account.token, account.userUuid, 0);  // the backend takes the stored token
    }

    @Test
    public void signUpRefusesEmptyFieldsAndTakenEmailsAndTellsOfNetworkFailure() throws Exception {
        View page = tab(0, R.string.AccountAddFragment_signUp_title);
        // Empty fields are refused on the device, and each input shows the required error.
        submit(page, "", "", "");
        for (int input : new int[] { R.id.nameTextInput, R.id.usernameInput, R.id.passwordInput }) {
            assertEquals(activity.getString(R.string.field_required), ((TextInputLayout) page.findViewById(input)).getError().toString());
        }
        // Bob exists only on the device, yet sign-up with his email is still refused as existing.
        repository.writeAccount("bob-uuid", "bob@example.com", null, 0);
        submit(page, "Bob", "bob@example.com", "secret");
        settleOnSnackbar(R.string.toast_account_existing_account);

        // Carl exists only on the backend, so the backend refuses his email as taken.
        backend.api.createAccount(new CreateAccountMedium("carl-uuid", "carl@example.com", "other"));
        submit(page, "Carl", "carl@example.com", "secret");
        settleOnSnackbar(R.string.toast_account_unavailable_username);

        // With the server stopped, the next call fails as the network would.
        backend.stop();
        submit(page, "Dan", "dan@example.com", "secret");
        settleOnSnackbar(R.string.toast_network_error);
        // Two accounts remain, the seeded default and bob; none of the refused sign-ups was
        // stored.
        assertEquals(2, repository.listAccount().length);
    }

    /** Email and password of an account on the backend: its token is stored with it and it is selected. */
    @Test
    public void logOnStoresTheTokenAndSelectsTheAccount() throws Exception {
        // Bob exists only on the backend before logging on.
        backend.api.createAccount(new CreateAccountMedium("bob-uuid", "bob@example.com", "secret"));
        submit(tab(1, R.string.AccountAddFragment_logOn_title), "bob@example.com", "secret");
        // The account is stored asynchronously after the backend answers.
        Settle.until(() -> repository.readAccount("bob-uuid") != null);
        Account account = repository.readAccount("bob-uuid");
        assertEquals("bob@example.com", account.email);
        assertEquals(1, account._sync);
        // The backend accepts the stored token; a refused one would fail this call.
        backend.api.readUserBookFactsByUser(account.token, "bob-uuid", 0);
        Settle.until(() -> "bob-uuid".equals(repository.readAppSettings().selectedUserUuid)
                && "bob@example.com".equals(((TextView) activity.findViewById(R.id.selectedAccountUsernameText)).getText().toString()));
    }

    @Test
    public void logOnRefusesAWrongPasswordAndAnAccountOnThisDevice() throws Exception {
        backend.api.createAccount(new CreateAccountMedium("bob-uuid", "bob@example.com", "secret"));
        View page = tab(1, R.string.AccountAddFragment_logOn_title);
        // A wrong password is refused by the backend.
        submit(page, "bob@example.com", "wrong");
        settleOnSnackbar(R.string.toast_account_incorrect_credentials);

        // Now bob is also on the device, so even the right password is refused.
        repository.writeAccount("bob-uuid", "bob@example.com", null, 0);
        submit(page, "bob@example.com", "secret");
        settleOnSnackbar(R.string.toast_account_existing_account);
        // The device account keeps its null token; log-on never overwrote it.
        assertEquals(null, repository.readAccount("bob-uuid").token);
    }
}
