// Stands in for Google Play services' GcmPubSub (no registry serves Play services here).
// subscribe/unsubscribe refuse (IOException) a token that is not this install's InstanceID token
// (SharedPreferences "gms.iid", key "token") or a topic that is not /topics/<name>; otherwise they
// record the subscription: the SharedPreferences "gms.gcm" keep, under "topics", the set of topics
// subscribed to, as given (e.g. "/topics/abc").
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class GcmPubSub {

    public static GcmPubSub getInstance(Context context) { return new GcmPubSub(context); }

    public void subscribe(String token, String topic, Bundle extras) throws IOException {
        // Ignores extras and sends nothing; Play services sends the request to its server and
        // blocks.
        update(token, topic, true);
    }

    public void unsubscribe(String token, String topic) throws IOException {
        update(token, topic, false);
    }

    //#region implementation

    private static final Pattern TopicPattern = Pattern.compile("/topics/[a-zA-Z0-9-_.~%]+");
    private static final Object lock = new Object();

    private final Context context;

    private GcmPubSub(Context context) { this.context = context; }

    private void update(String token, String topic, boolean subscribe) throws IOException {
        String current = context.getSharedPreferences("gms.iid", Context.MODE_PRIVATE)
                .getString("token", null);
        if (token == null || !token.equals(current))
            throw new IOException("Invalid token: " + token);
        if (topic == null || !TopicPattern.matcher(topic).matches())
            throw new IOException("Invalid topic name: " + topic);
        synchronized (lock) {
            SharedPreferences prefs = context.getSharedPreferences("gms.gcm", Context.MODE_PRIVATE);
            Set<String> topics = new HashSet<>(prefs.getStringSet("topics", new HashSet<String>()));
            if (subscribe)
                topics.add(topic);
            else
                topics.remove(topic);
            prefs.edit().putStringSet("topics", topics).commit();
        }
    }

    //#endregion implementation
}
