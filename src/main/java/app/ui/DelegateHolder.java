/*
 * Routes many unrelated callbacks through one class: the int kind, fixed at construction, picks
 * the branch in each switch-based method, and target holds the object that branch casts and works
 * on, so each kind must be paired with a target of the expected type. Menu callbacks forward
 * events to an action presenter, action menu view or bottom navigation view, and factory methods
 * build loaders and services. Other methods copy a stream into a file, read and skip bytes, update
 * a coordinator layout on inset changes, and cache compiled regular expressions. The byte-marker
 * constructor nests holders: kind 18 wraps a kind-13 holder and kind 20 wraps a kind-21 pattern
 * cache.
 */
package app.ui;

import viewcompat.InsetsImpl;
import viewcompat.InsetsListener;
import viewcompat.InsetsWrapper;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import widget.ActionMenuView;
import widget.Toolbar;
import coordinator.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import prefs.PrefsHelper;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.settings.DialogButtonListener;
import app.settings.ImageActionListener;
import app.settings.ImageViewerFragment;
import app.settings.NavigationListener;

import cache.Dependency;
import cache.LruStore;
import collections.BoundedMap;
import compat.ToolbarMenuCallback;
import defaults.DefaultValues;
import dialogs.FragmentDialogListener;
import dispatch.MessageDispatcher;
import encode.DataEncoder;
import encode.EncodeOptions;
import factory.InstanceFactory;
import header.ByteReader;
import header.EndOfStreamException;
import holder.PairHolder;
import loader.ConfiguredLoader;
import loader.Loader;
import loader.LoaderFactory;
import loader.LoaderState;
import loader.ModelCache;
import loader.MultiLoaderFactory;
import gallery.ImageItem;
import model.ViewSettings;
import navigation.ItemSelectedListener;
import numbers.NumberPattern;
import pool.BufferPool;
import provide.InstanceProvider;
import service.CompositeService;
import service.Configuration;
import service.ConfiguredService;
import service.ServiceModule;
import streamloader.DelegatingLoader;

import widget.ActionPresenter;
import widget.MenuViewItemListener;
import widget.ToolbarItemListener;
import widget.ValueHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import privero.app.MainActivity;
import privero.app.R;

/**
 * Multi-purpose implementation of several callback and factory interfaces.
 * The behaviour of each method is selected by {@code kind}; {@code target}
 * holds the object the selected behaviour works on.
 */
