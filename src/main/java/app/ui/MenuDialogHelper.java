/*
 * Shows a menu as a dialog: a list presenter supplies the rows, and the dialog's click, key and
 * dismiss events go back to the submenu model or presenter. A menu close event dismisses the
 * dialog. presenter and menu are used without null checks.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import compat.AppDialog;

public final class MenuDialogHelper
    implements DialogInterface.OnKeyListener, DialogInterface.OnClickListener, DialogInterface.OnDismissListener, MenuPresenterCallback {
    public AppDialog dialog;
    public ListPresenter presenter;
    public SubMenuModel menu;

    /**
     * Dismisses the dialog when all menus close or when this helper's own submenu closes; a close
     * of any other submenu leaves it open.
     */
    @Override
    public final void onCloseMenu(MenuModel menuModel, boolean allMenus) {
        if (allMenus || menuModel == this.menu) {
            AppDialog dialog2 = this.dialog;
            if (dialog2 != null) {
                dialog2.dismiss();
            }
        }
    }

    /**
     * Always false, so no submenu opens from this dialog.
     */
    @Override
    public final boolean onOpenSubMenu(MenuModel menuModel) {
        return false;
    }

    /**
     * The adapter is created lazily on the first click. which is the clicked row and selects the
     * item from that adapter, and the submenu then performs it with no callback and flags 0.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        ListPresenter listPresenter = this.presenter;
        if (listPresenter.adapter == null) {
            listPresenter.adapter = new ListPresenterAdapter(listPresenter);
        }
        MenuItemModel item = listPresenter.adapter.getItem(which);
        this.menu.performItemAction(item, (MenuPresenterCallback) null, 0);
    }

    /**
     * Any dismissal, by whatever route, reaches the presenter as a close of all menus.
     */
    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        ListPresenter listPresenter = this.presenter;
        MenuModel menuModel = this.menu;
        listPresenter.onCloseMenu(menuModel, true);
    }

    /**
     * Back (key code 4) and Menu (key code 82) both take two steps. A first non-repeated key down
     * starts tracking on the window's dispatcher state and is consumed. A later uncanceled key up
     * that is being tracked closes every menu and dismisses the dialog. Every other event,
     * including a key down with no dispatcher state, goes to the menu's shortcut handling.
     */
    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        MenuModel menuModel = this.menu;
        if (keyCode != 82) {
            if (keyCode == 4) {
                if (keyEvent.getAction() == 0 && keyEvent.getRepeatCount() == 0) {
                    Window window = this.dialog.getWindow();
                    if (window != null) {
                        View decorView = window.getDecorView();
                        if (decorView != null) {
                            KeyEvent.DispatcherState keyDispatcherState = decorView.getKeyDispatcherState();
                            if (keyDispatcherState != null) {
                                keyDispatcherState.startTracking(keyEvent, this);
                                return true;
                            }
                        }
                    }
                } else if (keyEvent.getAction() == 1 && !keyEvent.isCanceled()) {
                    Window window2 = this.dialog.getWindow();
                    if (window2 != null) {
                        View decorView2 = window2.getDecorView();
                        if (decorView2 != null) {
                            KeyEvent.DispatcherState keyDispatcherState2 = decorView2.getKeyDispatcherState();
                            if (keyDispatcherState2 != null && keyDispatcherState2.isTracking(keyEvent)) {
                                menuModel.close(true);
                                dialogInterface.dismiss();
                                return true;
                            }
                        }
                    }
                }
            }
        } else if (keyEvent.getAction() == 0 && keyEvent.getRepeatCount() == 0) {
            Window window3 = this.dialog.getWindow();
            if (window3 != null) {
                View decorView3 = window3.getDecorView();
                if (decorView3 != null) {
                    KeyEvent.DispatcherState keyDispatcherState3 = decorView3.getKeyDispatcherState();
                    if (keyDispatcherState3 != null) {
                        keyDispatcherState3.startTracking(keyEvent, this);
                        return true;
                    }
                }
            }
        } else if (keyEvent.getAction() == 1 && !keyEvent.isCanceled()) {
            Window window4 = this.dialog.getWindow();
            if (window4 != null) {
                View decorView4 = window4.getDecorView();
                if (decorView4 != null) {
                    KeyEvent.DispatcherState keyDispatcherState4 = decorView4.getKeyDispatcherState();
                    if (keyDispatcherState4 != null && keyDispatcherState4.isTracking(keyEvent)) {
                        menuModel.close(true);
                        dialogInterface.dismiss();
                        return true;
                    }
                }
            }
        }
        return menuModel.performShortcut(keyCode, keyEvent, 0);
    }
}
