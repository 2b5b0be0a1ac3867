package caltavel.notes.features.account.manager;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.alobarproductions.notes.R;

import static org.junit.Assert.assertEquals;

/**
 * Job 7, accounts manager: from the drawer's selected account.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsManagerTest {

    private MainActivity activity;

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private View row(int index) {
        return ((ViewGroup) activity.findViewById(R.id.accountsList)).getChildAt(index);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsSwitchesEditsAndAdds() {
        Context context = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(MainActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
        Settle.until(() -> shown() instanceof NotesFragment);
        DatabaseRepository repository = new DatabaseRepository(context);
        String me = repository.readAppSettings().selectedUserUuid;
        repository.writeAccount("bo-uuid", "bo@example.com", "token", 1);
        repository.writeUser("bo-uuid", "bo-uuid", "Bo");
        repository.writeBook("bo-uuid", "bo-book", "Bo's book");
        repository.addUserBook("bo-uuid", "bo-uuid", "bo-book");
        repository.writeUserSettings("bo-uuid", "bo-book");

        // Each account's name and email, the selected one marked.
        activity.findViewById(R.id.selectedAccountView).performClick();
        Settle.until(() -> shown() instanceof AccountsManagerFragment && row(1) != null && row(0).isActivated());
        assertEquals("Me", text(row(0), R.id.nameText));
        assertEquals("", text(row(0), R.id.usernameText));
        assertEquals("Bo", text(row(1), R.id.nameText));
        assertEquals("bo@example.com", text(row(1), R.id.usernameText));
        assertEquals(false, row(1).isActivated());

        // Picking one switches the app's user: the drawer and the books follow.
        row(1).findViewById(R.id.userItem).performClick();
        TextView drawerName = (TextView) activity.findViewById(R.id.selectedAccountNameText);
        Settle.until(() -> "Bo".equals(drawerName.getText().toString())
                && shown() instanceof NotesFragment && "bo-book".equals(((NotesFragment) shown()).bookUuid));
        assertEquals("bo-uuid", repository.readAppSettings().selectedUserUuid);

        // "Add Account" opens AddAccountFragment; back, edit opens EditProfileFragment of that account.
        activity.findViewById(R.id.selectedAccountView).performClick();
        Settle.until(() -> shown() instanceof AccountsManagerFragment && row(1) != null && row(1).isActivated());
        activity.findViewById(R.id.addAccountButton).performClick();
        Settle.until(() -> shown() instanceof AddAccountFragment);
        activity.onBackPressed();
        Settle.until(() -> shown() instanceof AccountsManagerFragment && row(0) != null);
        row(0).findViewById(R.id.editUserButton).performClick();
        Settle.until(() -> shown() instanceof EditProfileFragment);
        assertEquals(me, ((EditProfileFragment) shown()).userUuid);
        repository.close();
    }
}
