/*
 * Shows the app name and the installed version in the inflated layout and sets the activity title
 * each time the fragment resumes. The version comes from the package manager's entry for the app's
 * own package.
 */
package caltavel.notes.features.about;

import caltavel.notes.app.MainActivity;
import caltavel.util.Assert;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alobarproductions.notes.R;

import java.util.Locale;

public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_about, container, false);

        TextView appNameText = Assert.assigned((TextView) result.findViewById(R.id.appNameText));
        TextView versionText = Assert.assigned((TextView) result.findViewById(R.id.versionText));

        appNameText.setText(R.string.app_name);
        versionText.setText(getVersion());

        return result;
    }

    /**
     * The title is set on every resume, not only on creation, so it comes back when this fragment
     * returns to the front; the cast requires a MainActivity host.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getContext()).setTitle(R.string.app_name);
    }

    // The version as "name (code)", e.g. "0.2.12 (212)".
    @SuppressWarnings("deprecation")
    private String getVersion() {
        try {
            // Looks up the running app's own package with no flags, so the name is expected to be
            // found.
            PackageInfo info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            // Locale.ENGLISH keeps the digits of versionCode in ASCII whatever the device locale
            // is.
            return String.format(Locale.ENGLISH, "%s (%d)", info.versionName, info.versionCode);
        } catch (PackageManager.NameNotFoundException ex) {
            // Not finding the app's own package is treated as impossible and rethrown as an
            // unchecked error.
            throw new AssertionError(ex);
        }
    }
}
