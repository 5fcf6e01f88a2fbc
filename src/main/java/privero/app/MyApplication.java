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
    }
}
