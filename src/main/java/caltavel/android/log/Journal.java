/*
 * Sink for log entries; the implementations in this package accept a null message or a null
 * throwable.
 */
package caltavel.android.log;

public interface Journal {
    void write(int level, String tag, String msg, Throwable ex);
}
