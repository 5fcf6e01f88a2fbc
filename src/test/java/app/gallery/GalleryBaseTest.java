package app.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import app.settings.ImageViewerFragment;
import model.ViewSettings;
import prefs.PrefsHelper;
import privero.app.MainActivity;
import privero.app.UploadService;

/** Real JPEGs in the app's folders and the app started on them, as a user starts it. */
public abstract class GalleryBaseTest {

    MainActivity activity;

    @After
    public void resetStatics() {
        PrefsHelper.currentFolder = "Photos";
        ViewSettings.reverseOrder = false;
        ImageViewerFragment.currentPosition = 0;
    }

    /** Writes the images into folder, the first one newest, so the grid lists them in this order. */
    static void images(String folder, String... names) throws Exception {
        long time = System.currentTimeMillis();
        for (String name : names) {
            File file = new File(PrefsHelper.getFolder(folder, true), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            file.setLastModified(time -= 60000);
        }
    }

    void start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadService.class),
                Robolectric.buildService(UploadService.class).get().onBind(null));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the cell at position of the grid or a strip. */
    static void tap(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    void press(int id) {
        activity.findViewById(id).performLongClick();
        idle();
    }

    static boolean exists(String folder, String name) {
        return new File(PrefsHelper.getFolder(folder, false), name).exists();
    }
}
