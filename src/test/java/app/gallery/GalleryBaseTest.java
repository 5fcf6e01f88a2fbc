package app.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import app.settings.ImageViewerFragment;
import app.settings.ViewClickListener;
import model.ViewSettings;
import prefs.PrefsHelper;
import privero.app.MainActivity;
import privero.app.R;
import privero.app.UploadService;

/** Real JPEGs in the app's folders and the app started on them from the launcher. */
public abstract class GalleryBaseTest {

    MainActivity activity;

    @After
    public void resetStatics() {
        PrefsHelper.currentFolder = "Photos";
        ViewSettings.reverseOrder = false;
        ImageViewerFragment.currentPosition = 0;
    }

    /** Writes the images into folder, each older than the one before, so the grid lists them in this order. */
    public static void images(String folder, String... names) throws Exception {
        long time = System.currentTimeMillis();
        for (String name : names) {
            File file = new File(PrefsHelper.getFolder(folder, true), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            file.setLastModified(time -= 60000);
        }
    }

    static boolean exists(String folder, String name) {
        return new File(PrefsHelper.getFolder(folder, false), name).exists();
    }

    void start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadService.class),
                Robolectric.buildService(UploadService.class).get().onBind(null));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Its events come from another thread at times a test can't foresee
        activity.folderObserver.stopWatching();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    RecyclerView grid() {
        return activity.findViewById(R.id.grid);
    }

    /** Taps the cell at position of the grid or the strip. */
    static void tap(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    void longPress(int id) {
        activity.findViewById(id).performLongClick();
        idle();
    }

    /** Taps an item of the viewer's bottom navigation. */
    void nav(int id) {
        activity.fullscreenFragment.rootView.findViewById(id).performClick();
        idle();
    }

    /** Taps a button of the page the pager shows. */
    void onPage(int id) {
        page().findViewById(id).performClick();
        idle();
    }

    /** The page the pager shows (found by its check mark's position: a smooth scroll never ends here). */
    View page() {
        ViewPager pager = activity.fullscreenFragment.viewPager;
        for (int i = 0; ; i++) {
            View page = pager.getChildAt(i);
            if (((ViewClickListener) shadowOf((View) page.findViewById(R.id.page_check)).getOnClickListener()).position == pager.getCurrentItem()) return page;
        }
    }

    String title() {
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    /** Presses the button of the latest dialog and returns the dialog's message. */
    static String answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = String.valueOf(shadowOf(dialog).getMessage());
        dialog.getButton(button).performClick();
        idle();
        return message;
    }
}
