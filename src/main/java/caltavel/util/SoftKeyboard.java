/*
 * Shows and hides the on-screen keyboard through the InputMethodManager of the view's context.
 * Hiding needs a window token, so hide(Activity) falls back to the decor view when nothing has
 * focus; showWhenFocused asks for the keyboard now and on each later focus gain.
 */
package caltavel.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftKeyboard {

    public static void hide(View view) {
        getInputMethodManager(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hide(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null)
            view = activity.getWindow().getDecorView();
        hide(view);
    }

    // Shows the keyboard for the view now if it has focus, and whenever it gains focus.
    public static void showWhenFocused(View view) {
        if (view.hasFocus())
            show(view);

        // Replaces any focus listener the view had before.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    show(v);
            }
        });
    }

    private static void show(View view) {
        // SHOW_IMPLICIT makes a soft request that the input method may ignore.
        getInputMethodManager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    private static InputMethodManager getInputMethodManager(View view) {
        return (InputMethodManager) Assert.assigned(view).getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
