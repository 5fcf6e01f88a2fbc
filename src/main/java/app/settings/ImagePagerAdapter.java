/*
 * Supplies the image viewer's pager with one page for each entry in the viewer's item list. Each
 * page reads its flip, grayscale and check state from position-keyed maps on the viewer's
 * GalleryAdapter. Each page also wires its check, select, navigation and delete controls to
 * listeners that carry this adapter and the page position. Any data change also refreshes the
 * thumbnail strip and the title.
 */
package app.settings;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;

import app.gallery.GalleryItem;
import privero.app.R;

public final class ImagePagerAdapter extends PagerAdapter {

    /**
     * The fragment that owns the item list, the gallery adapter and the strip; pages and listeners
     * reach all of that shared state through this field.
     */
    public final ImageViewerFragment viewer;

    public ImagePagerAdapter(ImageViewerFragment imageViewerFragment) {
        super();
        this.viewer = imageViewerFragment;
    }

    // Number of pages shown by the pager.
    @Override
    public final int getCount() {
        // The viewer's list is read on each call, so a replaced viewer.items is only picked up
        // once notifyDataSetChanged runs.
        return this.viewer.items.size();
    }

    /** A page: the image (flipped or gray as marked), its check and select marks and buttons. */
    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(container.getContext()).inflate(R.layout.viewer_page, container, false);
        GalleryItem item = (GalleryItem) viewer.items.get(position);
        SubsamplingScaleImageView image = page.findViewById(R.id.page_image);
        image.setImage(ImageSource.uri(item.path));
        // Boolean.TRUE.equals treats a missing or null map entry as false; a Y scale of -1 mirrors
        // the image top to bottom.
        if (Boolean.TRUE.equals(viewer.pagerAdapter.verticalFlips.get(position))) image.setScaleY(-1f);
        if (Boolean.TRUE.equals(viewer.pagerAdapter.grayscaleFlags.get(position))) {
            // A saturation of 0 removes all colour, and applying the filter through a hardware
            // layer paint grays everything the view draws, whatever the zoom.
            ColorMatrix gray = new ColorMatrix();
            gray.setSaturation(0f);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(gray));
            image.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }
        ImageView check = page.findViewById(R.id.page_check);
        // This stores the default check state for a position that has none yet, then shows the
        // matching drawable.
        ImageViewerFragment.updateIndicator(viewer, check, position);
        // Kind 0 makes a tap toggle the checked entry for this position and redraw this same
        // ImageView.
        check.setOnClickListener(new ViewClickListener(this, position, check, 0));
        ImageView select = page.findViewById(R.id.page_select);
        select.setOnClickListener(new ItemClickListener(this, select, position));
        // The second argument tells the shared navigation listener which of the two buttons was
        // pressed.
        page.findViewById(R.id.page_back).setOnClickListener(new PagerNavClickListener(this, 0));
        page.findViewById(R.id.page_fullscreen).setOnClickListener(new PagerNavClickListener(this, 1));
        page.findViewById(R.id.page_delete).setOnClickListener(new DeleteClickListener(this, new File(item.path), item));
        // The page must be added to the container here; destroyItem removes the same view, and
        // isViewFromObject can compare by identity because the view itself is returned as the page
        // key.
        container.addView(page);
        return page;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object page) {
        container.removeView((View) page);
    }

    @Override
    public final boolean isViewFromObject(View view, Object page) {
        return view == page;
    }

    /** The strip and the title follow the list and the page the pager shows after the change. */
    @Override
    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (viewer.thumbnailAdapter != null) viewer.thumbnailAdapter.notifyDataSetChanged();
        viewer.updateTitle();
    }

    /** Pages are built again after every change, so marks and deletions show at once. */
    @Override
    public final int getItemPosition(Object page) {
        return POSITION_NONE;
    }
}
