package app.ui;

/**
 * Shows a menu as a list. Its adapter, made on first use, maps list positions to the menu's
 * items; its callback hears the menu close.
 */
public final class ListPresenter {

    public final MenuModel menu;

    public MenuPresenterCallback callback;

    public ListPresenterAdapter adapter;

    /** Joins the presenters of menu, so that closing the menu reaches this presenter. */
    public ListPresenter(MenuModel menu) {
        this.menu = menu;
        menu.presenters.add(this);
    }

    public void onCloseMenu(MenuModel menuModel, boolean allMenus) {
        if (callback != null) {
            callback.onCloseMenu(menuModel, allMenus);
        }
    }
}
