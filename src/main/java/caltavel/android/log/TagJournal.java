/*
 * Wraps a journal with a fixed tag and printf-style helpers, each of which formats the message and
 * picks its own Log level.
 */
package caltavel.android.log;

import caltavel.util.Assert;

import android.util.Log;

public class TagJournal {
    private final Journal writer;
    private final String tag;

    public TagJournal(Journal writer, String tag) {
        this.writer = Assert.assigned(writer);
        this.tag = Assert.assigned(tag);
    }

    /**
     * String.format runs on every call, even when the target journal later drops this level.
     */
    public void wtf(Throwable ex, String format, Object... args) {
        writer.write(Log.ASSERT, tag, String.format(format, args), ex);
    }

    public void e(Throwable ex, String format, Object... args) {
        writer.write(Log.ERROR, tag, String.format(format, args), ex);
    }

    /**
     * Passes a null message, so the entry holds only the stack trace.
     */
    public void w(Throwable ex) {
        writer.write(Log.WARN, tag, null, ex);
    }

    public void w(Throwable ex, String format, Object... args) {
        writer.write(Log.WARN, tag, String.format(format, args), ex);
    }

    public void v(String format, Object... args) {
        writer.write(Log.VERBOSE, tag, String.format(format, args), null);
    }
}
