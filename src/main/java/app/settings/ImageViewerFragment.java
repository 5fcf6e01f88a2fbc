/*
 * Shows a list of gallery images as swipeable pages with an optional horizontal thumbnail strip,
 * and keeps the action bar title in step with the current page. The pager's adapter and the click
 * listeners read items and the GalleryAdapter (pagerAdapter) from this fragment; that adapter
 * holds the position-keyed checked and selected maps they all update. currentPosition is static,
 * so all instances share it, and it also goes into the saved state bundle. onViewCreated creates
 * viewPager, viewPagerAdapter and the strip, so it must run before setItems, which uses them.
 */
package app.settings;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.gallery.GalleryAdapter;
import app.gallery.GalleryItem;
import app.gallery.ThumbnailAdapter;
import prefs.PrefsHelper;
import privero.app.MainActivity;
import privero.app.R;

public class ImageViewerFragment extends Fragment {

    public RecyclerView thumbnailList;

    /**
     * Raw list of GalleryItem entries; indexes match pager pages and thumbnail rows.
     */
    public ArrayList items;

    public ThumbnailAdapter thumbnailAdapter;

    public Boolean defaultFullscreen;

    /**
     * Value stored for a position's check mark the first time updateIndicator sees that position.
     */
    public Boolean defaultChecked;

    public MainActivity activity;

    public ViewPager viewPager;

    public SubsamplingScaleImageView fullImageView;

    public ImagePagerAdapter viewPagerAdapter;

    public Drawable uncheckedDrawable;

    public Drawable checkedDrawable;

    public View rootView;

    public GalleryAdapter pagerAdapter;

    public Bitmap placeholderBitmap;

    public Bundle savedState;

    /**
     * Index of the highlighted thumbnail, or -1 until the strip has set one.
     */
    public int currentIndex;

    /**
     * Page to show, shared across instances and restored from the bundle when the view is rebuilt.
     */
    public static int currentPosition = 0;

    public ImageViewerFragment() {
        this.items = new ArrayList<>();
        this.currentIndex = -1;
        Boolean bool = Boolean.FALSE;
        this.defaultChecked = bool;
        this.defaultFullscreen = bool;
    }

    public ImageViewerFragment(int i) {
    }

    /**
     * This lazily fills the checked map, so a position not yet seen gets defaultChecked before it
     * is read. Example: position 3 has no entry and defaultChecked is false, so false is stored
     * and the unchecked drawable is shown.
     */
    public static void updateIndicator(ImageViewerFragment imageViewerFragment, ImageView imageView, int position) {
        HashMap checked = imageViewerFragment.pagerAdapter.checked;
        if (!checked.containsKey(position)) {
            imageViewerFragment.pagerAdapter.checked.put(position, imageViewerFragment.defaultChecked);
        }
        if (imageViewerFragment.pagerAdapter.checked.get(position)) {
            imageView.setImageDrawable(imageViewerFragment.checkedDrawable);
        } else {
            imageView.setImageDrawable(imageViewerFragment.uncheckedDrawable);
        }
    }

    public final void updateTitle() {
        MainActivity mainActivity = activity;
        if (mainActivity != null) {
            // Does nothing unless the fragment is attached to an activity.
            mainActivity.pendingShare();
            int currentItem = this.viewPager.getCurrentItem();
            if (this.items.size() > 0) {
                GalleryItem item = pagerAdapter.getItem(currentItem);
                // The counter is 1-based, so page index 2 of 5 items gives "name [3/5]".
                String title = item.name + " [" + (this.viewPager.getCurrentItem() + 1) + "/" + this.items.size() + "]";
                activity.getSupportActionBar().setTitle(title);
                return;
            }
            // With an empty list the raw page index is used, so the title reads "No image [0/0]".
            String format = "No image [" + this.viewPager.getCurrentItem() + "/" + this.items.size() + "]";
            activity.getSupportActionBar().setTitle(format);
        }
    }

