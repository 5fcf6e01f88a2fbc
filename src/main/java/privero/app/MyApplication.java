package privero.app;

import android.app.Application;
import android.content.Context;

import app.support.GalleryUtils;
import prefs.PrefsHelper;

public class MyApplication extends Application {

    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        GalleryUtils.appContext = this;
        PrefsHelper.init(this);
        // The app's working folders; a Logs folder is left to the user (AppLog then writes there)
        for (String folder : new String[] {"Photos", "Trash", "StoredTasks", "Settings", "QRCodes", "Shared", "Sent", "DCIM", "PICTURES"}) {
            PrefsHelper.getFolder(folder, true);
        }
    }
}
