package widget;

import app.ui.MenuModel;
import app.ui.MenuPresenterCallback;

/**
 * Presents the action items of menu. openSubMenuId is the item id of the submenu it last opened;
 * callback hears its menus open and close.
 */
public final class ActionPresenter {

    public final MenuModel menu;

    public MenuPresenterCallback callback;

    public int openSubMenuId;

    public ActionPresenter(MenuModel menu) {
        this.menu = menu;
    }
}
