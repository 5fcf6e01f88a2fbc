package app.settings;

import android.content.DialogInterface;

import app.support.AppLog;

/** The activation dialog's buttons: kind 0 OK (replaced once the dialog shows), kind 1 Cancel. */
public final class ActivationButtonListener implements DialogInterface.OnClickListener {

    public final int kind;

    public ActivationButtonListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppLog.i("Activation", kind == 0 ? "OK" : "Cancelled");
        dialog.dismiss();
    }
}
