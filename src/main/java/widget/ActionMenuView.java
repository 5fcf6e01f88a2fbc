package widget;

import android.content.Context;

import compat.ToolbarMenuCallback;

/**
 * An ActionMenuView with the item listener (E) and the menu callback (z) that DelegateHolder kind 2
 * passes its menu's selections and changes to.
 */
public class ActionMenuView extends androidx.appcompat.widget.ActionMenuView {

    public MenuViewItemListener E;

    public ToolbarMenuCallback z;

    public ActionMenuView(Context context) {
        super(context);
    }
}
