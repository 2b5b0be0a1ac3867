/*
 * Writes log entries at or above a threshold level to the Android system log, joining the message
 * and the stack trace into one text.
 */
package caltavel.android.log;

import android.util.Log;

public class LogCatJournal implements Journal {
    private int enabledLevel;

    public LogCatJournal(int enabledLevel) {
        this.enabledLevel = enabledLevel;
    }

    @Override
    public void write(int level, String tag, String message, Throwable ex) {
        if (level >= enabledLevel) {
            Log.println(priorityFromLevel(level), tag, format(message, ex));
        }
    }

    /**
     * Levels are already Android Log priorities, so they pass through unchanged.
     */
    static int priorityFromLevel(int level) {
        return level;
    }

    static String format(String msg, Throwable ex) {
        StringBuilder result = new StringBuilder(1024);
        if (msg != null) {
            result.append(msg);
        }
        // A newline separates the message from the stack trace only when both are present; with
        // neither, the text is empty.
        if (msg != null && ex != null) {
            result.append("\n");
        }
        if (ex != null) {
            result.append(Log.getStackTraceString(ex));
        }
        return result.toString();
    }
}
