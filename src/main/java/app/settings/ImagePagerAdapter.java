package app.settings;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Pager adapter backed by the fragment's items list. The page count always follows that list's
 * current size.
 */
public final class ImagePagerAdapter extends PagerAdapter {

    public final ImageViewerFragment viewer;

    public ImagePagerAdapter(ImageViewerFragment imageViewerFragment) {
        super();
        this.viewer = imageViewerFragment;
    }

    // Number of pages shown by the pager.
    @Override
    public final int getCount() {
        return this.viewer.items.size();
    }
}
