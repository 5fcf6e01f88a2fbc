package app.ui;

/** A submenu, opened from menuItem of parentMenu; its root menu is the parent's root. */
public final class SubMenuModel extends MenuModel {

    public final MenuModel parentMenu;

    public final MenuItemModel menuItem;

    public SubMenuModel(MenuModel parentMenu, MenuItemModel menuItem) {
        this.parentMenu = parentMenu;
        this.menuItem = menuItem;
    }

    @Override
    public MenuModel getRootMenu() {
        return parentMenu.getRootMenu();
    }
}
