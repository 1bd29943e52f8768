/*
 * Keeps at most one progress dialog in a static field. show dismisses any earlier dialog before
 * creating a new, non-cancelable one. dismiss clears the field, so a second call does nothing.
 */
package com.renrelin.musicplayer.mediamusicplayer.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.renrelin.musicplayer.mediamusicplayer.R;

/**
 * The one progress dialog shown while a list is loaded.
 */
public class ProDialog {
    private static ProgressDialog dialog;

    public static void show(Context context) {
        dismiss();
        dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.loading));
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
