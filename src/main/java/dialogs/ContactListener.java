/*
 * Handles a dialog button by kind, casting target to what that kind needs: an EditText for 1, a
 * MainLongClickListener for 3, a Context otherwise.
 */
package dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import app.settings.MainLongClickListener;
import prefs.PrefsHelper;
import privero.app.MainActivity;

/**
 * Dialog buttons. Kind 1 stores the entered SmugMug API key, kind 3 moves the selected images to
 * Photos, kind 8 writes an e-mail about the licence.
 */
public final class ContactListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final Object target;

    public ContactListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 1:
                // trim drops spaces around a pasted key before it is stored.
                PrefsHelper.putString(2131755341, ((EditText) target).getText().toString().trim());
                return;
            case 3:
                MainActivity activity = (MainActivity) ((MainLongClickListener) target).activity;
                activity.moveImages(-1, activity.imageAdapter, true);
                return;
            // Every kind other than 1 and 3 lands here, so target must be a Context or the cast
            // throws.
            default:
                Context context = (Context) target;
                // SENDTO with a bare mailto: offers only mail apps and leaves the recipient for
                // the user; the body carries two stored preference values.
                Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                mail.putExtra(Intent.EXTRA_SUBJECT, "License");
                mail.putExtra(Intent.EXTRA_TEXT, "PixId: " + PrefsHelper.getString(2131755293)
                        + "\nE-mail: " + PrefsHelper.getString(2131755291));
                context.startActivity(Intent.createChooser(mail, "Contact"));
        }
    }
}
