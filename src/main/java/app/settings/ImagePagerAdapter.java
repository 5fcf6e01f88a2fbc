package app.settings;

/**
 * Pager adapter backed by the fragment's items list. The page count always follows that list's
 * current size.
 */
public final class ImagePagerAdapter extends c0.a_2 {

    public final ImageViewerFragment viewer;

    public ImagePagerAdapter(ImageViewerFragment imageViewerFragment) {
        super();
        this.viewer = imageViewerFragment;
    }

    // Number of pages shown by the pager.
    @Override
    public final int a() {
        return this.viewer.items.size();
    }
}
