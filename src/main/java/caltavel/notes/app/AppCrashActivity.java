/*
 * Shows the crash screen for an uncaught exception. newIntent packs the stack trace as text into
 * the Intent, and onCreate reads it back and journals it. One button mails a report and the other
 * restarts the app. The report combines build details, the current locale, the Android release and
 * the SDK level with the stack trace. After the report is handed to an email chooser, the submit
 * button reads "Done" and is disabled.
 */
package caltavel.notes.app;

import caltavel.android.content.res.ConfigurationCompat;
import caltavel.util.Assert;
import caltavel.util.ThrowableUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.alobarproductions.notes.R;

import java.util.Locale;

public class AppCrashActivity extends Activity implements View.OnClickListener {
    private String stackTrace;
    private Button submitButton;

    /**
     * The trace is stored as a string extra under the key that onCreate reads, so the Throwable
     * itself never travels in the Intent.
     */
    public static Intent newIntent(Context context, Throwable exception) {
        Intent result = new Intent(context, AppCrashActivity.class);
        result.putExtra("stackTrace", ThrowableUtil.dumpStackTrace(exception));
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_crash);

        // Both buttons share onClick, which dispatches on the view ID.
        Assert.<View>assigned(findViewById(R.id.submitButton)).setOnClickListener(this);
        Assert.<View>assigned(findViewById(R.id.cancelButton)).setOnClickListener(this);

        submitButton = Assert.assigned(findViewById(R.id.submitButton));
        // If the Activity was started without newIntent, this is null, and the trace section of
        // the report then reads null.
        stackTrace = getIntent().getStringExtra("stackTrace");

        if (savedInstanceState == null) {
            //
            // Journal the crash once, not again when the Activity is recreated.
            //
            NotesApplication.journal.write(Log.ASSERT, AppCrashActivity.class.getSimpleName(), stackTrace, null);
        }
    }

    @Override
    public void onClick(View v) {
        // Any other clicked view is rejected with UnsupportedOperationException.
        switch (v.getId()) {
            case R.id.submitButton:
                onSubmitButtonClick();
                break;

            case R.id.cancelButton: {
                //
                // Start a fresh MainActivity.
                //
                Intent intent = new Intent(this, MainActivity.class);
                // NEW_TASK together with CLEAR_TASK clears the existing task before MainActivity
                // starts, so the user does not come back to this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } break;

            default:
                throw new UnsupportedOperationException();
        }
    }

    private void onSubmitButtonClick() {
        StringBuilder message = new StringBuilder();
        message.append("Application ID: ").append("com.alobarproductions.notes").append("\n");
        message.append("Application version name: ").append("0.2.12").append("\n");
        message.append("Application version code: ").append(212).append("\n");
        message.append("Application build: ").append("release").append(" ").append("").append("\n");
        // getLocale may return null, and the builder then appends the text null.
        message.append("Application locale: ").append(getLocale()).append("\n");
        message.append("Android version name: ").append(Build.VERSION.RELEASE).append("\n");
        message.append("Android version code: ").append(Build.VERSION.SDK_INT).append("\n");
        message.append("\n");
        message.append(stackTrace);

        //
        // Let the user pick an email app to send the report with.
        //
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "crash-reports@notes-maker.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Sync Notes Crash Report");
        emailIntent.putExtra(Intent.EXTRA_TEXT, message.toString());
        // The SENDTO Intent with a mailto URI is offered through a chooser titled from resources,
        // so only apps that handle mailto are listed.
        startActivity(Intent.createChooser(emailIntent, getString(R.string.AppCrashActivity_submitButton_send_text)));

        //
        // The report has been handed off; show "Done" and disable the button.
        //
        submitButton.setText(R.string.AppCrashActivity_submitButton_done_text);
        submitButton.setEnabled(false);
    }

    /**
     * Returns the primary locale of the current configuration, or null when the resources or the
     * configuration are unavailable.
     */
    private Locale getLocale() {
        Resources resources = getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            if (configuration != null) {
                return ConfigurationCompat.getPrimaryLocale(configuration);
            }
        }

        return null;
    }
}
