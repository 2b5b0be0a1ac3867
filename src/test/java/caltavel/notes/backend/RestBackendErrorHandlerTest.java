/*
 * Builds HTTP error responses in memory and runs them through RestBackendErrorHandler to check
 * which exception the presenters receive for each status. It also passes network errors and
 * unexpected Retrofit errors through the handler and checks what comes back.
 */
package caltavel.notes.backend;

import caltavel.notes.exceptions.AuthenticationException;
import caltavel.notes.exceptions.NetworkException;
import caltavel.notes.exceptions.NotFoundException;
import caltavel.notes.exceptions.RemoteValidationException;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Collections;

import org.junit.Test;

import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedString;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The mapping of the backend's answers to the exceptions that the presenters catch.
 */
public class RestBackendErrorHandlerTest {

    private static final String URL = "http://127.0.0.1/v1/accounts";

    private static Throwable handle(int status, String body) {
        // The body is a TypedString, so the handler can read it back with the Gson converter
        // passed along in the error.
        Response response = new Response(URL, status, "", Collections.<Header>emptyList(), new TypedString(body));
        return new RestBackendErrorHandler().handleError(
                RetrofitError.httpError(URL, response, new GsonConverter(new Gson()), null));
    }

    private static void assertValidation(String path, String code, Throwable handled) {
        assertTrue(handled instanceof RemoteValidationException);
        assertTrue(((RemoteValidationException) handled).containsError(path, code));
    }

    @Test
    public void mapsEachStatusAndNetworkFailures() {
        assertTrue(handle(401, "{}") instanceof AuthenticationException);
        assertTrue(handle(404, "{}") instanceof NotFoundException);
        // For a 409 or 422, the validation list in the body is parsed into path and code pairs
        // that containsError can look up.
        assertValidation("email", "conflict", handle(409, "{\"validation\":[{\"path\":\"email\",\"code\":\"conflict\"}]}"));
        // A body may list several errors, and the check finds the oldPassword entry even though
        // the userUuid one comes first.
        assertValidation("oldPassword", "unauthorized", handle(422, "{\"validation\":[{\"path\":\"userUuid\",\"code\":\"conflict\"},"
                + "{\"path\":\"oldPassword\",\"code\":\"unauthorized\"}]}"));
        assertTrue(handle(502, "") instanceof NetworkException);
        Throwable other = handle(500, "{\"error\":\"boom\"}");
        // Any other status becomes an UnsupportedOperationException whose message includes the
        // body's error text.
        assertTrue(other instanceof UnsupportedOperationException && other.getMessage().contains("boom"));

        IOException refused = new IOException("Connection refused");
        Throwable network = new RestBackendErrorHandler().handleError(RetrofitError.networkError(URL, refused));
        assertTrue(network instanceof NetworkException);
        // The IOException lies two levels down: the NetworkException wraps the RetrofitError,
        // which holds it as its cause.
        assertSame(refused, network.getCause().getCause());
        RetrofitError unexpected = RetrofitError.unexpectedError(URL, new IllegalStateException());
        // Errors of the unexpected kind are returned as the very same object.
        assertSame(unexpected, new RestBackendErrorHandler().handleError(unexpected));
    }
}
