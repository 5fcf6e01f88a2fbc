package coordinator;

import android.content.Context;

import viewcompat.InsetsWrapper;

/**
 * A CoordinatorLayout that keeps the insets last applied to it and whether they leave a top inset
 * for a status-bar background.
 */
public class CoordinatorLayout extends androidx.coordinatorlayout.widget.CoordinatorLayout {

    public InsetsWrapper lastInsets;

    public boolean drawStatusBarBackground;

    public CoordinatorLayout(Context context) {
        super(context);
    }
}
