package widget;

import android.view.MenuItem;

/** Hears the items clicked in a toolbar's menu. */
public interface ToolbarItemListener {

    /** True when the item was handled. */
    boolean onMenuItemClick(MenuItem item);
}
