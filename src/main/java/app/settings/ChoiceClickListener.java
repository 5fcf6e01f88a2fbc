/*
 * Sets the app's current folder to the row tapped in a folder dialog and reloads the main activity
 * so it shows that folder.
 */
package app.settings;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import prefs.PrefsHelper;
import privero.app.MainActivity;

/** Kind 2: the folder chosen in the folder dialog becomes the grid's folder. */
public final class ChoiceClickListener implements DialogInterface.OnClickListener {

    public final MainLongClickListener owner;
    public final ArrayAdapter<String> adapter;
    public final int kind;

    public ChoiceClickListener(MainLongClickListener owner, ArrayAdapter<String> adapter, int kind) {
        this.owner = owner;
        this.adapter = adapter;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is the tapped row's index, so getItem gives that row's folder name; it is stored
        // before reload so the reload sees it.
        PrefsHelper.currentFolder = adapter.getItem(which);
        ((MainActivity) owner.activity).reload();
    }
}