public final class DelegateHolder implements
    MenuPresenterCallback,
    MenuCallback,
    MenuViewItemListener,
    InstanceFactory,
    InsetsListener,
    LoaderFactory,
    DataEncoder,
    ByteReader {

    /**
     * Set by every constructor except the byte-marker one for kind 22, where it stays null; each
     * method casts it to the type its own logic needs.
     */
    public Object target;
    /**
     * Methods without a switch ignore it and depend only on the runtime type of target.
     */
    public final int kind;

    public DelegateHolder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * No switch in this class has a case for 8, so an instance built here always reaches the
     * default branches.
     */
    public DelegateHolder(Context context) {
        this.kind = 8;
        this.target = new androidx.emoji2.text.EmojiHelper(context, 1);
    }

    /**
     * The byte marker is never read; it only gives this constructor a signature distinct from
     * (int, Object). Kind 12 gets the loader state that newHelper consumes, 18 a nested kind-13
     * holder, 20 a nested pattern cache of 100 entries that matches relies on, 22 leaves target
     * null, and any unlisted kind shares DefaultValues.shared.
     */
    public DelegateHolder(int kind, byte marker) {
        this.kind = kind;
        switch (kind) {
            case 12:
                this.target = new LoaderState(7);
                break;
            case 13:
                this.target = new ModelCache(500L);
                break;
            case 18:
                this.target = new DelegateHolder(13, (byte) 0);
                break;
            case 20:
                this.target = new DelegateHolder(100);
                break;
            case 22:
                break;
            default:
                this.target = DefaultValues.shared;
                break;
        }
    }

    /**
     * Kind 21 pattern cache: maxSize is capacity, and the backing map starts at capacity * 4 / 3 +
     * 1, so 100 gives 400 / 3 + 1 = 134.
     */
    public DelegateHolder(int capacity) {
        this.kind = 21;
        LruStore store = new LruStore();
        store.maxSize = capacity;
        store.map = new BoundedMap(store, capacity * 4 / 3 + 1);
        this.target = store;
    }

    private final void ignoreMenu(MenuModel menuModel) {
    }

    /**
     * Works on an ActionPresenter target for any kind. A closing submenu first closes its parent's
     * root menu with false, and then the presenter's callback, if set, receives the original
     * arguments.
     */
    @Override
    public void onCloseMenu(MenuModel menuModel, boolean allMenus) {
        if (menuModel instanceof SubMenuModel) {
            ((SubMenuModel) menuModel).parentMenu.getRootMenu().close(false);
        }
        MenuPresenterCallback callback = ((ActionPresenter) this.target).callback;
        if (callback != null) {
            callback.onCloseMenu(menuModel, allMenus);
        }
    }

    /**
     * The factory argument is not used. Kind 12 wraps the LoaderState set by the byte-marker
     * constructor; any other kind needs target to be another DelegateHolder, as kind 18 sets up.
     */
    @Override
    public Loader newHelper(MultiLoaderFactory multiLoaderFactory) {
        switch (this.kind) {
            case 12:
                return new ConfiguredLoader(1, (LoaderState) this.target);
            default:
                return new DelegatingLoader((DelegateHolder) this.target);
        }
    }

    /**
     * Kind 6 needs a PairHolder holding a configuration and a dependency. Any other kind needs a
     * ValueHolder whose seven slots are cast in order to four providers, two modules and a
     * dependency, so the slot order must follow that argument order.
     */
    @Override
    public Object create() {
        switch (this.kind) {
            case 6:
                PairHolder pairHolder = (PairHolder) this.target;
                return new ConfiguredService((Configuration) pairHolder.first, (Dependency) pairHolder.second);
            default:
                ValueHolder valueHolder = (ValueHolder) this.target;
                return new CompositeService(
                        (InstanceProvider) valueHolder.first,
                        (InstanceProvider) valueHolder.second,
                        (InstanceProvider) valueHolder.third,
                        (InstanceProvider) valueHolder.fourth,
                        (ServiceModule) valueHolder.fifth,
                        (ServiceModule) valueHolder.sixth,
                        (Dependency) valueHolder.seventh);
        }
    }

    /**
     * Does nothing when the insets equal those the layout last stored. A positive top
     * system-window inset turns on the status-bar background; drawing stays enabled if that
     * background or the layout's own background exists. For example, a top inset of 0 with no
     * background gives setWillNotDraw(true). The same insets object is returned in every case.
     */
    @Override
    public InsetsWrapper onApplyWindowInsets(View view, InsetsWrapper insets) {
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) this.target;
        if (!Objects.equals(coordinatorLayout.lastInsets, insets)) {
            coordinatorLayout.lastInsets = insets;
            boolean willNotDraw = true;
            boolean hasTopInset = insets.getSystemWindowInsetTop() > 0;
            coordinatorLayout.drawStatusBarBackground = hasTopInset;
            if (hasTopInset || coordinatorLayout.getBackground() != null) {
                willNotDraw = false;
            }
            coordinatorLayout.setWillNotDraw(willNotDraw);
            InsetsImpl impl = insets.impl;
            if (!impl.isConsumed()) {
                int childCount = coordinatorLayout.getChildCount();
                int index = 0;
                while (true) {
                    if (index >= childCount) {
                        break;
                    }
                    View childAt = coordinatorLayout.getChildAt(index);
                    if (ViewCompat.getFitsSystemWindows(childAt) && ((CoordinatorLayout.LayoutParams) childAt.getLayoutParams()).getBehavior() != null && impl.isConsumed()) {
                        break;
                    }
                    index++;
                }
            }
            // Requested only when new insets were stored.
            coordinatorLayout.requestLayout();
        }
        return insets;
    }

    /**
     * Copies the whole input stream into the file through a 65536-byte buffer taken from the pool,
     * stopping when read returns -1. It returns true once the file is closed. On an IOException it
     * logs when the StreamEncoder tag allows debug output and returns false, and it rethrows any
     * other throwable. Every path puts the buffer back into the pool and closes the output stream
     * if it was opened. The input stream is never closed here.
     */
    @Override
    public boolean encode(Object data, File file, EncodeOptions options) {
        InputStream inputStream = (InputStream) data;
        BufferPool bufferPool = (BufferPool) this.target;
        byte[] buffer = bufferPool.get(65536, byte[].class);
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                // Only the bytes read in this pass are written, so a short final read does not
                // copy stale data left in the buffer.
                outputStream.write(buffer, 0, read);
            }
            outputStream.close();
            try {
                outputStream.close();
            } catch (IOException ignored) {
            }
            bufferPool.put(buffer);
            return true;
        } catch (IOException exception) {
            if (Log.isLoggable("StreamEncoder", Log.DEBUG)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", exception);
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
            bufferPool.put(buffer);
            return false;
        } catch (Throwable throwable) {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
            bufferPool.put(buffer);
            throw throwable;
        }
    }

    /**
     * Returns the byte as 0 to 255 held in a short; end of stream throws EndOfStreamException, so
     * callers never see -1.
     */
    @Override
    public short readByte() throws IOException {
        int read = ((InputStream) this.target).read();
        if (read != -1) {
            return (short) read;
        }
        throw new EndOfStreamException();
    }

    /**
     * Kind 2 passes an ActionMenuView click to the toolbar's item listener; that listener must
     * itself be a DelegateHolder whose target is the Toolbar. Any other kind treats target as a
     * BottomNavigationView and dispatches on the item id to the main activity and its fullscreen
     * fragment.
     */
    @Override
    public boolean onMenuItemSelected(MenuModel menuModel, MenuItem menuItem) {
        switch (this.kind) {
            case 2:
                boolean handled = false;
                MenuViewItemListener itemListener = ((ActionMenuView) this.target).onMenuItemClickListener;
                if (itemListener != null) {
                    Toolbar toolbar = (Toolbar) ((DelegateHolder) itemListener).target;
                    Iterator it = toolbar.menuHostHelper.menuProviders.iterator();
                    if (it.hasNext()) {
                        it.next().getClass();
                        throw new ClassCastException();
                    }
                    ToolbarItemListener toolbarListener = toolbar.onMenuItemClickListener;
                    // The click counts as handled only if the toolbar has a listener and that
                    // listener returns true.
                    if (toolbarListener != null ? toolbarListener.onMenuItemClick(menuItem) : false) {
                        handled = true;
                    }
                }
                return handled;
            default:
                boolean selected = false;
                // The listener comes from the view's tag, so until a tag is set nothing runs and
                // false is returned.
                ItemSelectedListener listener = (ItemSelectedListener) ((BottomNavigationView) this.target).getTag();
                if (listener != null) {
                    NavigationListener navigationListener = (NavigationListener) listener;
                    int itemId = menuItem.getItemId();
                    MainActivity mainActivity = navigationListener.activity;
                    switch (itemId) {
                        // The selection is counted after the adapter refresh. With any selected
                        // images the dialog offers to delete all of them, so 3 selected gives the
                        // text "3 selected image(s)". With none it names only the file on the
                        // current page.
                        case R.id.nav_activity_delete:
                            ImageViewerFragment imageViewerFragment = mainActivity.fullscreenFragment;
                            imageViewerFragment.pagerAdapter.refresh("fullscreen");
                            int selectedCount = 0;
                            for (int i = 0; i < imageViewerFragment.pagerAdapter.images.size(); i++) {
                                if (imageViewerFragment.pagerAdapter.isSelected(i)) {
                                    selectedCount++;
                                }
                            }
                            int currentItem = imageViewerFragment.viewPager.getCurrentItem();
                            MainActivity hostActivity = (MainActivity) imageViewerFragment.getActivity();
                            if (selectedCount > 0) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
                                builder.setMessage("You are about to delete " + selectedCount + " selected image(s).\n\nAre you sure?");
                                builder.setPositiveButton("Delete", new FragmentDialogListener(7, imageViewerFragment));
                                builder.setNegativeButton("Cancel", new DialogButtonListener(20));
                                builder.show();
                            } else {
                                // Indexed by the pager position, so items must follow the same
                                // order as the pages.
                                ImageItem imageItem = (ImageItem) imageViewerFragment.items.get(currentItem);
                                File file = new File(imageItem.path);
                                AlertDialog.Builder builder2 = new AlertDialog.Builder(hostActivity);
                                builder2.setMessage("You are about to delete the current image '" + file.getName() + "'.\n\nAre you sure?");
                                builder2.setPositiveButton("Delete", new ImageActionListener(imageViewerFragment, file, imageItem, 1));
                                builder2.setNegativeButton("Cancel", new DialogButtonListener(21));
                                builder2.show();
                            }
                            break;
                        // Toggles the shared reverse-order flag, reloads and renotifies the
                        // adapters, and then searches the reloaded items for the previously shown
                        // path to keep that image on screen.
                        case R.id.nav_activity_flip_horiz:
                            ImageViewerFragment imageViewerFragment2 = mainActivity.fullscreenFragment;
                            if (imageViewerFragment2.activity != null) {
                                int currentItem2 = imageViewerFragment2.viewPager.getCurrentItem();
                                // Captured before the reload, because after reordering the same
                                // position holds a different image.
                                ImageItem currentImage = imageViewerFragment2.pagerAdapter.getItem(currentItem2);
                                ViewSettings.reverseOrder = !ViewSettings.reverseOrder;
                                imageViewerFragment2.activity.reloadImages(-1);
                                imageViewerFragment2.viewPagerAdapter.notifyDataSetChanged();
                                if (PrefsHelper.showThumbnails) {
                                    imageViewerFragment2.thumbnailAdapter.notifyDataSetChanged();
                                }
                                Iterator it2 = imageViewerFragment2.items.iterator();
                                int position = 0;
                                while (true) {
                                    if (!it2.hasNext()) {
                                        // If the previous path is gone, the old index is clamped
                                        // to the last item: index 5 with 3 items left goes to 2.
                                        int min = Math.min(currentItem2, imageViewerFragment2.items.size() - 1);
                                        imageViewerFragment2.viewPager.setCurrentItem(min, false);
                                        break;
                                    } else if (((ImageItem) it2.next()).path.equals(currentImage.path)) {
                                        imageViewerFragment2.viewPager.setCurrentItem(position, false);
                                        break;
                                    } else {
                                        position++;
                                    }
                                }
                                if (imageViewerFragment2.items.size() > 0) {
                                    ImageViewerFragment.currentPosition = imageViewerFragment2.viewPager.getCurrentItem();
                                }
                                imageViewerFragment2.updateTitle();
                            }
                            break;
                        case R.id.nav_activity_flip_vert:
                            ImageViewerFragment imageViewerFragment3 = mainActivity.fullscreenFragment;
                            int currentItem3 = imageViewerFragment3.viewPager.getCurrentItem();
                            // Flip state is kept per pager position, and a missing key means not
                            // flipped, so the first press stores TRUE and the next stores FALSE.
                            if (!imageViewerFragment3.pagerAdapter.verticalFlips.containsKey(currentItem3) || !imageViewerFragment3.pagerAdapter.verticalFlips.get(currentItem3)) {
                                imageViewerFragment3.pagerAdapter.verticalFlips.put(currentItem3, Boolean.TRUE);
                            } else {
                                imageViewerFragment3.pagerAdapter.verticalFlips.put(currentItem3, Boolean.FALSE);
                            }
                            imageViewerFragment3.pagerAdapter.refresh("fullscreen");
                            MainActivity mainActivity4 = imageViewerFragment3.activity;
                            if (mainActivity4 != null) {
                                mainActivity4.refreshFullscreen();
                            }
                            break;
                        case R.id.nav_activity_grayscale:
                            ImageViewerFragment imageViewerFragment4 = mainActivity.fullscreenFragment;
                            int currentItem4 = imageViewerFragment4.viewPager.getCurrentItem();
                            // Same per-position toggle as the vertical flip, on the grayscale map.
                            if (!imageViewerFragment4.pagerAdapter.grayscaleFlags.containsKey(currentItem4) || !imageViewerFragment4.pagerAdapter.grayscaleFlags.get(currentItem4)) {
                                imageViewerFragment4.pagerAdapter.grayscaleFlags.put(currentItem4, Boolean.TRUE);
                            } else {
                                imageViewerFragment4.pagerAdapter.grayscaleFlags.put(currentItem4, Boolean.FALSE);
                            }
                            imageViewerFragment4.pagerAdapter.refresh("fullscreen");
                            MainActivity mainActivity5 = imageViewerFragment4.activity;
                            if (mainActivity5 != null) {
                                mainActivity5.refreshFullscreen();
                            }
                            break;
                        case R.id.nav_activity_info:
                            ImageViewerFragment imageViewerFragment5 = mainActivity.fullscreenFragment;
                            imageViewerFragment5.activity.showDetails(imageViewerFragment5.viewPager.getCurrentItem(), imageViewerFragment5.pagerAdapter, false);
                            break;
                        case R.id.nav_activity_more:
                            mainActivity.openOptionsMenu();
                            break;
                        case R.id.nav_activity_order:
                            mainActivity.showList(mainActivity.imageList, 0);
                            break;
                        case R.id.nav_activity_settings:
                            // Passes -1 as the position, where the info action passes the current
                            // pager index.
                            mainActivity.showDetails(-1, mainActivity.imageAdapter, false);
                            break;
                        case R.id.nav_activity_sort:
                            // Same reverse-order toggle as the horizontal flip, applied to the
                            // activity: it resorts, reloads and refreshes without trying to keep
                            // the current image.
                            ViewSettings.reverseOrder = !ViewSettings.reverseOrder;
                            mainActivity.applySort(true);
                            mainActivity.reloadImages(-1);
                            mainActivity.refreshFullscreen();
                            break;
                        default:
                            break;
                    }
                    // Once a listener exists, any id counts as selected, including ids no case
                    // matches.
                    selected = true;
                }
                return selected;
        }
    }

    /**
     * Only kind 2 forwards the change, to the ActionMenuView's builder callback when one is set.
     */
    @Override
    public void onMenuChanged(MenuModel menuModel) {
        switch (this.kind) {
            case 2:
                ToolbarMenuCallback menuCallback = ((ActionMenuView) this.target).menuBuilderCallback;
                if (menuCallback != null) {
                    menuCallback.onMenuChanged(menuModel);
                }
                return;
            default:
                return;
        }
    }

    /**
     * Big-endian: the left operand is read first and becomes the high byte, so the bytes 0x12 and
     * 0x34 give 0x1234, which is 4660.
     */
    @Override
    public int readUnsignedShort() throws IOException {
        return readByte() << 8 | readByte();
    }

    /**
     * Opening the presenter's own root menu returns false. For a submenu, its item id is recorded
     * as the open submenu before the callback, if any, decides the result; with no callback the id
     * is still stored and false is returned.
     */
    @Override
    public boolean onOpenSubMenu(MenuModel menuModel) {
        ActionPresenter actionPresenter = (ActionPresenter) this.target;
        if (menuModel == actionPresenter.menu) {
            return false;
        }
        actionPresenter.openSubMenuId = ((SubMenuModel) menuModel).menuItem.id;
        MenuPresenterCallback callback = actionPresenter.callback;
        if (callback != null) {
            return callback.onOpenSubMenu(menuModel);
        }
        return false;
    }

    /**
     * Caches compiled patterns keyed by source string. The lock covers only the lookup and the
     * insert, not the compile, so two threads that both miss on one string may each compile it;
     * the later put replaces the earlier one, and both patterns are equivalent.
     */
    public Pattern compilePattern(String str) {
        Pattern pattern;
        LruStore store = (LruStore) this.target;
        synchronized (store) {
            pattern = (Pattern) store.map.get(str);
        }
        if (pattern == null) {
            pattern = Pattern.compile(str);
            synchronized (store) {
                store.map.put(str, pattern);
            }
        }
        return pattern;
    }

    /**
     * True only when the whole sequence matches. An empty pattern string returns false directly,
     * and target must be a kind-21 holder, as kind 20 builds. lookingAt rejects inputs without a
     * matching prefix before the full match runs.
     */
    public boolean matches(CharSequence charSequence, NumberPattern numberPattern) {
        String str = numberPattern.pattern;
        if (str.length() == 0) {
            return false;
        }
        Matcher matcher = ((DelegateHolder) this.target).compilePattern(str).matcher(charSequence);
        if (matcher.lookingAt()) {
            return matcher.matches();
        }
        return false;
    }

    /**
     * Posts one message with a fixed what code while holding the dispatcher's lock, and only if
     * pending is set; the flag is not cleared here.
     */
    public void flushPending() {
        synchronized (((MessageDispatcher) this.target).lock) {
            MessageDispatcher dispatcher = (MessageDispatcher) this.target;
            if (dispatcher.pending) {
                dispatcher.handler.obtainMessage(2131296934).sendToTarget();
            }
        }
    }

    /**
     * Returns how many bytes were skipped, and 0 for a negative count. When the stream's skip
     * makes no progress, a single read tells a stalled stream (one byte consumed) apart from end
     * of stream (stop early). For example, a count of 10 with 4 bytes left returns 4.
     */
    @Override
    public long skip(long count) throws IOException {
        if (count < 0) {
            return 0;
        }
        long remaining = count;
        while (remaining > 0) {
            InputStream inputStream = (InputStream) this.target;
            long skipped = inputStream.skip(remaining);
            if (skipped > 0) {
                remaining -= skipped;
            } else if (inputStream.read() != -1) {
                remaining--;
            } else {
                break;
            }
        }
        return count - remaining;
    }
}
