package caltavel.notes.app;

import caltavel.android.util.UrlSafeBase64;
import caltavel.notes.data.AppSettings;
import caltavel.notes.data.DatabaseRepository;
import caltavel.notes.data.UserFact;
import caltavel.notes.database.AppOpenHelper;
import caltavel.notes.repository.Repository;
import caltavel.util.Assert;

import android.content.Context;
import android.os.AsyncTask;

import com.alobarproductions.notes.R;

/**
 * Runs off the UI thread and ensures the app settings name a user that exists, seeding one when
 * they do not.
 */
public class AppInitializationTask extends AsyncTask<Void, Void, Void> {
    private final Context context;

    public AppInitializationTask(Context context) {
        // Holds the application context so a pending task does not keep an Activity alive.
        this.context = Assert.assigned(context).getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... params) {
        //
        // If the application is the debug build, rebuild the database if needed.
        //
        AppOpenHelper appOpenHelper = new AppOpenHelper(context);
        appOpenHelper.rebuildIfNeededAndDebugBuild();

        DatabaseRepository repository = new DatabaseRepository(context);
        try {
            // All seeding happens in one transaction; if any step throws, commit is skipped and
            // the repository is still closed.
            repository.beginTransaction();

            //
            // Without app settings the app has not been seeded yet: seed a new user and a new book and update the settings.
            //
            AppSettings appSettings = repository.readAppSettings();
            if (appSettings == null) {
                UserFact user = createNewUserWithSeedData(repository);

                appSettings = new AppSettings.Builder()
                        .selectedUserUuid(user._uuid)
                        .build();

                repository.updateAppSettingsSelectedUserUuid(appSettings.selectedUserUuid);
            }

            //
            // The selected User may not be found in the database. If this happens, create a new one.
            //
            UserFact selectedUser = repository.readUser(appSettings.selectedUserUuid);
            if (selectedUser == null) {
                UserFact user = createNewUserWithSeedData(repository);
                repository.updateAppSettingsSelectedUserUuid(user._uuid);
            }

            repository.commit();
        }
        finally {
            repository.close();
        }

        return null;
    }

    /**
     * The same random UUID serves as account and user ID; the user gets one new book, which also
     * becomes the selected book.
     */
    private UserFact createNewUserWithSeedData(Repository repository) {
        //
        // Create an account, a user and a book.
        //
        String userUuid = UrlSafeBase64.randomUUID();
        String bookUuid = UrlSafeBase64.randomUUID();

        repository.writeAccount(userUuid, null, null, 0);
        repository.writeUser(userUuid, userUuid, context.getString(R.string.User_name_default));
        repository.writeBook(userUuid, bookUuid, context.getString(R.string.book_default_name));
        repository.addUserBook(userUuid, userUuid, bookUuid);
        repository.writeUserSettings(userUuid, bookUuid);

        // Read back so the caller gets the stored record with its _uuid.
        return repository.readUser(userUuid);
    }
}
