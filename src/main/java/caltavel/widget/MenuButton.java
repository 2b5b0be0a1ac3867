/*
 * Icon button that, when clicked, builds a popup row of icon buttons from a menu resource and
 * shows it as a drop-down below itself. Each row button carries its MenuItem as its tag. One
 * shared click listener dismisses the popup and passes that item to the registered callback. The
 * popup is rebuilt on every click, so a menu resource set later takes effect at the next click.
 */
package caltavel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

import com.alobarproductions.notes.R;

/**
 * Menu button that displays the menu as inline popup view when clicked.
 */
public class MenuButton extends IconButton {

  private MenuItem.OnMenuItemClickListener onMenuItemClickListener;

  private int menuResId;

  private PopupWindow popup;

  /**
   * Shared by every row button; it reads the item back from the view tag, so each row button must
   * have its MenuItem set as its tag.
   */
  private final OnClickListener menuItemClickListener = new OnClickListener() {
    @Override public void onClick(View v) {
      if (popup != null) {
        popup.dismiss();
        popup = null;
      }
      MenuItem item = (MenuItem) v.getTag();
      if (onMenuItemClickListener != null)
        onMenuItemClickListener.onMenuItemClick(item);
    }
  };

  public MenuButton(Context context) {
    this(context, null);
  }

  public MenuButton(Context context, AttributeSet attrs) {
    // Falls back to the iconButtonStyle theme attribute for default styling.
    this(context, attrs, R.attr.iconButtonStyle);
  }

  public MenuButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    setClickable(true);

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MenuButton);
    try {
      // 0 means no menu resource; inflateMenu then returns an empty menu and the popup row has no
      // buttons.
      menuResId = a.getResourceId(R.styleable.MenuButton_menu, 0);
    } finally {
      a.recycle();
    }

    popup = newPopup();
  }

  /**
   * Sets the XML menu resource to show as contents of this button.
   * @param resId {@code R.menu} resource ID
   */
  public void setMenuResId(int resId) {
    menuResId = resId;
  }

  /**
   * Registers a callback to be invoked when an item in this menu has been clicked.
   * @param onMenuItemClickListener the callback to be invoked
   */
  public void setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener onMenuItemClickListener) {
    this.onMenuItemClickListener = onMenuItemClickListener;
  }

  private Drawable getDrawable(int resId) {
    return ResourcesCompat.getDrawable(getContext().getResources(), resId, getContext().getTheme());
  }

  private Menu inflateMenu() {
    // PopupMenu serves only to inflate the menu resource; it is never shown and has no anchor
    // view.
    PopupMenu menu = new PopupMenu(getContext(), null);
    if (menuResId != 0) menu.inflate(menuResId);
    return menu.getMenu();
  }

  /**
   * Returns the theme's resolved colorBackground data, or 0 (transparent) when the theme does not
   * define the attribute.
   */
  private int getColorBackground() {
    TypedValue value = new TypedValue();
    return getContext().getTheme().resolveAttribute(
        android.R.attr.colorBackground, value, true)
            ? value.data : 0;
  }

  private PopupWindow newPopup() {
    LinearLayout layout = new LinearLayout(getContext());
    layout.setLayoutParams(new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT));
    layout.setBackgroundColor(getColorBackground());
    Menu menu = inflateMenu();
    for (int i = 0; i < menu.size(); i++) {
      MenuItem item = menu.getItem(i);
      IconButton button = new IconButton(getContext());
      button.setImageDrawable(item.getIcon());
      button.setContentDescription(item.getTitle());
      button.setTag(item);
      button.setOnClickListener(menuItemClickListener);
      layout.addView(button);
    }
    PopupWindow popup = new PopupWindow(getContext());
    popup.setContentView(layout);
    popup.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
    popup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
    popup.setBackgroundDrawable(getDrawable(R.drawable.popup_background));
    // Making the popup focusable lets it receive key input such as back, which dismisses it.
    popup.setFocusable(true);
    return popup;
  }

  /** {@inheritDoc} */
  @Override
  public boolean performClick() {
    super.performClick();
    // A fresh popup on each click picks up the current menuResId and theme colors.
    popup = newPopup();
    popup.showAsDropDown(this);
    return true;
  }

}
