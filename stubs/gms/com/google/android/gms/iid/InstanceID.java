// Stands in for Google Play services' InstanceID (no registry serves Play services here).
// getToken makes one token per install and keeps it in the SharedPreferences "gms.iid" (key "token"),
// so the token survives restarts of the app; clearing those preferences is a token refresh.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    public static InstanceID getInstance(Context context) { return new InstanceID(context); }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        synchronized (lock) {
            String token = prefs(context).getString(TokenKey, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                prefs(context).edit().putString(TokenKey, token).commit();
            }
            return token;
        }
    }

    //#region implementation

    private static final String PrefsName = "gms.iid";
    private static final String TokenKey = "token";
    private static final Object lock = new Object();

    private final Context context;

    private InstanceID(Context context) { this.context = context; }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PrefsName, Context.MODE_PRIVATE);
    }

    //#endregion implementation
}
