/*
 * Shows a "License" dialog built from an inflated layout, with a Contact button handled by
 * ContactListener and a negative button handled by DialogButtonListener. show is static and builds
 * and displays everything in one call; it uses no instance state.
 */
package app.support;

import dialogs.ContactListener;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import app.settings.DialogButtonListener;

import java.util.Date;

/**
 * License info dialog with a contact button.
 */
public final class LicenseDialog {

    public static final int NONE;

    public Runnable dismissAction;

    static {
        NONE = 0;
        new Date(0L);
    }

    public LicenseDialog() {
        new Handler();
    }

    /**
     * Show the license info dialog.
     *
     * @param context Activity context (required for UI dialog)
     */
    public static void show(Context context) {
        // The context has to be able to host a dialog window, since builder.show() displays it
        // there.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("License");
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(2131492933, null);

        builder.setView(dialogView);
        builder.setPositiveButton("Contact", new ContactListener(8, context));
        builder.setNegativeButton(2131755008, new DialogButtonListener(24));
        builder.show();
    }
}
