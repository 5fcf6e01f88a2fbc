package compat;

import android.app.AlertDialog;
import android.content.Context;

/** The dialog that shows a submenu's list. */
public final class AppDialog extends AlertDialog {

    public AppDialog(Context context) {
        super(context);
    }
}
