/*
 * Robolectric tests of the photo grid. They write real JPEGs into the app's folders, start
 * MainActivity and drive the grid with taps and long presses of its buttons. They check the title
 * bar, the selection marks, the dialogs and where the files end up. One test switches to DCIM and
 * moves a selection to Photos; the other checks that a second tap deselects and that a move inside
 * Photos asks nothing.
 */
package app.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import prefs.PrefsHelper;
import privero.app.R;

/** J15: the photo grid, its taps and the long-presses of its buttons. */
@RunWith(RobolectricTestRunner.class)
public class GridTest extends GalleryBaseTest {

    @Test
    public void pickFolderSelectAndMoveToPhotos() throws Exception {
        images("Photos", "a.jpg", "b.jpg");
        // notes.txt is not an image, so the DCIM title counts three, not four.
        images("DCIM", "x.jpg", "y.jpg", "z.jpg", "notes.txt");
        start();
        assertEquals(2, grid().getAdapter().getItemCount());

        longPress(R.id.btn_folder);
        AlertDialog folders = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(6, folders.getListView().getCount());
        // Position 1 of the folder list is the one the title then shows as DCIM.
        folders.getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals("DCIM (3)", title());

        tap(grid(), 0);
        // Positions 0 and 2 are x.jpg and z.jpg, because images() lists them in the order written;
        // two of three selected reads as (2/3).
        tap(grid(), 2);
        assertEquals("DCIM (2/3)", title());
        assertEquals(View.VISIBLE, ((GalleryViewHolder) grid().findViewHolderForAdapterPosition(2)).mark.getVisibility());
        longPress(R.id.btn_move);
        assertTrue(answer(AlertDialog.BUTTON_POSITIVE).contains("move selected images to Photos"));
        assertTrue(exists("Photos", "x.jpg") && exists("Photos", "z.jpg") && exists("DCIM", "y.jpg"));
        // Only y.jpg stays in DCIM, so the count drops to one.
        assertEquals("DCIM (1)", title());

        PrefsHelper.putString(2131755306, "Photos");
        // With that preference set to Photos, a long press on the view button switches to Photos,
        // which now holds four images.
        longPress(R.id.btn_view);
        assertEquals("Photos (4)", title());
        longPress(R.id.btn_upload);
        assertEquals("No stored tasks", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapTogglesOrOpensAndPhotosMovesWithoutAsking() throws Exception {
        images("Photos", "a.jpg", "b.jpg");
        start();
        tap(grid(), 1);
        tap(grid(), 1);
        assertFalse(activity.imageAdapter.isSelected(1));
        tap(grid(), 0);
        longPress(R.id.btn_move);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(exists("Photos", "a.jpg"));

        // With this setting on, a tap opens the viewer on the image instead of toggling its
        // selection; the title then reads name [position/count].
        PrefsHelper.setBoolean(2131755365, true);
        tap(grid(), 1);
        assertEquals("b.jpg [2/2]", title());
        assertFalse(activity.imageAdapter.isSelected(1));
    }
}
