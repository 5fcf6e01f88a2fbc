/*
 * Checks that PathObserver hands each event from the watched folder to its listener as the event
 * code and the file's full path. It also checks that the main screen's folder button watches the
 * shown folder, so a deleted photo drops out of imageList.
 */
package app.support;

import static org.junit.Assert.assertEquals;

import android.os.FileObserver;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import prefs.PrefsHelper;
import privero.app.R;

@RunWith(RobolectricTestRunner.class)
public class PathObserverTest extends MainScreenBase {

    // J25: a new file reaches the listener with its full path; the shown folder is watched
    @Test
    public void folderEventsReachTheirListener() throws Exception {
        File photos = PrefsHelper.getFolder("Photos", true);
        // FileObserver delivers events on its own thread, so a thread-safe list is used and await
        // polls it.
        List<String> seen = new CopyOnWriteArrayList<>();
        PathObserver observer = new PathObserver((event, path) -> seen.add(event + " " + path), photos.getPath(), FileObserver.CREATE);
        observer.startWatching();
        File photo = new File(photos, "new.jpg");
        photo.createNewFile();
        await(() -> !seen.isEmpty());
        observer.stopWatching();
        assertEquals(FileObserver.CREATE + " " + photo.getPath(), seen.get(0));

        // After the button, the one photo created above is listed; deleting it must empty the list
        // through the activity's own observer.
        activity.findViewById(R.id.btn_folder).performClick();
        assertEquals(1, activity.imageList.size());
        photo.delete();
        await(() -> activity.imageList.isEmpty());
    }
}
