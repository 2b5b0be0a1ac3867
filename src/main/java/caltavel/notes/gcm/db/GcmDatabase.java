/*
 * Keeps per-topic subscription state in a SQLite table of topic names and integer statuses,
 * serving as the pending-work queue for GcmTopics. A missing row means not subscribed; stored rows
 * are subscribing, subscribed or unsubscribing. subscribe and resetTopicStatuses move topics into
 * pending states, the read methods list pending topics, and setSubscribed/setUnsubscribed record
 * results confirmed by GCM. Each instance owns its open helper, so callers must close it when
 * finished, as every caller here does in a finally block.
 */
package caltavel.notes.gcm.db;

import caltavel.util.Assert;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class GcmDatabase {

    public GcmDatabase(Context context) {
        // The helper keeps the application context, not the caller's context.
        helper = new Helper(context.getApplicationContext());
    }

    public void close() { helper.close(); }

    public void subscribe(String topic) {
        Assert.assigned(topic);
        Assert.check(TopicPattern.matcher(topic).matches());
        SQLiteDatabase db = helper.getWritableDatabase();
        // The read and the following write share one transaction, so the status change happens as
        // a single step.
        db.beginTransaction();
        try {
            // Subscribed or unsubscribing topics go straight to subscribed with no new GCM
            // request, e.g. status 3 becomes 2; status 0 or 1 becomes 1. A stored value outside 0
            // to 3 matches no case, so nothing is written.
            switch(readTopicStatus(topic)) {
            case kNotSubscribed:
            case kSubscribing:
                writeTopicStatus(topic, kSubscribing);
                break;
            case kSubscribed:
            case kUnsubscribing:
                writeTopicStatus(topic, kSubscribed);
                break;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void setSubscribed(String topic) {
        Assert.assigned(topic);
        Assert.check(TopicPattern.matcher(topic).matches());
        // Runs without a transaction; writeTopicStatus does its own update-then-insert.
        writeTopicStatus(topic, kSubscribed);
    }

    public void setUnsubscribed(String topic) {
        Assert.assigned(topic);
        Assert.check(TopicPattern.matcher(topic).matches());
        // Not subscribed is stored by deleting the row, not by writing 0.
        writeTopicStatus(topic, kNotSubscribed);
    }

    //#region implementation

    final SQLiteOpenHelper helper;

    /**
     * Returns the stored status, or kNotSubscribed when no row exists; Topic is unique, so at most
     * one row can match.
     */
    int readTopicStatus(String topic) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.query("Topics", new String[] { "_sync" },
                    "Topic = ?", new String[] { topic },
                    null, null, null);
        try {
            if (c.moveToNext())
                return c.getInt(0);
        } finally {
            c.close();
        }
        return kNotSubscribed;
    }

    void writeTopicStatus(String topic, int _sync) {
        SQLiteDatabase db = helper.getWritableDatabase();
        switch (_sync) {
        case kNotSubscribed:
            db.delete("Topics", "Topic = ?", new String[] { topic });
            break;
        case kSubscribing:
        case kSubscribed:
        case kUnsubscribing: {
            // Update an existing row; insert one when no row matched.
            ContentValues values = new ContentValues();
            values.put("_sync", _sync);
            // Zero affected rows means the topic has no row yet, so it is inserted; e.g. a first
            // subscribe of "news" inserts ("news", 1).
            int rowsAffected = db.updateWithOnConflict("Topics", values,
                    "Topic = ?", new String[] { topic }, SQLiteDatabase.CONFLICT_IGNORE);
            if (rowsAffected == 0) {
                values.put("Topic", topic);
                db.insertWithOnConflict("Topics", null, values, SQLiteDatabase.CONFLICT_ABORT);
            }
            break;
        }
        default:
            // Any status outside 0 to 3 is treated as a programming error.
            throw new AssertionError();
        }
    }

    /**
     * Order matters. Subscribed rows first become subscribing, then every row not subscribing is
     * deleted, which drops pending unsubscribes and keeps earlier pending subscribes. E.g. {a:1,
     * b:2, c:3} becomes {a:1, b:1}.
     */
    public void resetTopicStatuses() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Mark subscribed topics for subscribing again and drop all others.
            ContentValues values = new ContentValues();
            values.put("_sync", kSubscribing);
            db.update("Topics", values,
                    "_sync = ?", new String[] { Integer.toString(kSubscribed) });
            db.delete("Topics", "_sync != ?", new String[] { Integer.toString(kSubscribing) });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Lists topics with status kSubscribing; the result is an empty list when there are none.
     */
    public List<String> readSubscribingTopics() {
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select Topic from Topics where _sync = ?",
                                        new String[]{ Integer.toString(kSubscribing) } );
        try {
            int topicColumnIndex = cursor.getColumnIndexOrThrow("Topic");
            List<String> topics = new ArrayList<>();
            while (cursor.moveToNext())
                topics.add(cursor.getString(topicColumnIndex));
            return topics;
        } finally {
            cursor.close();
        }
    }

    /**
     * Lists topics with status kUnsubscribing, for GcmTopics to send as unsubscribe requests.
     */
    public List<String> readUnsubscribingTopics() {
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select Topic from Topics where _sync = ?",
                                        new String[]{ Integer.toString(kUnsubscribing) } );
        try {
            int topicColumnIndex = cursor.getColumnIndexOrThrow("Topic");
            List<String> topics = new ArrayList<>();
            while (cursor.moveToNext())
                topics.add(cursor.getString(topicColumnIndex));
            return topics;
        } finally {
            cursor.close();
        }
    }


    /**
     * Same pattern as in GcmTopics, checked again on every public write.
     */
    private static final Pattern TopicPattern = Pattern.compile("[a-zA-Z0-9-_.~%]+");

    /**
     * Values of the _sync column; 0 is never stored, since a missing row stands for it.
     */
    private static final int kNotSubscribed      = 0;
    private static final int kSubscribing        = 1;
    private static final int kSubscribed         = 2;
    private static final int kUnsubscribing      = 3;


    private static class Helper extends SQLiteOpenHelper {

        public Helper(Context context) {
            // Database version 1; any other version reaches onUpgrade, which throws.
            super(context, "gcm.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The unique constraint keeps at most one status row per topic.
            db.execSQL("create table Topics ( " +
                        "Topic text not null unique, " +
                        "_sync integer not null )");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            throw new AssertionError("Unexpected database upgrade");
        }
    }

    //#endregion implementation
}
