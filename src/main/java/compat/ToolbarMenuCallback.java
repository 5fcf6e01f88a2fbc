package compat;

import android.app.Activity;
import android.view.MenuItem;
import android.view.Window;

import app.ui.MenuModel;
import widget.ToolbarItemListener;

/**
 * The menu callbacks of a toolbar that stands in for owner's action bar: a clicked item goes to
 * owner's options-menu handling, and a changed menu has owner prepare its options menu again.
 */
public final class ToolbarMenuCallback implements ToolbarItemListener {

    public final Activity owner;

    public ToolbarMenuCallback(Activity owner) {
        this.owner = owner;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return owner.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
    }

    public void onMenuChanged(MenuModel menuModel) {
        owner.invalidateOptionsMenu();
    }
}
