/*
 * Robolectric tests of the image viewer's bottom navigation and page buttons over four images, a
 * to d, in Photos. open writes them, starts the activity, opens the viewer with the view button
 * and jumps to a page without animation. The first test deletes the shown image, then a selection
 * of two, then the last image, and checks Trash, the media scan, the titles and the empty grid.
 * The second test flips the image, grays it and reads the info dialog. It then reverses and picks
 * an order, opens settings, sorts, opens the overflow menu and goes back to the grid.
 */
package app.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.FileObserver;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import app.settings.SettingsFragment;
import app.settings.ViewClickListener;
import prefs.PrefsHelper;
import privero.app.R;

/** J17: the viewer's bottom navigation. */
@RunWith(RobolectricTestRunner.class)
public class ViewerActionsTest extends GalleryBaseTest {

    void open(int position) throws Exception {
        images("Photos", "a.jpg", "b.jpg", "c.jpg", "d.jpg");
        start();
        activity.findViewById(R.id.btn_view).performClick();
        idle();
        // With smoothScroll false the pager moves at once, which page() needs, since it matches
        // the current item against a page's check mark.
        activity.fullscreenFragment.viewPager.setCurrentItem(position, false);
        idle();
    }

    @Test
    public void deleteTheShownOrTheSelectedImagesToTrash() throws Exception {
        open(3);
        nav(R.id.nav_activity_delete);
        // With no selection, delete names only the shown image, d.jpg at position 3.
        assertTrue(answer(AlertDialog.BUTTON_POSITIVE).contains("current image 'd.jpg'"));
        assertTrue(exists("Trash", "d.jpg"));
        assertFalse(exists("Photos", "d.jpg"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(
                new File(PrefsHelper.getFolder("Trash", false), "d.jpg").toString()));
        // After the delete the pager shows c.jpg as three of three, and the viewer marks the image
        // it shows.
        assertEquals("c.jpg [3/3]", title());
        assertTrue(activity.imageList.get(2).selected);
        // the watched folder's event reloads the grid under the viewer, which keeps its title
        activity.onEvent(FileObserver.DELETE, "d.jpg");
        assertEquals("c.jpg [3/3]", title());

        // Selecting on c.jpg and then on a.jpg leaves b.jpg out, so the next delete covers two
        // images.
        onPage(R.id.page_select);
        activity.fullscreenFragment.viewPager.setCurrentItem(0, false);
        onPage(R.id.page_select);
        nav(R.id.nav_activity_delete);
        assertTrue(answer(AlertDialog.BUTTON_POSITIVE).contains("delete 2 selected"));
        assertTrue(exists("Trash", "a.jpg") && exists("Trash", "c.jpg") && exists("Photos", "b.jpg"));
        assertEquals("b.jpg [1/1]", title());

        // page_delete asks about the shown image. The negative button keeps it; the second try
        // confirms.
        onPage(R.id.page_delete);
        assertTrue(answer(AlertDialog.BUTTON_NEGATIVE).contains("current image 'b.jpg'"));
        onPage(R.id.page_delete);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(exists("Trash", "b.jpg"));
        // Deleting the last image closes the viewer and leaves the grid empty.
        assertNull(activity.fullscreenFragment);
        assertEquals(0, grid().getAdapter().getItemCount());
    }

    @Test
    public void flipsGrayInfoOrderSettingsAndSort() throws Exception {
        open(1);
        nav(R.id.nav_activity_flip_vert);
        nav(R.id.nav_activity_grayscale);
        // The test expects the vertical flip as scaleY -1 and grayscale as a hardware layer on the
        // page image.
        assertEquals(-1f, page().findViewById(R.id.page_image).getScaleY(), 0f);
        assertEquals(View.LAYER_TYPE_HARDWARE, page().findViewById(R.id.page_image).getLayerType());
        nav(R.id.nav_activity_info);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("b.jpg", shadowOf(info).getTitle());
        // 40 x 30 is the bitmap size images() writes.
        assertTrue(shadowOf(info).getMessage().toString().contains("40 x 30"));

        // flip_horiz reverses the list: d.jpg comes first, and b.jpg, shown before as two of four,
        // becomes three of four.
        nav(R.id.nav_activity_flip_horiz);
        assertEquals("d.jpg", activity.imageList.get(0).name);
        assertEquals("b.jpg [3/4]", title());
        nav(R.id.nav_activity_order);
        // The first order entry leaves the viewer on d.jpg as one of four.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        idle();
        assertEquals("d.jpg [1/4]", title());

        nav(R.id.nav_activity_settings);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SettingsFragment);
        activity.onBackPressed();
        idle();
        // Sort puts a.jpg first and shows it. The strip's first cell must point at the same item
        // object the list holds.
        nav(R.id.nav_activity_sort);
        assertEquals("a.jpg", activity.imageList.get(0).name);
        assertEquals("a.jpg [1/4]", title());
        RecyclerView strip = activity.fullscreenFragment.thumbnailList;
        assertSame(activity.imageList.get(0), ((ViewClickListener) shadowOf(strip.findViewHolderForAdapterPosition(0).itemView).getOnClickListener()).target);
        nav(R.id.nav_activity_more);
        assertTrue(((androidx.appcompat.widget.Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).isOverflowMenuShowing());
        // Back from the viewer restores the folder title with its count.
        activity.onBackPressed();
        idle();
        assertEquals("Photos (4)", title());
    }
}
