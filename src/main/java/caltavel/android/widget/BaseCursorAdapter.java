package caltavel.android.widget;

import caltavel.util.Assert;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Cursor adapter of one item layout; subclasses bind the views. Unlike the framework's CursorAdapter
 * it needs no "_id" column (the app's views have none): subclasses give their own item ids.
 */
public abstract class BaseCursorAdapter extends BaseAdapter {
    private final Context context;
    private final int layoutResId;

    private Cursor cursor;

    public BaseCursorAdapter(Context context, int layoutResId) {
        this.context = Assert.assigned(context);
        this.layoutResId = layoutResId;
    }

    public Cursor getCursor() {
        return cursor;
    }

    // Sets the new cursor, notifies the change and closes the old cursor.
    public void changeCursor(Cursor newCursor) {
        if (newCursor == cursor)
            return;

        Cursor oldCursor = cursor;
        cursor = newCursor;
        if (cursor != null) {
            notifyDataSetChanged();
        } else {
            notifyDataSetInvalidated();
        }

        if (oldCursor != null)
            oldCursor.close();
    }

    @Override
    public int getCount() {
        return (cursor != null) ? cursor.getCount() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (cursor != null && cursor.moveToPosition(position)) ? cursor : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Assert.check(cursor != null && cursor.moveToPosition(position), "No row at position %d", position);

        View result = (convertView != null) ? convertView : newView(context, cursor, parent);
        bindView(result, context, cursor);
        return result;
    }

    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(layoutResId, parent, false);
    }

    public abstract void bindView(View view, Context context, Cursor cursor);
}
