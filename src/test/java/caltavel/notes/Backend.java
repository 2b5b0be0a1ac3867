package caltavel.notes;

import caltavel.notes.backend.RestBackendApi;
import caltavel.notes.backend.RestBackendFactory;
import caltavel.stubs.NotesBackendServer;

import org.junit.rules.ExternalResource;

/**
 * Starts the stand-in backend on a free loopback port for each test and points the app at it.
 */
public class Backend extends ExternalResource {

    private NotesBackendServer server;
    public RestBackendApi api;

    @Override
    protected void before() throws Exception {
        // Port 0 lets the system choose a free port, so tests never compete for one.
        server = NotesBackendServer.start(0);
        // The app reads the endpoint from this property; after() clears it so later tests never
        // reach a stopped server.
        System.setProperty("notes.backend.endpoint", server.endpoint());
        api = RestBackendFactory.create(server.endpoint());
    }

    @Override
    protected void after() {
        System.clearProperty("notes.backend.endpoint");
        server.stop();
    }

    /** Stops the server: the app's next call fails as the network would. */
    public void stop() {
        server.stop();
    }
}
