package coordinator;

import android.content.Context;

import viewcompat.InsetsWrapper;

/**
 * A CoordinatorLayout that keeps the insets last applied to it (n) and whether they leave a top
 * inset for a status-bar background (p).
 */
public class CoordinatorLayout extends androidx.coordinatorlayout.widget.CoordinatorLayout {

    public InsetsWrapper n;

    public boolean p;

    public CoordinatorLayout(Context context) {
        super(context);
    }
}
