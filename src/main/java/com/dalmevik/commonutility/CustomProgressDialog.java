/*
 * Busy indicator that WebService shows while a request runs, drawing a caller-given layout on a
 * transparent window.
 */
package com.dalmevik.commonutility;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * Untitled, not cancelable dialog that shows the given progress layout.
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, int layoutId) {
        super(context);
        // This must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
    }
}
