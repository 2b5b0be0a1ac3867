/*
 * Drags its content sideways under the finger and, on release, either animates back to zero offset
 * or slides fully off one side and notifies a listener. Interception and touch handling share the
 * tracked pointer id, its starting x and the dragging flag. A horizontal move past the touch slop
 * starts a drag and stops the parent from intercepting. Release hands off to a Scroller-driven
 * animation that re-posts itself each frame until it finishes.
 */
package caltavel.widget;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.Scroller;

/** View that can be dismissed by swiping left or right. */
public class DismissPanel extends FrameLayout {

  /**
   * Horizontal distance in pixels a pointer must travel before a drag starts; read once from
   * ViewConfiguration.
   */
  private float scaledTouchSlop;
  private int trackingPointerId;
  private boolean isBeingDragged = false;
  private float trackingInitialX;
  /**
   * The current settle animation, kept so that a later release can abort it before starting
   * another.
   */
  private Animation animation;
  private OnDismissedListener onDismissedListener;

  public DismissPanel(Context context) {
    super(context);
    init();
  }

  public DismissPanel(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public DismissPanel(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    scaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    final int action = MotionEventCompat.getActionMasked(event);
    switch (action) {
      case MotionEvent.ACTION_DOWN: {
        // Only the gesture's first pointer is tracked; other pointers are ignored because moves
        // look up this id.
        trackingPointerId = event.getPointerId(0);
        trackingInitialX = event.getX(0);

        isBeingDragged = false;
        break;
      }
      case MotionEvent.ACTION_MOVE: {
        final int trackingPointerIndex = event.findPointerIndex(trackingPointerId);
        if (trackingPointerIndex < 0) break; // the tracked pointer is up
        final float deltaX = trackingInitialX - event.getX(trackingPointerIndex);
        if (Math.abs(deltaX) > scaledTouchSlop) {
          isBeingDragged = true;

          // Keep the parent from intercepting the drag
          ViewParent parent = getParent();
          if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
        }
        break;
      }
    }

    // Returning true once dragging steals the rest of the gesture from the children and routes it
    // to onTouchEvent.
    return isBeingDragged;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    final int action = MotionEventCompat.getActionMasked(event);

    switch (action) {
      case MotionEvent.ACTION_DOWN: {
        trackingPointerId = event.getPointerId(0);
        trackingInitialX = event.getX(0);
        isBeingDragged = false;
        break;
      }
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP: {
        endSlide();

        isBeingDragged = false;
        break;
      }
      case MotionEvent.ACTION_MOVE: {
        final int pointerIndex = event.findPointerIndex(trackingPointerId);
        if (pointerIndex < 0) break; // the tracked pointer is up
        final float deltaX = trackingInitialX - event.getX(pointerIndex);
        if (Math.abs(deltaX) > scaledTouchSlop) {
          isBeingDragged = true;

          // Keep the parent from intercepting the drag
          final ViewParent parent = getParent();
          if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
          }
        }

        if (isBeingDragged) {
          // The offset is current x minus start x: starting at 100 and moving to 160 gives 60, and
          // Slide scrolls to -60, which moves the content 60 pixels right.
          final float newOffsetX = event.getX(pointerIndex) - trackingInitialX;
          Slide(newOffsetX);
        }
        break;
      }
    }

    // Always consuming the event keeps later moves and the up arriving here even when no child
    // took the down.
    return true;
  }

  private void Slide(float newOffsetX) {
    scrollTo((int) -newOffsetX, 0);
  }

  private void endSlide() {
    int finalOffset = 0;
    Runnable finishAction = null;

    // getScrollX is the negated finger offset, so a rightward drag gives a negative value.
    final int offset = getScrollX();
    final int width = getWidth();
    // Past half the width the panel dismisses: with width 400 and scroll -250 the target becomes
    // -400, which puts the content fully off to the right. Otherwise the target stays 0 and the
    // panel snaps back.
    if (Math.abs(offset) > width / 2) { // Dismiss
      finalOffset = offset > 0 ? width : -width;
      finishAction = new Runnable() {
        @Override
        public void run() {
          onDismissed();
        }
      };
    }
    if (animation != null) animation.abort();
    // Scroller expects a delta from the current scroll, so it gets finalOffset minus offset, e.g.
    // -400 - (-250) = -150.
    animation = new Animation(this, finalOffset - offset, finishAction);
    animation.run();
  }

  /** Sets the {@link OnDismissedListener} to be notified when the panel has been dismissed. */
  public void setOnDismissedListener(OnDismissedListener onDismissedListener) {
    this.onDismissedListener = onDismissedListener;
  }

  private void onDismissed() {
    if (onDismissedListener != null) onDismissedListener.onDismissed(this);
  }

  private static class Animation implements Runnable {
    protected View view;
    private Scroller scroller;
    private Runnable finishAction;

    public Animation(View view, int deltaX, Runnable finishAction) {
      this.view = view;
      scroller = new Scroller(view.getContext());
      scroller.startScroll(view.getScrollX(), 0, deltaX, 0);
      this.finishAction = finishAction;
    }

    @Override
    public void run() {
      // computeScrollOffset returns false once the scroll is done, but the final position is still
      // applied before finishAction runs, so the listener sees the panel at its end offset.
      boolean scrolled = scroller.computeScrollOffset();
      int scrollX = scroller.getCurrX();
      view.scrollTo(scrollX, 0);
      if (scrolled) {
        ViewCompat.postOnAnimation(view, this);
      } else if (finishAction != null) {
        finishAction.run();
      }
    }

    public void abort() {
      scroller.forceFinished(true);
      // Removing the posted callback keeps the old animation from scrolling the view on the next
      // frame after a new one takes over.
      view.removeCallbacks(this);
    }

  }

  /** Listener notified when {@link DismissPanel} is dismissed. */
  public interface OnDismissedListener {
    /** Called when {@code panel} is dismissed. */
    void onDismissed(DismissPanel panel);
  }

}
