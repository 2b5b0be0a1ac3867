/*
 * Checks GcmDatabase's topic-state rules on Robolectric's application context. Before each test,
 * open leaves one topic in each of the three stored states. Each test then drives subscribe,
 * setSubscribed, setUnsubscribed or resetTopicStatuses and reads the results back through
 * readTopicStatus and the subscribing and unsubscribing lists. close releases the database after
 * each test.
 */
package caltavel.notes.gcm.db;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;

/**
 * gcm.db's topic states: 0 not subscribed (no row), 1 subscribing, 2 subscribed, 3 unsubscribing.
 */
@RunWith(RobolectricTestRunner.class)
public class GcmDatabaseTest {

    GcmDatabase db;

    @Before
    public void open() {
        db = new GcmDatabase(RuntimeEnvironment.getApplication());
        db.subscribe("subscribing");
        db.setSubscribed("subscribed");
        // The unsubscribing state is written as a raw 3 because this sequence of calls sets it
        // directly, without going through a subscribe/unsubscribe sequence.
        db.writeTopicStatus("unsubscribing", 3);
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void subscribeMarksNewTopicsSubscribingAndKeepsOrRestoresSubscribedOnes() {
        // Subscribing again to each topic is expected to keep "subscribed" at 2 and to bring
        // "unsubscribing" straight back to 2, not to 1.
        for (String topic : new String[] { "new", "subscribing", "subscribed", "unsubscribing" }) {
            db.subscribe(topic);
        }
        // Sets are compared because the order of readSubscribingTopics is not part of the rule
        // being checked.
        assertEquals(new HashSet<>(Arrays.asList("new", "subscribing")), new HashSet<>(db.readSubscribingTopics()));
        assertEquals(2, db.readTopicStatus("subscribed"));
        assertEquals(2, db.readTopicStatus("unsubscribing"));
        assertEquals(Collections.emptyList(), db.readUnsubscribingTopics());

        db.setUnsubscribed("subscribed");
        db.setSubscribed("new");
        // After setUnsubscribed the row is gone, which readTopicStatus reports as 0.
        assertEquals(0, db.readTopicStatus("subscribed"));
        assertEquals(2, db.readTopicStatus("new"));
    }

    @Test
    public void tokenRefreshMarksSubscribedTopicsSubscribingAgainAndDropsUnsubscribing() {
        assertEquals(Collections.singletonList("unsubscribing"), db.readUnsubscribingTopics());
        // Per the assertions that follow, a token refresh turns state 2 back into 1 and drops
        // every state-3 row, so "unsubscribing" reads 0.
        db.resetTopicStatuses();
        assertEquals(new HashSet<>(Arrays.asList("subscribing", "subscribed")), new HashSet<>(db.readSubscribingTopics()));
        assertEquals(0, db.readTopicStatus("unsubscribing"));
    }
}
