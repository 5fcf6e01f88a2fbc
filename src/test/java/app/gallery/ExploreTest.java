package app.gallery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.settings.ImageViewerFragment;
import prefs.PrefsHelper;
import privero.app.R;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest extends GalleryBaseTest {

    @Test
    public void explore() throws Exception {
        images("Photos", "a.jpg", "b.jpg", "c.jpg", "d.jpg");
        images("DCIM", "x.jpg", "y.jpg");
        start();
        RecyclerView grid = activity.findViewById(R.id.grid);
        System.out.println("grid count " + grid.getAdapter().getItemCount() + " children " + grid.getChildCount() + " title " + activity.getTitle());
        tap(grid, 1);
        System.out.println("title " + activity.getTitle() + " sel " + activity.imageAdapter.selected);
        activity.findViewById(R.id.btn_view).performClick();
        idle();
        ImageViewerFragment viewer = activity.fullscreenFragment;
        ViewPager pager = viewer.viewPager;
        System.out.println("pager " + pager.getCurrentItem() + " title " + activity.getSupportActionBar().getTitle() + " children " + pager.getChildCount() + " scrollX " + pager.getScrollX() + " w " + pager.getWidth());
        for (int i = 0; i < pager.getChildCount(); i++) System.out.println(" child left " + pager.getChildAt(i).getLeft());
        RecyclerView strip = viewer.thumbnailList;
        System.out.println("strip vis " + strip.getVisibility() + " count " + strip.getAdapter().getItemCount() + " children " + strip.getChildCount());
        pager.setCurrentItem(3);
        idle();
        System.out.println("after swipe title " + activity.getSupportActionBar().getTitle() + " idx " + viewer.currentIndex);
        tap(strip, 0);
        System.out.println("after strip tap pager " + pager.getCurrentItem());
        ViewGroup nav = viewer.rootView.findViewById(R.id.viewer_nav);
        nav.findViewById(R.id.nav_activity_info).performClick();
        idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("info dialog " + (d == null ? null : shadowOf(d).getTitle()) + " / " + (d == null ? null : shadowOf(d).getMessage()));
        nav.findViewById(R.id.nav_activity_delete).performClick();
        idle();
        d = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("delete dialog " + shadowOf(d).getMessage());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        System.out.println("a in trash " + exists("Trash", "a.jpg") + " items " + viewer.items.size() + " title " + activity.getSupportActionBar().getTitle());
        ViewGroup more = viewer.rootView.findViewById(R.id.viewer_nav_more);
        more.findViewById(R.id.nav_activity_more).performClick();
        idle();
        more.findViewById(R.id.nav_activity_order).performClick();
        idle();
        d = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("order items " + d.getListView().getCount());
        more.findViewById(R.id.nav_activity_sort).performClick();
        idle();
        System.out.println("after sort " + activity.imageList.get(0).name + " title " + activity.getSupportActionBar().getTitle());
        nav.findViewById(R.id.nav_activity_flip_vert).performClick();
        nav.findViewById(R.id.nav_activity_grayscale).performClick();
        idle();
        for (int i = 0; i < pager.getChildCount(); i++) { View c = pager.getChildAt(i); System.out.println(" page left " + c.getLeft() + " scrollX " + pager.getScrollX() + " scaleY " + c.findViewById(R.id.page_image).getScaleY() + " layer " + c.findViewById(R.id.page_image).getLayerType()); }
        System.out.println("flips " + activity.imageAdapter.verticalFlips + " gray " + activity.imageAdapter.grayscaleFlags + " cur " + pager.getCurrentItem());
        nav.findViewById(R.id.nav_activity_flip_horiz).performClick();
        idle();
        System.out.println("after flipH " + activity.imageList.get(0).name + " cur " + pager.getCurrentItem() + " title " + activity.getSupportActionBar().getTitle());
        more.findViewById(R.id.nav_activity_settings).performClick();
        idle();
        System.out.println("frag " + activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        activity.onBackPressed();
        idle();
        System.out.println("frag " + activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) + " viewer same " + (activity.fullscreenFragment == viewer) + " title " + activity.getSupportActionBar().getTitle());
        nav = viewer.rootView.findViewById(R.id.viewer_nav);
        nav.findViewById(R.id.nav_activity_info).performClick();
        idle();
        System.out.println("info after settings " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle() + " tag " + nav.getTag());
        pager = viewer.viewPager;
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) if (pager.getChildAt(i).getLeft() == pager.getScrollX()) page = pager.getChildAt(i);
        page.findViewById(R.id.page_fullscreen).performClick();
        idle();
        System.out.println("fs " + activity.fullscreenActive + " ab " + activity.getSupportActionBar().isShowing() + " strip " + viewer.thumbnailList.getVisibility() + " nav " + nav.getVisibility());
        page.findViewById(R.id.page_back).performClick();
        idle();
        System.out.println("after back " + activity.fullscreenFragment + " fs " + activity.fullscreenActive + " title " + activity.getTitle() + " ab " + activity.getSupportActionBar().isShowing());
    
        System.out.println("after settings + back, info tag " + (viewer.rootView.findViewById(R.id.viewer_nav).getTag()));
    }

    @Test
    public void explore2() throws Exception {
        images("Photos", "a.jpg", "b.jpg");
        images("DCIM", "x.jpg", "y.jpg", "z.jpg");
        start();
        RecyclerView grid = activity.findViewById(R.id.grid);
        press(R.id.btn_folder);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("folders " + d.getListView().getCount());
        d.getListView().performItemClick(null, 1, 1);
        idle();
        System.out.println("folder " + PrefsHelper.currentFolder + " count " + grid.getAdapter().getItemCount() + " title " + activity.getTitle());
        tap(grid, 0); tap(grid, 2);
        press(R.id.btn_move);
        d = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("move msg " + shadowOf(d).getMessage());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        System.out.println("x moved " + exists("Photos", "x.jpg") + " z " + exists("Photos", "z.jpg") + " y stays " + exists("DCIM", "y.jpg") + " count " + grid.getAdapter().getItemCount());
        press(R.id.btn_upload);
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        PrefsHelper.putString(2131755306, "Photos");
        press(R.id.btn_view);
        System.out.println("folder " + PrefsHelper.currentFolder + " count " + grid.getAdapter().getItemCount());
        activity.findViewById(R.id.btn_view).performClick();
        idle();
        ViewGroup more = activity.fullscreenFragment.rootView.findViewById(R.id.viewer_nav_more);
        android.view.WindowManager wm = (android.view.WindowManager) activity.getSystemService(android.content.Context.WINDOW_SERVICE);
        System.out.println("views before " + ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews());
        more.findViewById(R.id.nav_activity_more).performClick();
        idle();
        System.out.println("views after " + ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews());
        androidx.appcompat.widget.Toolbar tb = activity.findViewById(androidx.appcompat.R.id.action_bar);
        System.out.println("tb " + tb + " show " + tb.showOverflowMenu());
        idle();
        System.out.println("showing " + tb.isOverflowMenuShowing());
        System.out.println("popup " + shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }
}
