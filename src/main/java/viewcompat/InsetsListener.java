package viewcompat;

import android.view.View;

/** Hears the window insets applied to a view; returns the insets left over. */
public interface InsetsListener {

    InsetsWrapper onApplyWindowInsets(View view, InsetsWrapper insets);
}
