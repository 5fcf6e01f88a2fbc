package app.ui;

/** The list of a ListPresenter: position i shows item i of the presenter's menu. */
public final class ListPresenterAdapter {

    public final ListPresenter presenter;

    public ListPresenterAdapter(ListPresenter presenter) {
        this.presenter = presenter;
    }

    public MenuItemModel getItem(int position) {
        return presenter.menu.items.get(position);
    }
}
