/*
 * Launches the app, presses the drawer's about button, and waits for the about fragment and its
 * title. It then checks the app name and the version text, which is the version name followed by
 * the version code in parentheses.
 */
package caltavel.notes.features.about;

import caltavel.notes.Launch;
import caltavel.notes.Settle;
import caltavel.notes.app.MainActivity;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.alobarproductions.notes.R;

import static org.junit.Assert.assertEquals;

/**
 * The drawer's about button shows the app's name and version.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutShowsNameAndVersion() {
        MainActivity activity = Launch.main();
        activity.findViewById(R.id.aboutButton).performClick();
        Settle.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AboutFragment);
        Settle.until(() -> "Sync Notes".equals(activity.getTitle().toString()));
        assertEquals("Sync Notes", ((TextView) activity.findViewById(R.id.appNameText)).getText().toString());
        assertEquals("0.2.12 (212)", ((TextView) activity.findViewById(R.id.versionText)).getText().toString());
    }
}
