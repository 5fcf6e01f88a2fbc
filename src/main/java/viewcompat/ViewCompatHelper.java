package viewcompat;

import android.view.View;

import java.util.WeakHashMap;

/** The view helpers' state per view, weakly keyed so that the views can still be collected. */
public final class ViewCompatHelper {

    public static final WeakHashMap<View, Object> viewMap = new WeakHashMap<>();

    private ViewCompatHelper() {
    }
}
