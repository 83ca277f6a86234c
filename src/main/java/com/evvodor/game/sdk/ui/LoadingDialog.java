/*
 * Dialog whose only content is a ProgressBar. show builds it with the translucent theme, makes it
 * non-cancelable and shows it at once; the caller keeps the returned dialog to dismiss it.
 */
package com.evvodor.game.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.evvodor.game.sdk.R;

/**
 * A spinner over the screen while the SDK waits.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        setContentView(new ProgressBar(context));
    }

    public static LoadingDialog show(Context context) {
        LoadingDialog dialog = new LoadingDialog(context, R.style.Theme_Translucent);
        // Back presses and taps outside cannot close it.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
