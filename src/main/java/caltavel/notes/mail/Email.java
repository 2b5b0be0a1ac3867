package caltavel.notes.mail;

/**
 * Mutable holder for an email's subject and body text, filled in by BookShareEmail.
 */
public class Email {
    public String body;
    public String subject;
}
