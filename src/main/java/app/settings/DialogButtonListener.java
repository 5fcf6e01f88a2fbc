package app.settings;

import android.content.DialogInterface;

/**
 * A dialog button that only closes its dialog (the dialog dismisses itself). kind tells the
 * buttons apart in a log or a debugger.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {

    public final int kind;

    public DialogButtonListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
