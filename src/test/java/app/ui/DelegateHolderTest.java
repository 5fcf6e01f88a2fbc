/*
 * Exercises DelegateHolder. Its behaviour is chosen by the int passed first to its constructor and
 * by the object it wraps, which tests read back through its target field. Each test builds holders
 * for one role and checks it. The roles are a size-bounded pattern store, a whole-input matcher, a
 * stream encoder that returns its buffer to a BufferPool, a big-endian byte reader and factories
 * building services and loaders from their targets. Others are listeners that pass menu, insets
 * and flush calls on to a presenter, menu view, layout or dispatcher.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Insets;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import cache.Dependency;
import cache.LruStore;
import compat.ToolbarMenuCallback;
import coordinator.CoordinatorLayout;
import dispatch.MessageDispatcher;
import encode.EncodeOptions;
import header.EndOfStreamException;
import holder.PairHolder;
import loader.ConfiguredLoader;
import numbers.NumberPattern;
import pool.BufferPool;
import provide.InstanceProvider;
import service.CompositeService;
import service.Configuration;
import service.ConfiguredService;
import service.ServiceModule;
import streamloader.DelegatingLoader;
import viewcompat.InsetsWrapper;
import widget.ActionMenuView;
import widget.ActionPresenter;
import widget.Toolbar;
import widget.ValueHolder;

@RunWith(RobolectricTestRunner.class)
public class DelegateHolderTest {

    @Test
    public void patternStoreDropsTheLeastRecentlyUsedPastMaxSizeAndMatchesWholeInputs() {
        // With room for 2: a+ then b+ are stored, touching a+ leaves b+ least recently used, so c+
        // evicts b+. a+ keeps its instance while b+ is compiled anew, evicting c+, and the map
        // still holds 2 entries.
        DelegateHolder store = new DelegateHolder(2);
        Pattern a = store.compilePattern("a+");
        Pattern b = store.compilePattern("b+");
        assertSame(a, store.compilePattern("a+"));
        store.compilePattern("c+");
        assertSame(a, store.compilePattern("a+"));
        assertNotSame(b, store.compilePattern("b+"));
        assertEquals(2, ((LruStore) store.target).map.size());

        // Selector 20 wraps another DelegateHolder whose target is the LruStore; a match must
        // cover the whole input, so a fifth digit or a leading letter fails.
        DelegateHolder matcher = new DelegateHolder(20, (byte) 0);
        NumberPattern fourDigits = new NumberPattern("\\d{4}");
        assertTrue(matcher.matches("0123", fourDigits));
        assertFalse(matcher.matches("01234", fourDigits));
        assertFalse(matcher.matches("x0123", fourDigits));
        // An empty pattern on empty input must be false; the store ends with one entry, so the
        // three "\\d{4}" calls shared one compiled pattern and the empty case added none.
        assertFalse(matcher.matches("", new NumberPattern("")));
        assertEquals(1, ((LruStore) ((DelegateHolder) matcher.target).target).map.size());
    }

    @Test
    public void encodeCopiesTheStreamAndHandsTheBufferBackOnEveryPath() throws IOException {
        BufferPool pool = new BufferPool();
        DelegateHolder encoder = new DelegateHolder(0, pool);
        // 150000 bytes of i*31 truncated to a byte span more than two 65536-byte buffers, so the
        // copy must loop several times.
        byte[] data = new byte[150000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 31);
        }
        File file = File.createTempFile("encoded", ".bin");
        assertTrue(encoder.encode(new ByteArrayInputStream(data), file, new EncodeOptions()));
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        // Asked for 1 byte, the pool hands back a 65536-byte array, which shows the encoder's
        // buffer was returned.
        assertEquals(65536, pool.get(1, byte[].class).length);

        // A path under a regular file cannot be opened, so encode returns false instead of
        // throwing, and the buffer still goes back.
        assertFalse(encoder.encode(new ByteArrayInputStream(data), new File(file, "x"), new EncodeOptions()));
        assertEquals(65536, pool.get(1, byte[].class).length);

        InputStream broken = new InputStream() {
            @Override
            public int read() {
                throw new IllegalStateException("broken");
            }
        };
        // An exception from the stream propagates out of encode, yet the pool again holds the
        // buffer, so it is returned on that path too.
        assertThrows(IllegalStateException.class, () -> encoder.encode(broken, file, new EncodeOptions()));
        assertEquals(65536, pool.get(1, byte[].class).length);
    }

    @Test
    public void byteReaderIsBigEndianSkipsNothingForNegativeCountsAndThrowsAtTheEnd() throws IOException {
        // Bytes 0x12 and 0x34 read as the short 0x1234, so the first byte is the high one; 0xff
        // reads as 255, so bytes are unsigned.
        DelegateHolder reader = new DelegateHolder(0, new ByteArrayInputStream(new byte[] {0x12, 0x34, (byte) 0xff, 1, 2, 3}));
        assertEquals(0x1234, reader.readUnsignedShort());
        assertEquals(255, reader.readByte());
        // A negative count skips nothing and returns 0; after reading 1, skipping 10 with two
        // bytes left returns 2, and the next read throws EndOfStreamException.
        assertEquals(0, reader.skip(-5));
        assertEquals(1, reader.readByte());
        assertEquals(2, reader.skip(10));
        assertThrows(EndOfStreamException.class, reader::readByte);
    }

    @Test
    public void factoriesBuildFromTheirTargets() {
        Configuration configuration = new Configuration() { };
        Dependency dependency = new Dependency() { };
        // Selector 6 builds a ConfiguredService from a PairHolder, taking its first object as
        // configuration and its second as dependency.
        ConfiguredService configured = (ConfiguredService) new DelegateHolder(6, new PairHolder(configuration, dependency)).create();
        assertSame(configuration, configured.configuration);
        assertSame(dependency, configured.dependency);

        InstanceProvider[] providers = {new InstanceProvider() { }, new InstanceProvider() { }, new InstanceProvider() { }, new InstanceProvider() { }};
        ServiceModule[] modules = {new ServiceModule() { }, new ServiceModule() { }};
        // Selector 3 spreads the ValueHolder's slots in order into four providers, two modules and
        // a dependency; the same ValueHolder given to selector 6 must fail with
        // ClassCastException.
        ValueHolder slots = new ValueHolder(providers[0], providers[1], providers[2], providers[3], modules[0], modules[1], dependency);
        CompositeService composite = (CompositeService) new DelegateHolder(3, slots).create();
        assertArrayEquals(providers, composite.providers);
        assertArrayEquals(modules, composite.modules);
        assertSame(dependency, composite.dependency);
        assertThrows(ClassCastException.class, () -> new DelegateHolder(6, slots).create());

        // Selector 12 yields a ConfiguredLoader in mode 1 whose state is the holder's target;
        // selector 18 yields a DelegatingLoader whose delegate is the target; null is passed to
        // newHelper in both cases.
        DelegateHolder loaders = new DelegateHolder(12, (byte) 0);
        ConfiguredLoader loader = (ConfiguredLoader) loaders.newHelper(null);
        assertEquals(1, loader.mode);
        assertSame(loaders.target, loader.state);
        DelegateHolder wrapper = new DelegateHolder(18, (byte) 0);
        assertSame(wrapper.target, ((DelegatingLoader) wrapper.newHelper(null)).delegate);
    }

    @Test
    public void presenterCallbackRefusesItsOwnMenuAndClosesTheRootBeforeReporting() {
        List<String> events = new ArrayList<>();
        MenuModel root = new MenuModel();
        SubMenuModel sub = new SubMenuModel(root, new MenuItemModel(7, 0, null));
        ActionPresenter presenter = new ActionPresenter(root);
        // Before any callback is set, opening the submenu returns false yet records its item id,
        // 7, as the presenter's open submenu.
        DelegateHolder callback = new DelegateHolder(0, presenter);
        assertFalse(callback.onOpenSubMenu(sub));
        assertEquals(7, presenter.openSubMenuId);

        presenter.callback = MenuDialogHelperTest.recorder(events);
        // This list presenter's recorder is what logs "closed root false" below, so closes of the
        // root reach presenters built on it.
        new ListPresenter(root).callback = MenuDialogHelperTest.recorder(events);
        // Opening the presenter's own root menu is refused; only the submenu reaches the callback,
        // logging "opened sub" and returning true.
        assertFalse(callback.onOpenSubMenu(root));
        assertTrue(callback.onOpenSubMenu(sub));
        // Closing the submenu with allMenus true first closes the root with false, seen by the
        // list presenter, and only then reports the submenu close.
        callback.onCloseMenu(sub, true);
        assertEquals(Arrays.asList("opened sub", "closed root false", "closed sub true"), events);
    }

    @Test
    public void menuViewPassesSelectionsAndChangesOnToTheToolbarOwner() {
        // The activity is only built, not set up; its overrides record what the toolbar callback
        // passes on.
        OwnerActivity owner = Robolectric.buildActivity(OwnerActivity.class).get();
        ToolbarMenuCallback toolbarCallback = new ToolbarMenuCallback(owner);
        Toolbar toolbar = new Toolbar(owner);
        ActionMenuView menuView = new ActionMenuView(owner);
        menuView.menuBuilderCallback = toolbarCallback;
        // With selector 2 on the menu view, a selection is unhandled both with no click listener
        // and with one wrapping a toolbar that has none; once the toolbar's listener is the
        // callback, it reaches the owner's onOptionsItemSelected and returns true.
        DelegateHolder holder = new DelegateHolder(2, menuView);
        MenuItem item = new RoboMenuItem(5);
        assertFalse(holder.onMenuItemSelected(null, item));
        menuView.onMenuItemClickListener = new DelegateHolder(0, toolbar);
        assertFalse(holder.onMenuItemSelected(null, item));
        toolbar.onMenuItemClickListener = toolbarCallback;
        assertTrue(holder.onMenuItemSelected(null, item));
        assertSame(item, owner.selected);

        owner.invalidated = false;
        // onMenuChanged must end in the owner's invalidateOptionsMenu, reached through the
        // ToolbarMenuCallback set as menuBuilderCallback.
        holder.onMenuChanged(null);
        assertTrue(owner.invalidated);
    }

    @Test
    public void insetsAreAppliedOnlyWhenTheyChange() {
        CoordinatorLayout layout = new CoordinatorLayout(Robolectric.buildActivity(Activity.class).get());
        View child = new View(layout.getContext());
        child.setFitsSystemWindows(true);
        layout.addView(child);
        // The first insets, with a 24-pixel top, are returned as given, switch on the status bar
        // background, make the layout draw and request layout.
        DelegateHolder listener = new DelegateHolder(0, layout);
        InsetsWrapper top = insets(24);
        assertSame(top, listener.onApplyWindowInsets(layout, top));
        assertTrue(layout.drawStatusBarBackground);
        assertFalse(layout.willNotDraw());
        assertTrue(layout.isLayoutRequested());

        // Laying out clears the request; equal insets in a new object are then ignored, keeping
        // the first instance as lastInsets and requesting no layout.
        layout.layout(0, 0, 100, 100);
        listener.onApplyWindowInsets(layout, insets(24));
        assertSame(top, layout.lastInsets);
        assertFalse(layout.isLayoutRequested());

        // A zero top is a change: the background goes off, the layout again skips drawing, and
        // layout is requested.
        listener.onApplyWindowInsets(layout, insets(0));
        assertFalse(layout.drawStatusBarBackground);
        assertTrue(layout.willNotDraw());
        assertTrue(layout.isLayoutRequested());
    }

    @Test
    public void flushSendsItsMessageOnlyWhilePending() {
        List<Integer> sent = new ArrayList<>();
        // The handler records the what of each message it handles on the main looper.
        MessageDispatcher dispatcher = new MessageDispatcher(new Handler(Looper.getMainLooper(), message -> sent.add(message.what)));
        DelegateHolder flusher = new DelegateHolder(0, dispatcher);
        // With nothing pending the flush sends nothing; once pending is set, a flush queues
        // exactly one message, delivered by idle().
        flusher.flushPending();
        dispatcher.pending = true;
        flusher.flushPending();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(2131296934), sent);
    }

    private static InsetsWrapper insets(int top) {
        // Only the top system-window inset is set, wrapped as the InsetsWrapper the listener
        // takes.
        return new InsetsWrapper(new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, top, 0, 0)).build());
    }

    /**
     * invalidateOptionsMenu is overridden to set a flag, so the test can see that invalidation
     * arrived.
     */
    public static class OwnerActivity extends Activity {

        MenuItem selected;

        boolean invalidated;

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            selected = item;
            return true;
        }

        @Override
        public void invalidateOptionsMenu() {
            invalidated = true;
        }
    }
}
