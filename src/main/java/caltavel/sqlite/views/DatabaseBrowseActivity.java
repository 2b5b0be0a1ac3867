/*
 * Opens the named app database read-only, fills a spinner with names from sqlite_master sorted by
 * name, and replaces the row list on each selection. The database stays open from onCreate to
 * onDestroy, and every query closes its cursor in a finally block.
 */
package caltavel.sqlite.views;

import caltavel.android.sqlite.SQLiteUtil;
import caltavel.sqlite.R;
import caltavel.util.Assert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/** Lists the tables and views of an app database and the rows of the one picked. */
public class DatabaseBrowseActivity extends Activity implements AdapterView.OnItemSelectedListener {

  private static final String EXTRA_DATABASE_NAME = "databaseName";

  private SQLiteDatabase database;
  private ArrayAdapter<String> rowsAdapter;

  /**
   * Creates the intent that browses the named database of the app.
   * @param context context
   * @param databaseName database name, as given to the open helper
   * @return intent
   */
  public static Intent newIntent(Context context, String databaseName) {
    Intent result = new Intent(context, DatabaseBrowseActivity.class);
    result.putExtra(EXTRA_DATABASE_NAME, databaseName);
    return result;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_database_browse);

    String databaseName = Assert.assigned(getIntent().getStringExtra(EXTRA_DATABASE_NAME));
    // getDatabasePath resolves the name inside the app's database directory; OPEN_READONLY keeps
    // browsing from changing any data.
    database = SQLiteDatabase.openDatabase(
        getDatabasePath(databaseName).getPath(), null, SQLiteDatabase.OPEN_READONLY);

    Spinner tableSpinner = Assert.assigned((Spinner) findViewById(R.id.tableSpinner));
    ArrayAdapter<String> tablesAdapter =
        new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, readTableNames());
    tablesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    tableSpinner.setAdapter(tablesAdapter);
    // A non-empty spinner selects its first item, so onItemSelected loads that table's rows
    // without a tap.
    tableSpinner.setOnItemSelectedListener(this);

    ListView resultsList = Assert.assigned((ListView) findViewById(R.id.resultsList));
    // Starts empty; selection events clear and refill it.
    rowsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
    resultsList.setAdapter(rowsAdapter);
  }

  @Override
  protected void onDestroy() {
    // Closed last; every cursor was already closed by readTableNames and readRows.
    database.close();
    super.onDestroy();
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    String tableName = (String) parent.getItemAtPosition(position);
    rowsAdapter.clear();
    // Clear then addAll swaps the whole contents, so each selection reads every row of the table
    // again.
    rowsAdapter.addAll(readRows(tableName));
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
    rowsAdapter.clear();
  }

  private List<String> readTableNames() {
    List<String> result = new ArrayList<>();
    Cursor cursor = database.rawQuery(
        "select name from sqlite_master where type in ('table', 'view') order by name", null);
    try {
      while (cursor.moveToNext()) result.add(cursor.getString(0));
    } finally {
      cursor.close();
    }
    return result;
  }

  /** Reads the rows of the table or view, one line a row, its values joined by " | ". */
  private List<String> readRows(String tableName) {
    List<String> result = new ArrayList<>();
    // The name comes from sqlite_master but is still quoted, so names with spaces or double quotes
    // form a valid identifier.
    Cursor cursor = database.rawQuery("select * from " + SQLiteUtil.enquote(tableName), null);
    try {
      while (cursor.moveToNext()) {
        StringBuilder row = new StringBuilder();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
          // Values get a separator before all but the first, e.g. a row of 1, NULL, 'a' and a
          // 4-byte blob becomes "1 | null | a | blob(4)".
          if (i > 0) row.append(" | ");
          row.append(valueOf(cursor, i));
        }
        result.add(row.toString());
      }
    } finally {
      cursor.close();
    }
    return result;
  }

  private static String valueOf(Cursor cursor, int column) {
    // Integers and floats fall to the default and come back through getString as text.
    switch (cursor.getType(column)) {
      case Cursor.FIELD_TYPE_NULL:
        return "null";
      case Cursor.FIELD_TYPE_BLOB:
        return "blob(" + cursor.getBlob(column).length + ")";
      default:
        return cursor.getString(column);
    }
  }

}
