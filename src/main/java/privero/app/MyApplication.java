package privero.app;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import app.support.AppLog;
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
        // With the log and debug switches on, each start opens the day's log file
        AppLog.openLogFile("app start", Uri.parse(PrefsHelper.getString(2131755271)), this);
    }
}
