/*
 * Builds RestBackendApi clients; each call wires a fresh Gson and RestAdapter, with nothing cached
 * between calls.
 */
package caltavel.notes.backend;

import caltavel.android.gson.IsoDateAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public class RestBackendFactory {

    /**
     * Creates the API of the one backend, at the system property "notes.backend.endpoint" or its default address.
     */
    public static RestBackendApi create() {
        return create(System.getProperty("notes.backend.endpoint", "https://api.notes.example/v1/"));
    }

    public static RestBackendApi create(String endpoint) {
        // Date fields go through IsoDateAdapter; every other field uses Gson's default mapping by
        // field name.
        Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new IsoDateAdapter())
            .create();
        // Logging is off, and errors pass through RestBackendErrorHandler, which turns HTTP
        // statuses into the exceptions the API declares.
        RestAdapter adapter = new RestAdapter.Builder()
            .setConverter(new GsonConverter(gson))
            .setLogLevel(RestAdapter.LogLevel.NONE)
            .setErrorHandler(new RestBackendErrorHandler())
            .setEndpoint(endpoint)
            .build();
        return adapter.create(RestBackendApi.class);
    }

}
