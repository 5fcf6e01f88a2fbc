/*
 * Callback contract told when an upload starts, when it finishes with its stored task and result
 * map, and with status text.
 */
package app.settings;

import java.util.Map;

import privero.app.utils.StoredTask;

public interface UploadCallback {
    public void onUploadStarted(boolean fromResume, AlbumSource albumSource);
    public void onUploadFinished(boolean fromResume, AlbumSource albumSource, StoredTask storedTask, String appApiKey, Map resultMap);
    void notifyStatus(AlbumSource uploadTask, String... statusText);
}
