/*
 * Stores users as versioned UserFact rows and reads them back. writeUser checks the User view and,
 * if no current row matches both uuid and name, stamps a new fact with the current time and hands
 * it to writeUserFact. writeUserFact updates the row with the same _version and _uuid, or else
 * inserts one. The sync readers split facts by their _sync value: all rows with 0, or the newest
 * row with 1.
 */
package caltavel.notes.data;

import caltavel.android.sqlite.SQLiteInsertStatement;
import caltavel.android.sqlite.SQLiteQueryStatement;
import caltavel.android.sqlite.SQLiteUpdateStatement;
import caltavel.notes.database.Schema;
import caltavel.notes.database.UserFactReader;
import caltavel.util.Assert;

import android.database.sqlite.SQLiteDatabase;

class UserRepository {

    /**
     * Takes the highest _version for the uuid whatever its _action, so it can return a row that
     * the User view hides.
     */
    public static UserFact readUser(SQLiteDatabase database, String userUuid) {
        return UserFactReader.readFirstOrDefault(
            new SQLiteQueryStatement(database, Schema.UserFact)
                .where
                .equal(Schema.UserFact._uuid, userUuid)
                .order
                .desc(Schema.UserFact._version).limit(1)
                .execute());
    }

    public static boolean writeUser(SQLiteDatabase database, String actorUuid, String userUuid, String name) {
        Assert.assigned(actorUuid);
        Assert.assigned(userUuid);
        Assert.assigned(name);

        // Reads the User view, so only users whose newest fact has _action 0 can match, and both
        // the uuid and the exact name must agree.
        UserFact user = UserFactReader.readFirstOrDefault(new SQLiteQueryStatement(database, "User")
            .where.equal(Schema.UserFact._uuid, userUuid)
            .where.equal(Schema.UserFact.name, name)
            .execute());

        // Example: with "Ann" current for this uuid, writing "Ann" returns false and stores
        // nothing, while writing "Bo" adds a fact that becomes current unless an existing fact for
        // the uuid has a later _version.
        if (user == null) {
            UserFact newUser = new UserFact.Builder()
                ._actor(actorUuid)
                ._action(0)
                ._version(System.currentTimeMillis())
                ._uuid(userUuid)
                .name(name)
                ._sync(0)
                .build();

            UserRepository.writeUserFact(database, newUser);
            return true;
        } else {
            return false;
        }
    }

    public static long readLatestSyncedVersionByUser(SQLiteDatabase database, String userUuid) {
        UserFact user = UserFactReader.readFirstOrDefault(
            new SQLiteQueryStatement(database, Schema.UserFact)
                .where
                .equal(Schema.UserFact._uuid, userUuid)
                .where
                .equal(Schema.UserFact._sync, 1L)
                .order
                .desc(Schema.UserFact._version).limit(1)
                .execute());

        // 0 means that no fact for this user has _sync 1.
        return user != null ? user._version : 0;
    }

    public static UserFact[] readUnsyncedUserFactsByUser(SQLiteDatabase database, String userUuid) {
        return UserFactReader.readAll(
            new SQLiteQueryStatement(database, Schema.UserFact)
                .where
                .equal(Schema.UserFact._uuid, userUuid)
                .where
                .equal(Schema.UserFact._sync, 0L)
                .execute());
    }

    public static boolean writeUserFact(SQLiteDatabase database, UserFact user) {
        Assert.assigned(user);
        Assert.assigned(user._actor);
        Assert.assigned(user._version);
        Assert.assigned(user._uuid);
        Assert.assigned(user.name);

        // The || short-circuits, so the insert runs only when no row with this _version and _uuid
        // was updated; if both fail, the assertion trips.
        Assert.check(updateUserFact(database, user) || createUserFact(database, user));

        return true;
    }

    private static boolean createUserFact(SQLiteDatabase database, UserFact user) {
        long rowId = new SQLiteInsertStatement(database, Schema.UserFact)
            .values
            .put(Schema.UserFact._actor, user._actor)
            .values
            .put(Schema.UserFact._action, user._action)
            .values
            .put(Schema.UserFact._uuid, user._uuid)
            .values
            .put(Schema.UserFact._version, user._version)
            .values
            .put(Schema.UserFact.name, user.name)
            .values
            .put(Schema.UserFact._sync, user._sync)
            .execute();

        return rowId != -1L;
    }

    private static boolean updateUserFact(SQLiteDatabase database, UserFact user) {
        // Keyed on the (_version, _uuid) pair that the table declares unique, so at most one row
        // changes; only actor, action, name and sync are rewritten.
        int affectedRowCount = new SQLiteUpdateStatement(database, Schema.UserFact)
            .where
            .equal(Schema.UserFact._version, user._version)
            .where
            .equal(Schema.UserFact._uuid, user._uuid)
            .values
            .put(Schema.UserFact._actor, user._actor)
            .values
            .put(Schema.UserFact._action, user._action)
            .values
            .put(Schema.UserFact.name, user.name)
            .values
            .put(Schema.UserFact._sync, user._sync)
            .execute();

        return affectedRowCount > 0;
    }

}
