/*
 * Image button whose shorter constructors chain to the three-argument one, passing the theme
 * attribute iconButtonStyle as the default style.
 */
package caltavel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.alobarproductions.notes.R;

/** Image button styled by the theme's {@code iconButtonStyle}. */
public class IconButton extends ImageButton {

  public IconButton(Context context) {
    // Null attributes still pass through so the themed default style applies.
    this(context, null);
  }

  public IconButton(Context context, AttributeSet attrs) {
    this(context, attrs, R.attr.iconButtonStyle);
  }

  public IconButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

}
