/*
 * Checks the push path against the sync setup. A message handed to GcmService asks Android for
 * exactly one sync. SyncTest.sync then subscribes one topic for the profile's user and one for its
 * first book. topics reads the state of each topic from gcm.db, and subscribed reads the set that
 * the gms.gcm preferences hold. Clearing the gms.iid and gms.gcm preferences and running
 * InstanceIDService puts both topics back into state 1, and the next sync subscribes them again.
 */
package caltavel.notes.gcm;

import caltavel.notes.Launch;
import caltavel.notes.data.DatabaseRepository;
import caltavel.notes.sync.SyncAccount;
import caltavel.notes.sync.SyncTest;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;

/**
 * A push through GcmService, the topics a sync subscribes, a token refresh through InstanceIDService.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** Topic to state, as gcm.db keeps them (1 subscribing, 2 subscribed). */
    static Map<String, Integer> topics(Context context) {
        Map<String, Integer> result = new HashMap<>();
        // Opens gcm.db directly by path. The cursor and the database are both closed before the
        // map is returned.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("gcm.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        Cursor cursor = db.rawQuery("select Topic, _sync from Topics", null);
        while (cursor.moveToNext()) {
            result.put(cursor.getString(0), cursor.getInt(1));
        }
        cursor.close();
        db.close();
        return result;
    }

    static Set<String> subscribed(Context context) {
        // Gives an empty set when nothing has been subscribed.
        return context.getSharedPreferences("gms.gcm", Context.MODE_PRIVATE).getStringSet("topics", Collections.<String>emptySet());
    }

    @Test
    public void pushRequestsSyncAndSyncSubscribesTopicsAgainAfterTokenRefresh() throws Exception {
        Context context = Launch.main().getApplicationContext();
        int requests = ShadowContentResolver.getStatus(SyncAccount.get(), SyncTest.AUTHORITY).syncRequests;
        // A RECEIVE intent whose "from" is a topic, as a push would carry. startCommand passes
        // flags 0 and start id 1.
        Robolectric.buildService(GcmService.class, new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "/topics/user.x")).create().startCommand(0, 1);
        assertEquals(requests + 1, ShadowContentResolver.getStatus(SyncAccount.get(), SyncTest.AUTHORITY).syncRequests);

        DatabaseRepository repository = new DatabaseRepository(context);
        // Topic names are built from the first account's uuid with a "user." prefix, and from its
        // first book's uuid with a "book." prefix.
        String user = "user." + repository.listAccount()[0].userUuid;
        String book = "book." + repository.readUserBooksByUser(repository.listAccount()[0].userUuid)[0].bookUuid;
        repository.close();
        Map<String, Integer> expected = new HashMap<>();
        expected.put(user, 2);
        expected.put(book, 2);
        Set<String> gcm = new HashSet<>();
        // The subscribed set holds the same names under a "/topics/" prefix.
        Collections.addAll(gcm, "/topics/" + user, "/topics/" + book);

        SyncTest.sync();
        assertEquals(expected, topics(context));
        assertEquals(gcm, subscribed(context));

        // a new token: Play services forget the old one and its subscriptions
        context.getSharedPreferences("gms.iid", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("gms.gcm", Context.MODE_PRIVATE).edit().clear().commit();
        Robolectric.buildService(InstanceIDService.class, new Intent("com.google.android.gms.iid.InstanceID"))
                .create().startCommand(0, 1);
        // The token refresh alone puts both topics back into state 1 before any sync.
        expected.put(user, 1);
        expected.put(book, 1);
        assertEquals(expected, topics(context));

        // The next sync subscribes both topics again, and they return to state 2.
        SyncTest.sync();
        assertEquals(gcm, subscribed(context));
        expected.put(user, 2);
        expected.put(book, 2);
        assertEquals(expected, topics(context));
    }
}
