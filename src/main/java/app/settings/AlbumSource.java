package app.settings;

import java.util.ArrayList;

import app.support.AppLog;
import app.support.GalleryUtils;
import prefs.PrefsHelper;
import privero.app.R;
import privero.app.utils.GalleryURLParams;
import privero.app.utils.StoredTask;

/** One upload: the files, the gallery they go to and the contact the link is for. */
public class AlbumSource {

    /** The stored task that the main menu resumes. */
    public static StoredTask resumeTask;

    public String name = "";
    public String label = "";
    public String shortName = "";
    public String longName = "";
    public String email = "";
    public String phone = "";
    public String phoneNumber = "";
    public String keywords = "";
    public String caption = "";
    public ArrayList<String> files = new ArrayList<>();
    public GalleryURLParams galleryParams = new GalleryURLParams();
    /** Monitoring uploads keep their task stored after they finish. */
    public boolean monitoring;
    public boolean done;
    public String lastStatus = "";

    /**
     * The source of a stored task, as the service's queue uploads it: a task stored without its
     * gallery gets a new one. In automatic offline mode the task stays stored after its upload
     * (monitoring).
     */
    public static AlbumSource fromTask(StoredTask task) {
        AlbumSource source = new AlbumSource();
        source.name = task.str_Name;
        source.label = task.str_Label;
        source.files.addAll(task.files);
        source.galleryParams = task.galleryParams.populated ? task.galleryParams
                : GalleryUtils.guessGalleryURL(source, task.str_Label);
        source.monitoring = PrefsHelper.getInt(R.string.key_offline_mode) == 2;
        return source;
    }

    public static void reportStatus(UploadCallback callback, String status, AlbumSource source) {
        AppLog.i("AlbumSource", "Status of " + (source == null ? "no task" : source.name) + ": " + status);
        if (source != null) source.lastStatus = status;
        if (callback != null) callback.notifyStatus(source, status);
    }

    /** Marks the upload as ended, so a late result of its task is not shown any more. */
    public static void onTaskEnded(UploadCallback callback, String reason, AlbumSource source) {
        if (source != null) source.done = true;
        reportStatus(callback, reason, source);
    }
}
