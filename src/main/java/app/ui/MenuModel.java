package app.ui;

import android.view.KeyEvent;

import java.util.ArrayList;

/** A menu: its items, and the presenters that show it and hear it close. */
public class MenuModel {

    /** A performItemAction flag: the menus stay open after the item's action. */
    public static final int FLAG_PERFORM_NO_CLOSE = 1;

    public final ArrayList<MenuItemModel> items = new ArrayList<>();

    public final ArrayList<ListPresenter> presenters = new ArrayList<>();

    /** The menu at the top of this menu's submenu chain: a plain menu is its own root. */
    public MenuModel getRootMenu() {
        return this;
    }

    /** Tells every presenter of this menu that it closes; allMenus says all open menus do. */
    public void close(boolean allMenus) {
        for (ListPresenter presenter : presenters) {
            presenter.onCloseMenu(this, allMenus);
        }
    }

    /**
     * Runs the item's action, then closes all menus unless flags hold FLAG_PERFORM_NO_CLOSE. The
     * items here open no submenus, so presenterCallback, the one to open them with, is not asked.
     * Returns whether the item had an action to run.
     */
    public boolean performItemAction(MenuItemModel item, MenuPresenterCallback presenterCallback, int flags) {
        boolean invoked = item.action != null;
        if (invoked) {
            item.action.run();
        }
        if ((flags & FLAG_PERFORM_NO_CLOSE) == 0) {
            close(true);
        }
        return invoked;
    }

    /** Performs the first item whose shortcut is keyCode; false when no item has it. */
    public boolean performShortcut(int keyCode, KeyEvent keyEvent, int flags) {
        for (MenuItemModel item : items) {
            if (item.shortcutKey != 0 && item.shortcutKey == keyCode) {
                return performItemAction(item, null, flags);
            }
        }
        return false;
    }
}
