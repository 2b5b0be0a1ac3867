/*
 * Holds the table layout of the notes database: createTables and dropTables run the DDL, and one
 * static schema object per table gives the column names and table name that statement builders and
 * readers use. The four fact tables keep each version of a record as its own row, made unique by
 * _version together with the record key, which is what the repositories' update-then-insert relies
 * on. Only the DDL methods are package-private, and AppOpenHelper in this package calls them.
 */
package caltavel.notes.database;

import caltavel.android.sqlite.TableSchema;

import android.database.sqlite.SQLiteDatabase;

public class Schema {
    public static AccountSchema Account = new AccountSchema();
    public static AppSettingsSchema AppSettings = new AppSettingsSchema();
    public static BookFactSchema BookFact = new BookFactSchema();
    public static NoteFactSchema NoteFact = new NoteFactSchema();
    public static UserBookFactSchema UserBookFact = new UserBookFactSchema();
    public static UserFactSchema UserFact = new UserFactSchema();
    public static UserSettingsSchema UserSettings = new UserSettingsSchema();

    static void createTables(SQLiteDatabase database) {
        // Account allows one user with several emails but rejects a repeated (userUuid, email)
        // pair; because SQLite treats nulls as distinct, rows with a null email never clash.
        database.execSQL("create table Account (_sync integer not null default 0, email text null, token text null, userUuid text not null , unique(userUuid, email) )");
        // AppSettings has no key, so nothing here prevents several rows; the reader takes the
        // first one.
        database.execSQL("create table AppSettings (selectedUserUuid text not null )");
        database.execSQL("create table BookFact (_action integer not null, _actor text not null, _sync integer not null, _uuid text not null, _version integer not null, name text not null , unique(_version, _uuid) )");
        database.execSQL("create table NoteFact (_action integer not null, _actor text not null, _sync integer not null, _uuid text not null, _version integer not null, bookUuid text not null, text text not null , unique(_version, _uuid) )");
        // UserBookFact has no _uuid: a membership is identified by the user and book pair, and
        // each version of it by adding _version.
        database.execSQL("create table UserBookFact (_action integer not null, _actor text not null, _sync integer not null, _version integer not null, bookUuid text not null, userUuid text not null , unique(_version, userUuid, bookUuid) )");
        database.execSQL("create table UserFact (_action integer not null, _actor text not null, _sync integer not null, _uuid text not null, _version integer not null, name text not null , unique(_version, _uuid) )");
        // unique(userUuid) is what lets insertOrReplace in UserSettingsRepository overwrite a
        // user's single settings row instead of adding another.
        database.execSQL("create table UserSettings (selectedBookUuid text null, userUuid text not null , unique(userUuid) )");
    }

    static void dropTables(SQLiteDatabase database) {
        database.execSQL("drop table if exists Account");
        database.execSQL("drop table if exists AppSettings");
        database.execSQL("drop table if exists BookFact");
        database.execSQL("drop table if exists NoteFact");
        database.execSQL("drop table if exists UserBookFact");
        database.execSQL("drop table if exists UserFact");
        database.execSQL("drop table if exists UserSettings");
    }

    public static class AccountSchema implements TableSchema {
        /**
         * These field values must equal the column names in the DDL above and in the readers'
         * getColumnIndexOrThrow calls; a mismatch surfaces at run time as an SQL error or a
         * missing-column exception.
         */
        public final String _sync = "_sync";
        public final String email = "email";
        public final String token = "token";
        public final String userUuid = "userUuid";

        @Override
        public String tableName() {
            return "Account";
        }
    }
    public static class AppSettingsSchema implements TableSchema {
        public final String selectedUserUuid = "selectedUserUuid";

        @Override
        public String tableName() {
            return "AppSettings";
        }
    }
    public static class BookFactSchema implements TableSchema {
        public final String _action = "_action";
        public final String _actor = "_actor";
        public final String _sync = "_sync";
        public final String _uuid = "_uuid";
        public final String _version = "_version";
        public final String name = "name";

        @Override
        public String tableName() {
            return "BookFact";
        }
    }
    public static class NoteFactSchema implements TableSchema {
        public final String _action = "_action";
        public final String _actor = "_actor";
        public final String _sync = "_sync";
        public final String _uuid = "_uuid";
        public final String _version = "_version";
        public final String bookUuid = "bookUuid";
        public final String text = "text";

        @Override
        public String tableName() {
            return "NoteFact";
        }
    }
    public static class UserBookFactSchema implements TableSchema {
        public final String _action = "_action";
        public final String _actor = "_actor";
        public final String _sync = "_sync";
        public final String _version = "_version";
        public final String bookUuid = "bookUuid";
        public final String userUuid = "userUuid";

        @Override
        public String tableName() {
            return "UserBookFact";
        }
    }
    public static class UserFactSchema implements TableSchema {
        public final String _action = "_action";
        public final String _actor = "_actor";
        public final String _sync = "_sync";
        public final String _uuid = "_uuid";
        public final String _version = "_version";
        public final String name = "name";

        @Override
        public String tableName() {
            return "UserFact";
        }
    }
    public static class UserSettingsSchema implements TableSchema {
        public final String selectedBookUuid = "selectedBookUuid";
        public final String userUuid = "userUuid";

        @Override
        public String tableName() {
            return "UserSettings";
        }
    }
}
