package viewcompat;

import android.view.WindowInsets;

/** Window insets as an InsetsListener gets them; equal when the platform insets are. */
public final class InsetsWrapper {

    public final InsetsImpl impl;

    public InsetsWrapper(WindowInsets insets) {
        this.impl = new InsetsImpl(insets);
    }

    public int getSystemWindowInsetTop() {
        return impl.insets.getSystemWindowInsetTop();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof InsetsWrapper && impl.insets.equals(((InsetsWrapper) other).impl.insets);
    }

    @Override
    public int hashCode() {
        return impl.insets.hashCode();
    }
}
