/*
 * Builds PopupWindows with the caller's content view and size that close on an outside touch and
 * can show the soft keyboard. Both factories currently set the same properties.
 */
package com.solnorex.app.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class PopupWindowUtils {

    /**
     * Height comes before width in the parameters. The window is returned unshown, and the caller
     * positions it.
     */
    public static PopupWindow popupWindow(Context context, View view, int resourseBg, int height, int width) {
        PopupWindow mWindow = new PopupWindow(context);
        // An empty BitmapDrawable gives the window a background, which PopupWindow needs before an
        // outside touch or the back key will dismiss it.
        mWindow.setBackgroundDrawable(new BitmapDrawable());
        mWindow.setHeight(height);
        mWindow.setWidth(width);
        mWindow.setOutsideTouchable(true);
        mWindow.setFocusable(true);
        mWindow.setContentView(view);
        // Lets the keyboard appear for input fields in the content, and pans the window instead of
        // resizing it when the keyboard opens.
        mWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return mWindow;
    }

    public static PopupWindow popupWindowWithNoBg(Context context, View view, int height, int width) {
        PopupWindow mWindow = new PopupWindow(context);
        mWindow.setHeight(height);
        mWindow.setBackgroundDrawable(new BitmapDrawable());
        mWindow.setWidth(width);
        mWindow.setOutsideTouchable(true);
        mWindow.setFocusable(true);
        mWindow.setContentView(view);
        mWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return mWindow;
    }
}
