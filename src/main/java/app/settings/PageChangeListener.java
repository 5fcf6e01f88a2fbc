package app.settings;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.support.AppLog;
import gallery.ImageItem;
import pager.OnPageSelectedListener;
import prefs.PrefsHelper;

/**
 * Keeps the thumbnail strip in step with the pager. It moves the selected flag to the new page and
 * passes an offset target to scrollToPosition.
 */
public final class PageChangeListener implements OnPageSelectedListener {

    public final ImageViewerFragment owner;

    public PageChangeListener(ImageViewerFragment owner) {
        this.owner = owner;
    }

    public final void onPageSelected(int position) {

        ImageViewerFragment owner = this.owner;
        owner.updateTitle();
        // Nothing else happens while thumbnails are disabled.
        if (PrefsHelper.showThumbnails) {

            try {
                ImageViewerFragment.currentPosition = position;
                ((LinearLayoutManager) owner.thumbnailList.getLayoutManager()).findFirstVisibleItemPosition();
                int currentIndex = owner.currentIndex;
                int scrollOffset = 0;
                // direction is 1 when moving forward, -1 when moving back, and 0 when the page did
                // not change.
                int direction = position > currentIndex ? 1 : 0;
                if (position < currentIndex) {
                    direction = -1;
                }

                // the first and last pages are scrolled to without an offset
                if (position != 0 && position != owner.viewPagerAdapter.getCount() - 1) {
                    // Example: moving from page 3 to 4 scrolls to 5, and moving from 3 to 2
                    // scrolls to 1.
                    scrollOffset = direction;
                }

                int previousIndex = owner.currentIndex;
                // currentIndex -1 means no item was selected yet, and past the end the item was
                // deleted, so there is no previous flag to clear.
                if (previousIndex != -1 && previousIndex < owner.items.size()) {
                    ((ImageItem) owner.items.get(previousIndex)).selected = Boolean.FALSE;
                    owner.currentIndex = position;
                    ((ImageItem) owner.items.get(position)).selected = Boolean.TRUE;
                    owner.thumbnailList.getAdapter().notifyDataSetChanged();
                    owner.thumbnailList.scrollToPosition(position + scrollOffset);
                } else {
                    owner.currentIndex = position;
                    ((ImageItem) owner.items.get(position)).selected = Boolean.TRUE;
                    owner.thumbnailList.getAdapter().notifyDataSetChanged();
                    owner.thumbnailList.scrollToPosition(position + scrollOffset);
                }

            } catch (Exception e) {
                // Any exception is only logged, so a failed thumbnail update never stops paging.
                AppLog.error("", "onPageSelected", e);
            }
        }
    }
}
