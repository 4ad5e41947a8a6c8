package io.zendedor.costv.util;

import android.content.Context;
import android.content.res.TypedArray;

public class InsetsUtils {

    /**
     * The offset that keeps content below the status bar: its height where the window's theme
     * draws under a translucent status bar, else 0.
     */
    public static int getTopOffset(Context context, int statusBarHeight) {
        // Read from the context's theme; an unset attribute counts as false.
        TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.windowTranslucentStatus});
        boolean underStatusBar = attributes.getBoolean(0, false);
        // The TypedArray must not be used after recycle.
        attributes.recycle();
        return underStatusBar ? statusBarHeight : 0;
    }
}
