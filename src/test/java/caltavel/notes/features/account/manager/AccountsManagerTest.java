package caltavel.notes.features.account.manager;

import caltavel.notes.Launch;
import caltavel.notes.Settle;
import caltavel.notes.app.MainActivity;
import caltavel.notes.data.DatabaseRepository;
import caltavel.notes.features.account.add.AddAccountFragment;
import caltavel.notes.features.note.list.NotesFragment;
import caltavel.notes.features.profile.edit.EditProfileFragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.alobarproductions.notes.R;

import static org.junit.Assert.assertEquals;

/**
 * The accounts manager, from the drawer's selected account.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsManagerTest {

    /**
     * Set by the test before the helpers are called, because they read the activity's current
     * container and views.
     */
    private MainActivity activity;

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The row of that name in the accounts list (in no set order), else null. */
    private View row(String name) {
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.accountsList);
        // The list is looked up on every call because the shown fragment changes between steps; a
        // missing list yields no row.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.nameText))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsSwitchesEditsAndAdds() {
        Context context = RuntimeEnvironment.getApplication();
        activity = Launch.main();
        DatabaseRepository repository = new DatabaseRepository(context);
        // The first user's uuid, kept so the profile editor can be checked against it later.
        String me = repository.readAppSettings().selectedUserUuid;
        // Bo gets an account, a user, a book, the user-book link and settings naming that book, so
        // switching to Bo lands on bo-book's notes.
        repository.writeAccount("bo-uuid", "bo@example.com", "token", 1);
        repository.writeUser("bo-uuid", "bo-uuid", "Bo");
        repository.writeBook("bo-uuid", "bo-book", "Bo's book");
        repository.addUserBook("bo-uuid", "bo-uuid", "bo-book");
        repository.writeUserSettings("bo-uuid", "bo-book");

        // Each account's name and email, the selected one marked.
        activity.findViewById(R.id.selectedAccountView).performClick();
        // The wait also covers row contents, since the list fills after the fragment appears; Me
        // being the activated row marks the first account as selected.
        Settle.until(() -> shown() instanceof AccountsManagerFragment && row("Bo") != null && row("Me").isActivated());
        // The first account has no email, so its username text is empty.
        assertEquals("", text(row("Me"), R.id.usernameText));
        assertEquals("bo@example.com", text(row("Bo"), R.id.usernameText));
        assertEquals(false, row("Bo").isActivated());

        // Picking one switches the app's user: the drawer and the books follow.
        row("Bo").findViewById(R.id.userItem).performClick();
        TextView drawerName = (TextView) activity.findViewById(R.id.selectedAccountNameText);
        Settle.until(() -> "Bo".equals(drawerName.getText().toString())
                && shown() instanceof NotesFragment && "bo-book".equals(((NotesFragment) shown()).bookUuid));
        // The switch is also stored in the app settings, not only shown in the drawer.
        assertEquals("bo-uuid", repository.readAppSettings().selectedUserUuid);

        // "Add Account" opens AddAccountFragment; back, edit opens EditProfileFragment of that account.
        activity.findViewById(R.id.selectedAccountView).performClick();
        // After the switch, Bo's row is the activated one.
        Settle.until(() -> shown() instanceof AccountsManagerFragment && row("Me") != null && row("Bo").isActivated());
        activity.findViewById(R.id.addAccountButton).performClick();
        Settle.until(() -> shown() instanceof AddAccountFragment);
        // Back returns from AddAccountFragment to the manager, whose list must fill again before
        // its rows can be found.
        activity.onBackPressed();
        Settle.until(() -> shown() instanceof AccountsManagerFragment && row("Me") != null);
        row("Me").findViewById(R.id.editUserButton).performClick();
        Settle.until(() -> shown() instanceof EditProfileFragment);
        // The editor opens for the clicked row's user, which is the first account's uuid read
        // before the switch.
        assertEquals(me, ((EditProfileFragment) shown()).userUuid);
        repository.close();
    }
}
