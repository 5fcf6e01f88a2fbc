package app.settings;

import android.view.MotionEvent;
import android.view.View;

/** Keeps a swipe on the thumbnail strip from turning the viewer's pages. */
public final class StripTouchListener implements View.OnTouchListener {

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        view.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }
}
