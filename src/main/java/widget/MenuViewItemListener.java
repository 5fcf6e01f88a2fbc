package widget;

/**
 * The item listener of an ActionMenuView: a DelegateHolder over the Toolbar that shows the menu
 * view, whose kind 2 passes the view's item selections on to that toolbar.
 */
public interface MenuViewItemListener {
}
