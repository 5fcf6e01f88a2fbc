/*
 * When a dialog button is pressed, it saves the QR image for the stored view, date and format,
 * unless the name starts with "QRViewer". SaveDateCancelListener gives the same result when the
 * dialog is cancelled instead.
 */
package app.settings;

import android.content.DialogInterface;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;

import privero.app.MainActivity;

public final class SaveDateClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public final String name;

    public final View view;

    public final Date date;

    public final SimpleDateFormat format;

    public SaveDateClickListener(MainActivity mainActivity, String name, View view, Date date, SimpleDateFormat simpleDateFormat) {
        this.activity = mainActivity;
        this.name = name;
        this.view = view;
        this.date = date;
        this.format = simpleDateFormat;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Names starting with "QRViewer" skip the save, whichever button was pressed.
        if (!this.name.startsWith("QRViewer")) {
            Date date = this.date;
            SimpleDateFormat simpleDateFormat = this.format;
            View view = this.view;
            MainActivity mainActivity = this.activity;
            mainActivity.saveQrCodeImage(view, date, simpleDateFormat);
        }
    }
}
