/*
 * Runs cleanup when a dialog closes. Kind 0 targets the main activity and any other kind targets a
 * country code picker.
 */
package app.settings;

import android.content.DialogInterface;
import android.view.KeyEvent;

import countrypicker.CountryCodePicker;
import countrypicker.Keyboard;

import app.support.AppLog;
import privero.app.MainActivity;

public final class MainDismissListener implements DialogInterface.OnDismissListener {

    public final int kind;

    /**
     * Cast to MainActivity for kind 0 and to CountryCodePicker for any other kind.
     */
    public final KeyEvent.Callback target;

    public MainDismissListener(KeyEvent.Callback callback, int i) {
        this.kind = i;
        this.target = callback;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.target;
                AppLog.info(mainActivity.logTag + "onPreExecuteMainForm", "onDismiss");
                try {
                    AppLog.info(mainActivity.logTag + "onPreExecuteMainForm", "wakeLock.release()");
                    // Release comes first inside the try. If it throws, as it does for a wake lock
                    // that is not held, the tint reset and gesture call are skipped and only the
                    // error is logged.
                    mainActivity.wakeLock.release();
                    mainActivity.resetButtonTints();
                    mainActivity.gestureDetector(false);
                    return;
                } catch (Exception e) {
                    AppLog.error(mainActivity.logTag + "onPreExecuteMainForm", "Error releasing wakeLock", e);
                    return;
                }
            default:
                // Hides the keyboard through the context stored in Keyboard's static field, which
                // must still be set when the dialog closes.
                Keyboard.hide(Keyboard.dialogContext);
                ((CountryCodePicker) this.target).getDialogEventsListener();
                return;
        }
    }
}
