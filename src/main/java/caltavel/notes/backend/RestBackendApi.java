/*
 * Declares the backend's HTTP calls as a Retrofit interface, which RestBackendFactory turns into a
 * working client. Requests and responses are the media classes, converted to and from JSON by
 * Gson. Failures come out as the exceptions RestBackendErrorHandler produces, and each throws
 * clause lists the ones expected for that call. The dev calls read or replace whole fact sets,
 * while the others read and write facts scoped to one user or book, most passing the caller's
 * token in the Authorization header.
 */
package caltavel.notes.backend;

import caltavel.notes.backend.media.BookFactsMedium;
import caltavel.notes.backend.media.CreateAccountMedium;
import caltavel.notes.backend.media.CreateBookOwnerMedium;
import caltavel.notes.backend.media.CreateTokenMedium;
import caltavel.notes.backend.media.NoteFactsMedium;
import caltavel.notes.backend.media.ReadAccountMedium;
import caltavel.notes.backend.media.UpdateAccountMedium;
import caltavel.notes.backend.media.UserAuthTokenMedium;
import caltavel.notes.backend.media.UserBookFactsMedium;
import caltavel.notes.backend.media.UserFactsMedium;
import caltavel.notes.exceptions.AuthenticationException;
import caltavel.notes.exceptions.NetworkException;
import caltavel.notes.exceptions.NotFoundException;
import caltavel.notes.exceptions.RemoteValidationException;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface RestBackendApi {

    /**
     * Dev reads return every fact of one kind in a single medium, with no since parameter and no
     * token.
     */
    @GET("/dev/allUserFacts")
    UserFactsMedium devAllUserFacts() throws NetworkException;

    @GET("/dev/allBookFacts")
    BookFactsMedium devAllBookFacts() throws NetworkException;

    @GET("/dev/allNoteFacts")
    NoteFactsMedium devAllNoteFacts() throws NetworkException;

    @GET("/dev/allUserBookFacts")
    UserBookFactsMedium devAllUserBookFacts() throws NetworkException;

    /**
     * Returns the raw Retrofit Response, so Gson does not convert its body; the same holds for
     * every Response-typed write below.
     */
    @POST("/dev/resetDatabase")
    Response devResetDatabase() throws NetworkException;

    /**
     * Each setup call posts one whole medium as the request body.
     */
    @POST("/dev/setupUserFacts")
    Response devSetupUserFacts(@Body UserFactsMedium userFacts) throws NetworkException;

    @POST("/dev/setupBookFacts")
    Response devSetupBookFacts(@Body BookFactsMedium bookFacts) throws NetworkException;

    @POST("/dev/setupNoteFacts")
    Response devSetupNoteFacts(@Body NoteFactsMedium noteFacts) throws NetworkException;

    @POST("/dev/setupUserBookFacts")
    Response devSetupUserBookFacts(@Body UserBookFactsMedium userBookFacts) throws NetworkException;

    /**
     * A 409 or 422 reply surfaces as RemoteValidationException carrying the server's path and code
     * pairs.
     */
    @POST("/accounts")
    UserAuthTokenMedium createAccount(@Body CreateAccountMedium createAccount) throws NetworkException, RemoteValidationException;

    /**
     * With encode set, Retrofit URL-encodes the email, so a value containing '/' stays one path
     * segment; a 404 reply becomes NotFoundException.
     */
    @GET("/accounts/email/{email}")
    ReadAccountMedium readAccountByEmail(@Path(value = "email", encode = true) String email)
        throws NetworkException, NotFoundException;

    /**
     * The user uuid goes in the path and the changes in the body; rejected input comes back as
     * RemoteValidationException.
     */
    @POST("/accounts/{userUuid}")
    UserAuthTokenMedium updateAccount(
        @Path("userUuid") String userUuid,
        @Body UpdateAccountMedium updateAccount) throws NetworkException, RemoteValidationException;

    /**
     * Exchanges email and password for a token; a 401 reply surfaces as AuthenticationException.
     */
    @POST("/auth/tokens/")
    UserAuthTokenMedium createToken(@Body CreateTokenMedium token) throws NetworkException, AuthenticationException;

    /**
     * Unlike the other reads, this sends no Authorization header; since is sent as a plain numeric
     * query parameter.
     */
    @GET("/users/{userUuid}")
    UserFactsMedium readUserFacts(
        @Path("userUuid") String userUuid,
        @Query("since") long since) throws NetworkException, NotFoundException;

    /**
     * authToken is sent as the whole Authorization header value, so whatever the server expects
     * there must already be in the string.
     */
    @POST("/users/{userUuid}")
    Response writeUserFacts(
        @Header("Authorization") String authToken,
        @Path("userUuid") String userUuid,
        @Body UserFactsMedium userFacts)
            throws NetworkException, NotFoundException, AuthenticationException;

    @GET("/books/{bookUuid}")
    BookFactsMedium readBookFacts(
        @Header("Authorization") String authToken,
        @Path("bookUuid") String bookUuid,
        @Query("since") long since) throws NetworkException, AuthenticationException;

    @POST("/books/{bookUuid}")
    Response writeBookFacts(
        @Header("Authorization") String authToken,
        @Path("bookUuid") String bookUuid,
        @Body BookFactsMedium bookFacts)
            throws NetworkException, AuthenticationException;

    /**
     * Posts a body shaped like {"$addUser": {"email": ...}} and returns user-book facts; a 409 or
     * 422 reply becomes RemoteValidationException.
     */
    @POST("/books/{bookUuid}/users")
    UserBookFactsMedium createBookOwner(
        @Header("Authorization") String authToken,
        @Path("bookUuid") String bookUuid,
        @Body CreateBookOwnerMedium createBookOwner) throws NetworkException, AuthenticationException, RemoteValidationException;

    /**
     * Notes are read and written per book; this interface has no call addressing a single note.
     */
    @GET("/books/{bookUuid}/notes")
    NoteFactsMedium readNoteFactsByBook(
        @Header("Authorization") String authToken,
        @Path("bookUuid") String bookUuid,
        @Query("since") long since) throws NetworkException, AuthenticationException;

    @POST("/books/{bookUuid}/notes")
    Response writeNoteFactsToBook(
        @Header("Authorization") String authToken,
        @Path("bookUuid") String bookUuid,
        @Body NoteFactsMedium noteFacts)
            throws NetworkException, AuthenticationException;

    /**
     * User-book facts can be read from the book side here or from the user side below, but outside
     * dev setup they are written only through writeUserBookFactsToUser.
     */
    @GET("/books/{bookUuid}/users")
    UserBookFactsMedium readUserBookFactsByBook(
        @Header("Authorization") String authToken,
        @Path("bookUuid") String bookUuid,
        @Query("since") long since) throws NetworkException, AuthenticationException;

    @GET("/users/{userUuid}/books")
    UserBookFactsMedium readUserBookFactsByUser(
        @Header("Authorization") String authToken,
        @Path("userUuid") String userUuid,
        @Query("since") long since) throws NetworkException, AuthenticationException;

    @POST("/users/{userUuid}/books")
    Response writeUserBookFactsToUser(
        @Header("Authorization") String authToken,
        @Path("userUuid") String userUuid,
        @Body UserBookFactsMedium userBookFacts)
            throws NetworkException, AuthenticationException;


}