    /**
     * The list and the gallery adapter are replaced before the pager is notified, because
     * rebuilding pages reads both through this fragment.
     */
    public final void setItems(ArrayList items, GalleryAdapter galleryAdapter, int position) {
        this.items = items;
        this.pagerAdapter = galleryAdapter;
        currentPosition = position;
        galleryAdapter.notifyDataSetChanged();
        this.viewPagerAdapter.notifyDataSetChanged();

        if (PrefsHelper.showThumbnails) {
            // A new strip adapter is swapped in, so the strip never shows the old list.
            this.thumbnailAdapter = new ThumbnailAdapter(items, getContext(), this);
            this.thumbnailList.swapAdapter(this.thumbnailAdapter, true);
            this.thumbnailAdapter.notifyDataSetChanged();

            // Every item is cleared first, so at most the item at currentPosition ends up
            // highlighted.
            Iterator it = items.iterator();
            while (it.hasNext()) {
                ((GalleryItem) it.next()).selected = Boolean.FALSE;
            }
            // An out-of-range position leaves no thumbnail highlighted and keeps the old
            // currentIndex; for example, with 3 items and position 5 nothing is marked.
            if (items.size() > currentPosition) {
                this.thumbnailList.scrollToPosition(currentPosition);
                ((GalleryItem) items.get(currentPosition)).selected = Boolean.TRUE;
                this.currentIndex = currentPosition;
            }
        }

        // This runs after the pager was notified, so the new pages exist; ViewPager clamps an
        // index past the end to the last page.
        this.viewPager.setCurrentItem(currentPosition);
        updateTitle();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.activity = (MainActivity) getActivity();
        // The view is not attached here; the fragment framework attaches the view that is
        // returned.
        this.rootView = layoutInflater.inflate(2131492975, viewGroup, false);
        return this.rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The live pager page is copied into the static field before saving, so the bundle and the
        // field agree.
        currentPosition = this.viewPager.getCurrentItem();
        bundle.putInt("publicPosition", currentPosition);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.savedState = bundle;
        // A restored bundle overrides whatever position the static field held.
        if (bundle != null) {
            currentPosition = bundle.getInt("publicPosition");
        }
        this.viewPager = (ViewPager) view.findViewById(2131296588);
        ImagePagerAdapter adapter = new ImagePagerAdapter(this);
        this.viewPagerAdapter = adapter;
        this.viewPager.setAdapter(adapter);
        // Up to five pages on each side stay built, so instantiateItem runs for them ahead of a
        // swipe.
        this.viewPager.setOffscreenPageLimit(5);
        // Set before the page listener is added, so this first jump does not reach
        // PageChangeListener.
        this.viewPager.setCurrentItem(currentPosition);

        if (PrefsHelper.showThumbnails) {
            this.thumbnailList = (RecyclerView) view.findViewById(2131296602);
            // A horizontal grid with a span of 1 gives a single scrolling row of thumbnails.
            this.thumbnailList.setLayoutManager(new GridLayoutManager(getContext(), 1, RecyclerView.HORIZONTAL, false));
            this.thumbnailAdapter = new ThumbnailAdapter(this.items, getContext(), this);
            this.thumbnailList.setAdapter(this.thumbnailAdapter);
            this.thumbnailList.setVisibility(View.VISIBLE);
            // Unlike setItems, this path sets currentIndex even when the position is beyond the
            // list.
            if (this.items.size() > currentPosition) {
                ((GalleryItem) this.items.get(currentPosition)).selected = Boolean.TRUE;
            }
            this.currentIndex = currentPosition;
            this.thumbnailAdapter.notifyDataSetChanged();
            this.thumbnailList.scrollToPosition(currentPosition);
        }

        // Register the page change listener on the pager.
        PageChangeListener pageChangeListener = new PageChangeListener(this);
        this.viewPager.addOnPageChangeListener(pageChangeListener);
        // The bottom navigation is set up again whenever the view is made again (after the settings).
        new NavigationListener(activity, view.findViewById(R.id.viewer_nav));
        new NavigationListener(activity, view.findViewById(R.id.viewer_nav_more));

        if (PrefsHelper.showThumbnails) {
            this.thumbnailList.setOnTouchListener(new StripTouchListener());
        }
        updateTitle();
    }
}
