/*
 * Lays out one child view per adapter item inline, without recycling, and marks as activated the
 * item whose id equals the selected id. A new adapter, a new selection, or any adapter change or
 * invalidation rebuilds all children through onChanged. In the layout editor it shows three
 * placeholder rows instead.
 */
package caltavel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.Locale;

/** Displays a shortlist of items from an adapter. */
public class ShortlistView extends LinearLayout {

  private AdapterObserver observer = new AdapterObserver();

  private ListAdapter adapter;
  /**
   * Defaults to 0, so an item with id 0 is activated until another id is set.
   */
  private long selectedItemId;

  public ShortlistView(Context context) {
    super(context);
    init();
  }

  public ShortlistView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public ShortlistView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    if (isInEditMode()) addEditModeItems();
  }

  private void addEditModeItems() {
    LayoutInflater inflater = LayoutInflater.from(getContext());
    for (int i = 0; i < 3; i++) {
      View view = inflater.inflate(android.R.layout.simple_list_item_1, this, false);
      TextView text = (TextView) view.findViewById(android.R.id.text1);
      text.setText(String.format(Locale.ENGLISH, "Item %d", i));
      addView(view);
    }
  }

  /**
   * Sets the data behind this shortlist view.
   * @param adapter adapter
   */
  public void setAdapter(ListAdapter adapter) {
    // Unregistering from the old adapter first stops its later changes from rebuilding this view.
    if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
    this.adapter = adapter;
    // The rebuild runs before registering, so a null adapter simply clears the children.
    onChanged();
    if (this.adapter != null) this.adapter.registerDataSetObserver(observer);
  }

  /**
   * Sets the selected item using item ID.
   * @param id ID of the item to select
   */
  public void setSelectedItemId(long id) {
    selectedItemId = id;
    onChanged();
  }

  /**
   * Gets item ID of the currently selected item.
   * @return item ID
   */
  public long getSelectedItemId() {
    return selectedItemId;
  }

  /** Handles data set changes. */
  protected void onChanged() {
    removeAllViews();
    if (adapter != null) {
      int count = adapter.getCount();
      for (int i = 0; i < count; i++) {
        // convertView is always null, so every rebuild asks the adapter for new views.
        View view = adapter.getView(i, null, this);
        long id = adapter.getItemId(i);
        // Item views can style their activated state to show the selection.
        view.setActivated(id == selectedItemId);
        addView(view);
      }
    }
  }

  /**
   * Sends both data changes and invalidation to the same full rebuild.
   */
  private class AdapterObserver extends DataSetObserver {
    @Override public void onChanged() {
      super.onChanged();
      ShortlistView.this.onChanged();
    }
    @Override public void onInvalidated() {
      super.onInvalidated();
      ShortlistView.this.onChanged();
    }
  }

}
