/*
 * Translates Retrofit failures into the app's exception types, which Retrofit then throws from the
 * RestBackendApi call. handleError chooses by failure kind. HTTP errors go on to
 * createHttpException, which chooses by status code, and conflict or unprocessable replies are
 * parsed into field-level errors by createRemoteValidationException.
 */
package caltavel.notes.backend;

import caltavel.notes.backend.media.ValidationError;
import caltavel.notes.exceptions.AuthenticationException;
import caltavel.notes.exceptions.NetworkException;
import caltavel.notes.exceptions.NotFoundException;
import caltavel.notes.exceptions.RemoteValidationException;
import caltavel.util.streams.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.mime.TypedInput;

public class RestBackendErrorHandler implements ErrorHandler {

    @Override
    public Throwable handleError(RetrofitError cause) {
        Throwable result;
        switch (cause.getKind()) {
            case HTTP: result = createHttpException(cause); break;
            case NETWORK: result = new NetworkException(cause); break;
            // Conversion and unexpected failures are returned unchanged as the original
            // RetrofitError.
            default: result = cause;
        }
        return result;
    }

    private Throwable createHttpException(RetrofitError cause) {
        Throwable result;
        // Only HTTP-kind errors reach this method, and Retrofit attaches the response to those, so
        // getResponse is present here.
        int status = cause.getResponse().getStatus();
        if(status == HttpURLConnection.HTTP_UNAUTHORIZED) {
            result = new AuthenticationException(cause);
        } else if (status == HttpURLConnection.HTTP_NOT_FOUND) {
            result = new NotFoundException(cause);
        } else if (status == HttpURLConnection.HTTP_CONFLICT) {
            result = createRemoteValidationException(cause);
        } else if (status == 422) {  // unprocessable entity: semantic validation errors
            result = createRemoteValidationException(cause);
        } else if (status == HttpURLConnection.HTTP_BAD_GATEWAY) {
            // A 502 is reported as a network failure, so callers handle it the same way as lost
            // connectivity.
            result = new NetworkException(cause);
        } else {
            // Any other status becomes UnsupportedOperationException, whose message joins the
            // Retrofit message and the body text; if reading the body throws IOException, only the
            // Retrofit message and newline remain.
            StringBuilder message = new StringBuilder();
            message.append(cause.getMessage()).append("\n");
            try {
                InputStream body = null;
                TypedInput responseBody = cause.getResponse().getBody();
                if (responseBody != null) {
                    body = responseBody.in();
                }
                String responseText = StreamUtil.drainAsUtf8(body);
                message.append(responseText);
            } catch (IOException e) { /* ignore */ }
            result = new UnsupportedOperationException("Unsupported http response; " + message.toString(), cause);
        }
        return result;
    }

    private Throwable createRemoteValidationException(final RetrofitError cause) {
        ValidationError response = (ValidationError) cause.getBodyAs(ValidationError.class);
        // A null parse result or a null validation list gives a zero-length array; a body listing
        // two entries yields two errors in the same order.
        int count = (response != null && response.validation != null) ? response.validation.size() : 0;
        RemoteValidationException.Error[] errors = new RemoteValidationException.Error[count];
        // The loop is bounded by errors.length, so response and its list are dereferenced only
        // when count is positive, which means both are non-null.
        for (int i = 0; i < errors.length; i++) {
            ValidationError.Error src = response.validation.get(i);
            errors[i] = new RemoteValidationException.Error(src.path, src.code);
        }
        return new RemoteValidationException(errors);
    }

}
