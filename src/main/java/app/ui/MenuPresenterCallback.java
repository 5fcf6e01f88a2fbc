package app.ui;

/** Hears a presenter's menus open and close. */
public interface MenuPresenterCallback {

    /** allMenus is true when every open menu closes, not only menuModel. */
    void onCloseMenu(MenuModel menuModel, boolean allMenus);

    /** True when the callback opened the submenu itself. */
    boolean onOpenSubMenu(MenuModel menuModel);
}
