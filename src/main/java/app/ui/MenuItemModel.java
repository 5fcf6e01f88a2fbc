package app.ui;

/**
 * An item of a MenuModel: its id, the key code that performs it as a shortcut (0 for none) and
 * the action it runs (null for none).
 */
public final class MenuItemModel {

    public final int id;

    public final int shortcutKey;

    public final Runnable action;

    public MenuItemModel(int id, int shortcutKey, Runnable action) {
        this.id = id;
        this.shortcutKey = shortcutKey;
        this.action = action;
    }
}
