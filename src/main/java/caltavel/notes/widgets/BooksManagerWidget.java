/*
 * Frame layout that inflates a books list and an add button from its own layout, exposes the
 * list's adapter and selection to its owner, and forwards add-button taps to an optional Callbacks
 * listener. The child views are looked up only in onFinishInflate, so setAdapter and
 * setSelectedItemId need that lookup to have run first.
 */
package caltavel.notes.widgets;

import caltavel.widget.ShortlistView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.alobarproductions.notes.R;

public class BooksManagerWidget extends FrameLayout {
    private ShortlistView booksList;
    private Callbacks listener;

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case android.R.id.button1:
                    onAddBookButtonClicked();
                    break;
                default:
                    // Only the add button is wired to this listener, so any other id means it was
                    // attached to an unexpected view.
                    throw new UnsupportedOperationException();
            }
        }
    };

    public BooksManagerWidget(Context context) {
        this(context, null);
    }

    public BooksManagerWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BooksManagerWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attaching to this layout makes the inflated views children of the widget itself.
        LayoutInflater.from(context).inflate(R.layout.widget_books_manager, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        booksList = (ShortlistView) findViewById(android.R.id.list);
        findViewById(android.R.id.button1).setOnClickListener(clickListener);
    }

    private void onAddBookButtonClicked() {
        // With no listener set, taps on the add button are ignored.
        if (listener != null) {
            listener.onAddBook();
        }
    }

    public void setAdapter(ListAdapter adapter) {
        booksList.setAdapter(adapter);
    }

    public void setSelectedItemId(long id) {
        booksList.setSelectedItemId(id);
    }

    public void setCallbacksListener(Callbacks listener) {
        this.listener = listener;
    }

    public static interface Callbacks {
        void onAddBook();
    }
}
