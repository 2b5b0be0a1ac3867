/*
 * Response of readAccountByEmail; it declares no fields, so Gson reads nothing from the body.
 */
package caltavel.notes.backend.media;

public class ReadAccountMedium {

}
