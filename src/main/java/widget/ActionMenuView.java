package widget;

import android.content.Context;

import compat.ToolbarMenuCallback;

/**
 * An ActionMenuView with the item listener and the menu callback that DelegateHolder kind 2 passes
 * its menu's selections and changes to.
 */
public class ActionMenuView extends androidx.appcompat.widget.ActionMenuView {

    public MenuViewItemListener onMenuItemClickListener;

    public ToolbarMenuCallback menuBuilderCallback;

    public ActionMenuView(Context context) {
        super(context);
    }
}
