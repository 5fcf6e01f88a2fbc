package app.settings;

import android.os.Binder;

import privero.app.UploadService;

/** Hands the running UploadService to the activity that binds it. */
public final class UploadBinder extends Binder {

    public final UploadService service;

    public UploadBinder(UploadService service) {
        this.service = service;
    }
}
