/*
 * Sends log entries at or above a threshold level to an HTTP endpoint as plain text, one POST per
 * entry. write only filters and queues the entry. Formatting and the network request run later on
 * a shared thread pool, so callers never wait on the network and entries can arrive out of order.
 * Each entry starts with a timestamp, the node id, a level letter and the tag, and its
 * continuation lines are indented by a tab.
 */
package caltavel.android.log;

import caltavel.util.text.Timestamp;

import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpJournal implements Journal {
    private static final Timestamp stamp = new Timestamp();
    /**
     * Shared by all instances; a cached pool starts a thread for each concurrent post and reuses
     * idle threads.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Indexed by level minus Log.VERBOSE, covering VERBOSE through ASSERT.
     */
    private static final char[] LevelChars = {'V', 'D', 'I', 'W', 'E', 'A'};

    private final int enabledLevel;
    private final String uri;
    private final String nodeId;

    public HttpJournal(int enabledLevel, String uri, String nodeId) {
        this.enabledLevel = enabledLevel;
        this.uri = uri;
        this.nodeId = nodeId;
    }

    @Override
    public void write(final int level, final String tag, final String msg, final Throwable ex) {
        if (level >= enabledLevel) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        post(uri, format(nodeId, level, tag, msg, ex));
                    } catch (Throwable rabbit) {
                        rabbit.printStackTrace();
                    }
                }
            });
        }
    }

    private static int post(String url, String text) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain");

            connection.getOutputStream().write(text.getBytes());
            connection.getOutputStream().close();

            int code = connection.getResponseCode();
            // Any status above 299, for example 404, becomes an IOException that run prints; the
            // finally block still releases the connection.
            if (code > 299) {
                String status = connection.getResponseMessage();
                throw new IOException("Unexpected HTTP response: " + code + " " + status);
            }

            return code;
        } finally {
            connection.disconnect();
        }
    }

    private static String format(String nodeId, int level, String tag, String msg, Throwable ex) {
        StringWriter result = new StringWriter(1024);
        PrintWriter writer = new PrintWriter(result);
        writer.print(stamp.get());
        writer.print(' ');
        writer.print(nodeId);
        writer.print(' ');
        writer.print(charFromLevel(level));
        writer.print('/');
        writer.print(tag);
        writer.print(": ");

        if (msg != null) {
            writer.print(msg);
        }
        if (msg != null && ex != null) {
            writer.println();
        }
        if (ex != null) {
            ex.printStackTrace(writer);
        }

        writer.flush();
        // Every newline, including those in the stack trace, is followed by a tab, so only the
        // first line of an entry starts at column zero.
        return result.toString().replace("\n", "\n\t");
    }

    static char charFromLevel(int level) {
        // For example ERROR, which is 6, minus VERBOSE, which is 2, gives index 4, which is 'E'.
        return LevelChars[level - Log.VERBOSE];
    }
}
