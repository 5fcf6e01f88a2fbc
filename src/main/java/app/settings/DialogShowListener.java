/*
 * Waits for an alert dialog to appear. When the delay flag is set, it posts a ServiceRefresher,
 * built with kind 14 and this listener, to the main thread to run half a second later. The
 * listener holds the activity, dialog, name, view, date and format so the posted task can read
 * them from it.
 */
package app.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.service.ServiceRefresher;
import privero.app.MainActivity;

public final class DialogShowListener implements DialogInterface.OnShowListener {

    public final MainActivity activity;

    public final boolean showDelayed;

    public final AlertDialog dialog;

    public final String name;

    public final View view;

    public final Date date;

    public final SimpleDateFormat format;

    public DialogShowListener(MainActivity mainActivity, boolean showDelayed, AlertDialog alertDialog, String name, View view, Date date, SimpleDateFormat simpleDateFormat) {
        this.activity = mainActivity;
        this.showDelayed = showDelayed;
        this.dialog = alertDialog;
        this.name = name;
        this.view = view;
        this.date = date;
        this.format = simpleDateFormat;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        if (this.showDelayed) {
            // The Handler is bound to the main looper, so the delayed task runs on the UI thread
            // no matter which thread the dialog's show callback came from.
            new Handler(Looper.getMainLooper()).postDelayed(new ServiceRefresher(14, this), 500);
        }
    }
}
