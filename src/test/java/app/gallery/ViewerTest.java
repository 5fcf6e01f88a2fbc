/*
 * Robolectric tests of the image viewer opened from the grid. The title follows the pager as name
 * [position/count], the strip marks only the shown image, and a tap on the strip moves the pager.
 * Page buttons toggle the check mark, select, enter and leave fullscreen, and go back to the grid.
 * The second test checks that a reopened viewer starts on the first image and that a new file in
 * the watched folder keeps the shown image's title.
 */
package app.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.FileObserver;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import app.settings.ImageViewerFragment;
import prefs.PrefsHelper;
import privero.app.R;

/** J16: the image viewer over the grid, its strip, marks, fullscreen and back. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest extends GalleryBaseTest {

    /** The names of the images the strip marks. */
    ArrayList<String> marked() {
        // The names come from the activity's list in its order, whatever the grid shows.
        ArrayList<String> names = new ArrayList<>();
        for (GalleryItem item : activity.imageList) if (item.selected) names.add(item.name);
        return names;
    }

    @Test
    public void viewerFollowsPagerStripAndMarks() throws Exception {
        images("Photos", "a.jpg", "b.jpg", "c.jpg", "d.jpg");
        start();
        // Selecting c.jpg first makes the viewer open on it, three of four.
        tap(grid(), 2);
        activity.findViewById(R.id.btn_view).performClick();
        idle();
        ImageViewerFragment viewer = activity.fullscreenFragment;
        RecyclerView strip = viewer.thumbnailList;
        assertEquals("c.jpg [3/4]", title());
        assertEquals(View.VISIBLE, strip.getVisibility());
        // On entry, only the shown image is marked.
        assertEquals("[c.jpg]", marked().toString());

        viewer.viewPager.setCurrentItem(3);
        idle();
        assertEquals("d.jpg [4/4]", title());
        // Paging to d.jpg moves the mark off c.jpg.
        assertEquals("[d.jpg]", marked().toString());
        tap(strip, 0);
        assertEquals(0, viewer.viewPager.getCurrentItem());
        assertEquals("a.jpg [1/4]", title());

        // page_check swaps between the viewer's checked and unchecked drawables; assertSame
        // compares them by identity.
        onPage(R.id.page_check);
        assertSame(viewer.checkedDrawable, ((ImageView) page().findViewById(R.id.page_check)).getDrawable());
        onPage(R.id.page_check);
        assertSame(viewer.uncheckedDrawable, ((ImageView) page().findViewById(R.id.page_check)).getDrawable());
        onPage(R.id.page_select);
        assertTrue(activity.imageAdapter.isSelected(0));

        // Fullscreen hides the action bar, the strip and the bottom navigation; a second tap
        // brings back the bar and the strip.
        onPage(R.id.page_fullscreen);
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(View.GONE, strip.getVisibility());
        assertEquals(View.GONE, viewer.rootView.findViewById(R.id.viewer_nav).getVisibility());
        onPage(R.id.page_fullscreen);
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, strip.getVisibility());
        onPage(R.id.page_back);
        assertNull(activity.fullscreenFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_container).getVisibility());
    }

    @Test
    public void reopenedViewerMarksOnlyTheShownImage() throws Exception {
        images("Photos", "a.jpg", "b.jpg", "c.jpg");
        start();
        tap(grid(), 2);
        activity.findViewById(R.id.btn_view).performClick();
        idle();
        onPage(R.id.page_back);
        activity.findViewById(R.id.btn_view).performClick();
        idle();
        // The reopened viewer starts on the first image, not on the one it showed before.
        assertEquals("a.jpg [1/3]", title());
        activity.fullscreenFragment.viewPager.setCurrentItem(1);
        idle();
        assertEquals("[b.jpg]", marked().toString());

        // a file arriving in the watched folder: the bar keeps the shown image's title
        images("Photos", "d.jpg");
        // A modified time of zero makes d.jpg the oldest, and the grid lists images newest first,
        // so d.jpg goes last. b.jpg stays second, now of four.
        new File(PrefsHelper.getFolder("Photos", false), "d.jpg").setLastModified(0);
        // onEvent is called by hand because start() stops the folder observer.
        activity.onEvent(FileObserver.CREATE, "d.jpg");
        idle();
        assertEquals("b.jpg [2/4]", title());
    }
}
