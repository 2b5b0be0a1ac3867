/*
 * Records topic subscription requests locally and later replays them against GCM pub/sub.
 * subscribe only checks the name and marks the topic as pending in GcmDatabase; nothing reaches
 * GCM until sync runs. sync checks Play Services, fetches the instance token, then sends each
 * pending subscribe and unsubscribe. It writes the new state only when the request succeeds, so
 * failed topics stay pending for the next sync. Callers pass a Logger that receives all
 * diagnostics.
 */
package caltavel.notes.gcm;

import caltavel.notes.gcm.db.GcmDatabase;
import caltavel.util.Assert;

import android.content.Context;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.util.regex.Pattern;

public class GcmTopics {

    public static void subscribe(Context context, String topic) {
        Assert.assigned(topic);
        // The name must be one or more characters from the topic pattern, the same pattern
        // GcmDatabase enforces, so an empty string or "a b" is rejected here before any database
        // work.
        Assert.check(TopicPattern.matcher(topic).matches(), "Invalid topic name: %s", topic);

        GcmDatabase db = new GcmDatabase(context);
        try {
            db.subscribe(topic);
        } finally {
            db.close();
        }
    }

    public static void sync(Context context, Logger log) {
        log.v("sync()");
        if (!PlayServices.isAvailable(context)) {
            log.w("Google Play Services not available; skipping GCM sync.", null);
            return;
        }
        // A null token means the token request failed and was already logged; sync then sends
        // nothing and every pending topic keeps its state.
        String token = getGcmToken(context, log);
        if (null != token) {
            sync(context, token, log);
        }
    }

    //#region implementation

    private static final Pattern TopicPattern = Pattern.compile("[a-zA-Z0-9-_.~%]+");

    private static void sync(Context context, String token, Logger log) {
        GcmPubSub gcm = GcmPubSub.getInstance(context);
        GcmDatabase db = new GcmDatabase(context);
        try {
            log.v("Sending subscribe requests to GCM");
            for (String topic: db.readSubscribingTopics()) {
                log.v("Sending subscribe for: %s", topic);
                // The database stores bare names, and the "/topics/" prefix is added only for the
                // GCM call, e.g. "news" is sent as "/topics/news".
                if (sendSubscribe(gcm, token, "/topics/"+topic, log))
                    db.setSubscribed(topic);
            }
            for (String topic: db.readUnsubscribingTopics()) {
                log.v("Sending unsubscribe for: %s", topic);
                if (sendUnsubscribe(gcm, token, "/topics/"+topic, log))
                    db.setUnsubscribed(topic);
            }
        } finally {
            db.close();
        }
    }

    /**
     * Requests a token for the sender ID from resources with the "GCM" scope and returns null
     * instead of throwing when an IOException occurs.
     */
    private static String getGcmToken(Context context, Logger log) {
        String token = null;
        try {
            InstanceID instanceId = InstanceID.getInstance(context);
            token = instanceId.getToken(
                    context.getString(R.string.gcm_defaultSenderId), "GCM", null);
        } catch (IOException e) {
            log.w("Get GCM token failed", e);
        }
        return token;
    }

    /**
     * Catching every Throwable keeps one failing topic from stopping the loop; false leaves that
     * topic in the subscribing state for a later retry.
     */
    private static boolean sendSubscribe(GcmPubSub gcm, String token, String topic, Logger log) {
        boolean succeeded = true;
        try {
            gcm.subscribe(token, topic, null);
            log.v(String.format("GCM subscribed '%s'", topic));
        } catch (Throwable e) {
            log.e(String.format("GCM subscribe '%s' failed", topic), e);
            succeeded = false;
        }
        return succeeded;
    }

    /**
     * Same contract as sendSubscribe: any error is logged and false leaves the topic in the
     * unsubscribing state.
     */
    private static boolean sendUnsubscribe(GcmPubSub gcm, String token, String topic, Logger log) {
        boolean succeeded = true;
        try {
            gcm.unsubscribe(token, topic);
        } catch (Throwable e) {
            log.e(String.format("GCM unsubscribe '%s' failed", topic), e);
            succeeded = false;
        }
        return succeeded;
    }

    //#endregion implementation

    //#region abstract components

    public interface Logger {
        void v(String format, Object... args);
        /**
         * w and e take a finished message plus an error that may be null, as in the Play Services
         * warning; only v formats arguments.
         */
        void w(String msg, Throwable error);
        void e(String msg, Throwable error);
    }

    //#endregion abstract components
}
