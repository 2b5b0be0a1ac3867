package caltavel.notes;

import android.content.Context;
import android.os.Looper;
import android.view.accessibility.AccessibilityManager;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Lets the app's background tasks and the main looper run until a condition holds.
 */
public final class Settle {

    public static void until(Callable<Boolean> condition) {
        // Ten seconds before the condition counts as failed.
        long deadline = System.currentTimeMillis() + 10000L;
        try {
            while (true) {
                // Runs the posted main-looper work first, so the condition sees its effects.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > deadline) {
                    // fail() throws an AssertionError, which is not an Exception, so the catch
                    // below lets it through unwrapped.
                    fail("condition not met in time");
                }
                Thread.sleep(10L);
            }
        }
        catch (Exception ex) {
            // Wraps exceptions thrown by the condition or an interrupted sleep.
            throw new AssertionError(ex);
        }
    }

    /** Runs the looper and background tasks for a short while, for checks that something did not happen. */
    public static void briefly() {
        // A fixed 300 ms with nothing to stop early, so late work still gets its chance to run.
        long end = System.currentTimeMillis() + 300L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10L);
            }
            catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
        }
    }

    /**
     * The design library keeps a Snackbar that waits for the shown one only weakly, so a collection may drop it while the
     * shown one animates out; with accessibility on there is no animation, and the next one shows in the same looper turn.
     */
    public static void snackbarsWithoutAnimation() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabled(true);
    }
}
