package caltavel.android.sqlite;

public class SQLiteUtil {

    // A double-quoted SQLite identifier, inner quotes doubled.
    public static String enquote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
}
