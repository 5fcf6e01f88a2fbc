/*
 * Handles three kinds of taps by the kind it was built with. Kind 0 toggles a viewer page's check
 * mark in the GalleryAdapter's checked map and redraws it. Kind 1 may toggle a gallery grid item's
 * selection before passing the tap on to the adapter's item listener. Kind 2 marks a tapped
 * thumbnail and moves the viewer's pager to its position. source and target are cast per kind, so
 * a wrong pairing fails at the cast.
 */
package app.settings;

import android.view.View;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Iterator;

import app.gallery.GalleryAdapter;
import app.gallery.GalleryItem;
import app.gallery.GalleryItemListener;
import app.gallery.GalleryViewHolder;
import app.gallery.ThumbnailAdapter;
import prefs.PrefsHelper;
import app.support.AppLog;

public final class ViewClickListener implements View.OnClickListener {

    public final int kind;

    /**
     * ImagePagerAdapter for kind 0, GalleryAdapter for kind 1, ThumbnailAdapter for kind 2.
     */
    public final Object source;

    public final int position;

    /**
     * The check ImageView for kind 0, a GalleryViewHolder for kind 1, the tapped GalleryItem for
     * kind 2.
     */
    public final Object target;

    public ViewClickListener(Object source, int position, Object target, int kind) {
        this.kind = kind;
        this.source = source;
        this.position = position;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ImagePagerAdapter adapter = (ImagePagerAdapter) this.source;
                ImageViewerFragment imageViewerFragment = adapter.viewer;
                HashMap checked = imageViewerFragment.pagerAdapter.checked;
                int position = this.position;
                // A missing entry counts as unchecked, so the first tap checks and the next tap
                // unchecks.
                if (!checked.containsKey(position) || !imageViewerFragment.pagerAdapter.checked.get(position)) {
                    imageViewerFragment.pagerAdapter.checked.put(position, Boolean.TRUE);
                } else {
                    imageViewerFragment.pagerAdapter.checked.put(position, Boolean.FALSE);
                }
                imageViewerFragment.pagerAdapter.refresh("fullscreen");
                // Rereads the map just written, so the icon matches the stored state.
                ImageViewerFragment.updateIndicator(imageViewerFragment, (ImageView) this.target, position);
                return;
            case 1:
                boolean r = PrefsHelper.getBoolean(2131755365);
                GalleryViewHolder holder = (GalleryViewHolder) this.target;
                int itemPosition = this.position;
                GalleryAdapter galleryAdapter = (GalleryAdapter) this.source;
                // When this preference is true, taps leave the selection map alone and only reach
                // the item listener.
                if (!r) {
                    if (!galleryAdapter.selected.containsKey(itemPosition) || !galleryAdapter.selected.get(itemPosition)) {
                        galleryAdapter.selected.put(itemPosition, Boolean.TRUE);
                    } else {
                        galleryAdapter.selected.put(itemPosition, Boolean.FALSE);
                    }
                    galleryAdapter.bindSelection(holder, itemPosition);
                }
                ((GalleryItemListener) galleryAdapter.listener).onItemClick(holder, itemPosition, galleryAdapter.images);
                return;
            default:
                ((GalleryItem) this.target).selected = Boolean.TRUE;
                ((ThumbnailAdapter) this.source).notifyDataSetChanged();
                int thumbnailPosition = this.position;
                ImageViewerFragment imageViewerFragment2 = (ImageViewerFragment) ((ThumbnailAdapter) this.source).owner;
                try {
                    if (PrefsHelper.showThumbnails) {
                        Iterator it = imageViewerFragment2.items.iterator();
                        while (it.hasNext()) {
                            ((GalleryItem) it.next()).selected = Boolean.FALSE;
                        }
                        // The shared static position is updated first, so the pager and a later
                        // state save use the tapped index.
                        ImageViewerFragment.currentPosition = thumbnailPosition;
                        ((GalleryItem) imageViewerFragment2.items.get(thumbnailPosition)).selected = Boolean.TRUE;
                        imageViewerFragment2.viewPager.setCurrentItem(ImageViewerFragment.currentPosition);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    AppLog.error("onImageIndicatorClicked", "onImageIndicatorClicked", e);
                    return;
                }
        }
    }

    /**
     * Fixes kind 2 for thumbnail taps.
     */
    public ViewClickListener(ThumbnailAdapter thumbnailAdapter, GalleryItem galleryItem, int position) {
        this.kind = 2;
        this.source = thumbnailAdapter;
        this.target = galleryItem;
        this.position = position;
    }
}
