/*
 * Routes long clicks to main activity actions by a kind fixed at construction. Most kinds open the
 * saves dialog. Kind 8 picks its action by the pressed view's id: it moves the selected images to
 * Photos or to a folder chosen from a list, asking first where needed. Kind 9 applies a stored
 * setting, and the thumbnail constructor's kind consumes the click and does nothing else.
 */
package app.settings;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;

import dialogs.ContactListener;
import app.gallery.ThumbnailAdapter;
import prefs.PrefsHelper;
import privero.app.MainActivity;

public final class MainLongClickListener implements View.OnLongClickListener {

    /**
     * Fixed per instance; the thumbnail constructor always uses 13, so the default branch handles
     * it.
     */
    public final int kind;

    /**
     * Holds a MainActivity for kinds 0 to 12 and a ThumbnailAdapter for kind 13; it is cast only
     * in branches that use the activity.
     */
    public final Object activity;

    public MainLongClickListener(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (this.kind) {
            case 0:
                ((MainActivity) this.activity).showSavesDialog();
                // Returning true consumes the long press, so Android does not also send a normal
                // click.
                return true;
            case 1:
                ((MainActivity) this.activity).showSavesDialog();
                return true;
            case 2:
                ((MainActivity) this.activity).showSavesDialog();
                return true;
            case 3:
                ((MainActivity) this.activity).showSavesDialog();
                return true;
            case 4:
                ((MainActivity) this.activity).showSavesDialog();
                return true;
            case 5:
                ((MainActivity) this.activity).showSavesDialog();
                return true;
            case 6:
                ((MainActivity) this.activity).showSavesDialog();
                return true;
            case 7:
                ((MainActivity) this.activity).showSavesDialog();
                return true;
            case 8:
                int id = view.getId();
                MainActivity mainActivity = (MainActivity) this.activity;
                switch (id) {
                    case 2131296701:
                        // Outside Photos the move is confirmed first. The Move button hands this
                        // listener to ContactListener, which runs the move.
                        if (!PrefsHelper.currentFolder.equalsIgnoreCase("Photos")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                            builder.setMessage("You are about to move selected images to Photos\n\nAre you sure?");
                            builder.setPositiveButton("Move", new ContactListener(3, this));
                            builder.setNegativeButton("Cancel", new DialogButtonListener(19));
                            builder.show();
                            return true;
                        }
                        // When the current folder already matches Photos, case ignored, the move
                        // runs at once with no prompt.
                        mainActivity.moveImages(-1, mainActivity.imageAdapter, true);
                        return true;
                    case 2131296702:
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(mainActivity);
                        builder2.setTitle("Select folder");
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(mainActivity, android.R.layout.select_dialog_item);
                        adapter.add("Photos");
                        adapter.add("DCIM");
                        adapter.add("PICTURES");
                        adapter.add("QRCodes");
                        adapter.add("Shared");
                        adapter.add("Sent");
                        builder2.setNegativeButton("cancel", new DialogButtonListener(18));
                        // The choice listener gets the same adapter, so it can read the tapped
                        // folder name from it.
                        builder2.setAdapter(adapter, new ChoiceClickListener(this, adapter, 2));
                        builder2.show();
                        return true;
                    default:
                        // An unknown id returns false, so the long press is not consumed and the
                        // view's default handling goes on.
                        return false;
                }
            case 9:
                ((MainActivity) this.activity).applySetting(PrefsHelper.getValue(2131755306));
                return true;
            case 10:
                ((MainActivity) this.activity).showSavesDialog();
                return true;
            case 11:
                ((MainActivity) this.activity).showSavesDialog();
                return true;
            case 12:
                ((MainActivity) this.activity).showSavesDialog();
                return true;
            default:
                // Long clicks on thumbnails are consumed without further action.
                return true;
        }
    }

    /**
     * The int argument is ignored; every thumbnail listener gets kind 13.
     */
    public MainLongClickListener(ThumbnailAdapter thumbnailAdapter, int i) {
        this.kind = 13;
        this.activity = thumbnailAdapter;
    }
}
