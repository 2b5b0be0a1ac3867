/*
 * Turns cursor rows into Account objects. setCursor resolves the four column positions once and
 * has to run before any read; the instance reads then advance that same cursor. The static helpers
 * set up a fresh reader, read, and close the cursor in every case, so callers give up the cursor
 * they pass in.
 */
package caltavel.notes.database;

import caltavel.notes.data.Account;

import android.database.Cursor;

public class AccountReader {
    private Cursor cursor;
    private int userUuidColumnIndex;
    private int emailColumnIndex;
    private int tokenColumnIndex;
    private int _syncColumnIndex;

    public void setCursor(Cursor value) {
        this.cursor = value;
        // getColumnIndexOrThrow fails here, before any row is read, if the query lacks one of
        // these columns.
        this.userUuidColumnIndex = value.getColumnIndexOrThrow("userUuid");
        this.emailColumnIndex = value.getColumnIndexOrThrow("email");
        this.tokenColumnIndex = value.getColumnIndexOrThrow("token");
        this._syncColumnIndex = value.getColumnIndexOrThrow("_sync");
    }

    private void onReadRow(Cursor cursor, Account row) {
        row.userUuid = cursor.getString(this.userUuidColumnIndex);
        row.email = cursor.getString(this.emailColumnIndex);
        row.token = cursor.getString(this.tokenColumnIndex);
        row._sync = cursor.getInt(this._syncColumnIndex);
    }

    public Account readFirstOrDefault() {
        // Reads from the cursor's current position onward, so repeated calls return successive
        // rows and then null once the rows run out.
        if (this.cursor.moveToNext()) {
            Account row = new Account();
            this.onReadRow(this.cursor, row);
            return row;
        } else {
            return null;
        }
    }

    public Account[] readAll() {
        // The array is sized by getCount and the loop moves once per slot, so it expects a cursor
        // that has not been advanced yet; an empty result gives an empty array.
        final Account[] result = new Account[this.cursor.getCount()];

        for (int i = 0; i < result.length; i++) {
            Account row = new Account();
            this.cursor.moveToNext();
            this.onReadRow(this.cursor, row);
            result[i] = row;
        }

        return result;
    }

    public static Account readFirstOrDefault(Cursor cursor) {
        AccountReader reader = new AccountReader();
        try {
            reader.setCursor(cursor);
            return reader.readFirstOrDefault();
        } finally {
            cursor.close();
        }
    }

    public static Account[] readAll(Cursor cursor) {
        AccountReader reader = new AccountReader();
        try {
            reader.setCursor(cursor);
            return reader.readAll();
        } finally {
            cursor.close();
        }
    }
}
