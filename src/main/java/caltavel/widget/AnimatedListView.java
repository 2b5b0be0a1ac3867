package caltavel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/** List view that tells a listener when the data of its adapter has changed. */
public class AnimatedListView extends ListView {

  private final AdapterObserver observer = new AdapterObserver();

  private ListAdapter observedAdapter;
  private OnDataChangedListener dataChangedListener;

  public AnimatedListView(Context context) {
    super(context);
  }

  public AnimatedListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AnimatedListView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Registers a callback to be invoked after the data of the adapter has changed.
   * @param listener the callback to be invoked
   */
  public void setDataChangedListener(OnDataChangedListener listener) {
    dataChangedListener = listener;
  }

  /** {@inheritDoc} */
  @Override
  public void setAdapter(ListAdapter adapter) {
    if (observedAdapter != null) observedAdapter.unregisterDataSetObserver(observer);
    observedAdapter = adapter;
    // Registered before the list's own observer: adapters notify the last registered first, so
    // the list has taken the change (and defers scrolling until its next layout) when ours runs.
    if (observedAdapter != null) observedAdapter.registerDataSetObserver(observer);
    super.setAdapter(adapter);
  }

  private class AdapterObserver extends DataSetObserver {
    @Override public void onChanged() {
      super.onChanged();
      if (dataChangedListener != null)
        dataChangedListener.onListDataChanged(AnimatedListView.this);
    }
  }

  /** Callback invoked when the data of the adapter has changed. */
  public interface OnDataChangedListener {
    void onListDataChanged(AnimatedListView listView);
  }

}
