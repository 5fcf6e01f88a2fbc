package viewcompat;

import android.view.View;

/** Window-inset queries on views. */
public final class ViewInsetsHelper {

    private ViewInsetsHelper() {
    }

    public static boolean getFitsSystemWindows(View view) {
        return view.getFitsSystemWindows();
    }
}
