// Stands in for Google Play services' ConnectionResult (no registry serves Play services here):
// only the result code the app checks.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;

}
