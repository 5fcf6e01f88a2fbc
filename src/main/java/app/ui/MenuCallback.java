package app.ui;

import android.view.MenuItem;

/** Hears a menu's item selections and changes. */
public interface MenuCallback {

    /** True when the selection was handled. */
    boolean onMenuItemSelected(MenuModel menuModel, MenuItem menuItem);

    void onMenuChanged(MenuModel menuModel);
}
