package viewcompat;

import android.view.WindowInsets;

/** The platform insets behind an InsetsWrapper. */
public final class InsetsImpl {

    public final WindowInsets insets;

    InsetsImpl(WindowInsets insets) {
        this.insets = insets;
    }

    public boolean isConsumed() {
        return insets.isConsumed();
    }
}
