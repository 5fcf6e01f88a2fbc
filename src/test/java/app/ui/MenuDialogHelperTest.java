/*
 * Tests MenuDialogHelper as the click, key and dismiss listener of a submenu dialog. Before each
 * test, a SubMenuModel under a root MenuModel gets two items that log "first" and "second" when
 * performed; the second is built with KEYCODE_S. A ListPresenter's callback records each close and
 * then passes it to the helper, and the helper is also the dialog's dismiss listener. Tests then
 * compare the logged events and whether the dialog is showing. show() makes every test start from
 * a shown dialog with an empty log.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import compat.AppDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuDialogHelperTest {

    private final List<String> events = new ArrayList<>();

    private final MenuDialogHelper helper = new MenuDialogHelper();

    private MenuModel root;

    /** A shown submenu dialog whose list presenter records its closes before the helper hears them. */
    @Before
    public void showSubmenu() {
        root = new MenuModel();
        helper.menu = new SubMenuModel(root, new MenuItemModel(1, 0, null));
        helper.menu.items.add(new MenuItemModel(2, 0, () -> events.add("first")));
        helper.menu.items.add(new MenuItemModel(3, KeyEvent.KEYCODE_S, () -> events.add("second")));
        helper.presenter = new ListPresenter(helper.menu);
        MenuPresenterCallback record = recorder(events);
        // Closes are logged before the helper hears them, so every close the presenter issues
        // shows up in events; opens go straight to the helper.
        helper.presenter.callback = new MenuPresenterCallback() {
            @Override
            public void onCloseMenu(MenuModel menuModel, boolean allMenus) {
                record.onCloseMenu(menuModel, allMenus);
                helper.onCloseMenu(menuModel, allMenus);
            }

            @Override
            public boolean onOpenSubMenu(MenuModel menuModel) {
                return helper.onOpenSubMenu(menuModel);
            }
        };
        helper.dialog = new AppDialog(Robolectric.buildActivity(Activity.class).setup().get());
        // The helper hears every dismissal, including ones it did not start.
        helper.dialog.setOnDismissListener(helper);
        show();
    }

    @Test
    public void clickPerformsTheItemAtItsPositionAndClosesTheMenus() {
        // Position 1 is the second item: it runs, then the menus close with allMenus true and the
        // dialog is gone.
        helper.onClick(helper.dialog, 1);
        assertEquals(Arrays.asList("second", "closed sub true"), events);
        assertFalse(helper.dialog.isShowing());
    }

    @Test
    public void onlyClosingAllMenusOrItsOwnDismissesAndDismissalClosesAll() {
        // Closing the root with allMenus false leaves the dialog showing; the same root with true
        // dismisses it.
        helper.onCloseMenu(root, false);
        assertTrue(helper.dialog.isShowing());
        helper.onCloseMenu(root, true);
        assertFalse(helper.dialog.isShowing());
        show();
        // Closing the helper's own menu dismisses even with false; once idled, the dismissal
        // closes the submenu with true, so dismissal closes all menus.
        helper.onCloseMenu(helper.menu, false);
        assertFalse(helper.dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("closed sub true"), events);
    }

    @Test
    public void menuAndBackCloseOnTheirTrackedKeyUpAndOtherKeysAreShortcuts() {
        // For both MENU and BACK, an up with no tracked down, a repeated down and a canceled up
        // are all unhandled; only a first down is tracked and consumed, and the next plain up
        // closes the menus and dismisses.
        for (int key : new int[] {KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_BACK}) {
            KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, key);
            KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, key);
            assertFalse(helper.onKey(helper.dialog, key, up));
            assertFalse(helper.onKey(helper.dialog, key, KeyEvent.changeTimeRepeat(down, 0, 1)));
            assertTrue(helper.onKey(helper.dialog, key, down));
            assertFalse(helper.onKey(helper.dialog, key, KeyEvent.changeFlags(up, KeyEvent.FLAG_CANCELED)));
            assertTrue(helper.dialog.isShowing());
            events.clear();
            assertTrue(helper.onKey(helper.dialog, key, up));
            assertEquals(Arrays.asList("closed sub true"), events);
            assertFalse(helper.dialog.isShowing());
            show();
        }
        events.clear();
        // Other keys act as shortcuts: T matches no item and is unhandled, while S performs the
        // second item and closes all menus.
        assertFalse(helper.onKey(helper.dialog, KeyEvent.KEYCODE_T, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_T)));
        assertTrue(helper.onKey(helper.dialog, KeyEvent.KEYCODE_S, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S)));
        assertEquals(Arrays.asList("second", "closed sub true"), events);
    }

    /** Shows the dialog once the dismissal before, if any, has been delivered. */
    private void show() {
        shadowOf(Looper.getMainLooper()).idle();
        helper.dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        // Events from showing and from earlier steps are dropped, so each check starts from an
        // empty list.
        events.clear();
    }

    /** Records each open and close, naming the menu "sub" or "root". */
    static MenuPresenterCallback recorder(List<String> events) {
        return new MenuPresenterCallback() {
            @Override
            public void onCloseMenu(MenuModel menuModel, boolean allMenus) {
                // A close of the submenu with allMenus true, for example, is logged as "closed sub
                // true".
                events.add("closed " + name(menuModel) + " " + allMenus);
            }

            @Override
            public boolean onOpenSubMenu(MenuModel menuModel) {
                events.add("opened " + name(menuModel));
                return true;
            }
        };
    }

    private static String name(MenuModel menuModel) {
        // Any MenuModel that is not a SubMenuModel is logged as "root".
        return menuModel instanceof SubMenuModel ? "sub" : "root";
    }
}
