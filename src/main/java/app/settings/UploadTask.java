/*
 * Runs one upload as an AsyncTask. onPreExecute lists the task in runningTasks and tells the
 * callback it started. doInBackground finds or creates the gallery, uploads each file and fills
 * result. onPostExecute or onCancelled then removes the task, writes the upload log and hands the
 * status and result to the callback. Progress text goes through publishProgress to notifyStatus on
 * the UI thread.
 */
package app.settings;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.support.AppLog;
import app.support.GalleryUtils;
import prefs.PrefsHelper;
import privero.app.api.SmugMug;
import privero.app.utils.GalleryURLParams;
import privero.app.utils.StoredTask;

/**
 * Creates the source's gallery (or takes the labelled one it names) and uploads its files,
 * reporting start, progress and result to its callback. The result is "ok" or the failure.
 */
public class UploadTask extends AsyncTask<Void, String, String> {

    /** Every upload that has started and not ended yet. */
    public static final CopyOnWriteArrayList<UploadTask> runningTasks = new CopyOnWriteArrayList<>();

    public final AlbumSource source;
    public final StoredTask task;
    public final UploadCallback callback;
    public final boolean fromResume;
    /**
     * Holds CreateGallery's returned entries and, on success, "url". It is passed to the callback
     * even after a failure or cancel, when it may hold only some of these.
     */
    public final Map<String, String> result = new HashMap<>();

    public UploadTask(AlbumSource source, StoredTask task, UploadCallback callback, boolean fromResume) {
        this.source = source;
        this.task = task;
        this.callback = callback;
        this.fromResume = fromResume;
    }

    @Override
    protected void onPreExecute() {
        // Added on the UI thread before doInBackground starts, so the task is listed for its whole
        // run; both end paths remove it.
        runningTasks.add(this);
        callback.onUploadStarted(fromResume, source);
    }

    @Override
    protected String doInBackground(Void... nothing) {
        SmugMug smm = GalleryUtils.newSmugMug();
        GalleryURLParams params = source.galleryParams;
        try {
            // A labelled gallery already has its address; a guessed one is created first.
            if (params.populated && !params.str_URI.isEmpty() && !params.str_URI.equals("not known yet")) {
                smm.album_uri = params.str_URI;
                smm.album_url = params.str_URL;
            } else {
                publishProgress("Creating gallery " + params.str_GalleryName);
                result.putAll(smm.CreateGallery(false, params.str_GalleryName, params.str_FolderName, "",
                        params.str_GalleryUniqueURLPart, source.caption, source.keywords, "", source.label, params, false));
            }
            int count = 0;
            for (String path : source.files) {
                // Checked only between files, so a file already uploading finishes first.
                // Cancelling makes AsyncTask call onCancelled instead of onPostExecute.
                if (isCancelled()) return "cancelled";
                // count is raised before use, so the text counts from 1: with 3 files the first
                // message is "Uploading 1 / 3".
                publishProgress("Uploading " + (++count) + " / " + source.files.size());
                smm.uploadPhoto(new File(path), count, source.files.size(), source);
            }
            // Reached only after every file uploaded; an exception earlier skips these writes to
            // the source's params.
            params.populated = true;
            params.str_URL = smm.album_url;
            params.str_URI = smm.album_uri;
            // Straight to SmugMug, CreateGallery has already stored the labels.
            if (!PrefsHelper.getBoolean(2131755387)) {
                smm.Store_last_URL_For_QR(params, "LAST");
                smm.Store_last_URL_For_QR(params, source.label);
            }
            result.put("url", smm.album_url);
            return "ok";
        } catch (Exception e) {
            AppLog.e("UploadTask", "Upload of " + source.name + " failed", e);
            // The status is SmugMug's fail reason when it has one, else the exception message;
            // String.valueOf turns a null message into "null".
            return smm.getFailReason().isEmpty() ? String.valueOf(e.getMessage()) : smm.getFailReason();
        }
    }

    @Override
    protected void onProgressUpdate(String... status) {
        callback.notifyStatus(source, status);
    }

    @Override
    protected void onPostExecute(String status) {
        runningTasks.remove(this);
        logUpload(status);
        callback.onUploadFinished(fromResume, source, task, status, result);
    }

    @Override
    protected void onCancelled(String status) {
        runningTasks.remove(this);
        logUpload("cancelled");
        // Always reports "cancelled", whatever doInBackground returned.
        callback.onUploadFinished(fromResume, source, task, "cancelled", result);
    }

    /** One block of the upload log (Logs, else the chosen log folder) for this upload. */
    private void logUpload(String status) {
        AppLog.uploadLog("UploadTask", "Task: " + source.name + ", label: " + source.label + "\nURL: "
                + source.galleryParams.str_URL + "\nFiles: " + String.join(", ", source.files) + "\nStatus: " + status,
                Uri.parse(PrefsHelper.getString(2131755271)), PrefsHelper.context);
    }
}
