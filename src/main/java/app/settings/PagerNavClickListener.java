/*
 * Handles the viewer's navigation buttons. Mode 0 acts as a back press. Any other mode toggles
 * fullscreen and shows the thumbnail strip only when thumbnails are enabled and fullscreen is off.
 */
package app.settings;

import android.view.View;

import prefs.PrefsHelper;

public final class PagerNavClickListener implements View.OnClickListener {

  public final int mode;

  public final ImagePagerAdapter fragment;

  @Override
  public final void onClick(View view) {
    switch (mode) {
      case 0:
        this.fragment.viewer.getActivity().onBackPressed();
        return;
      default: {
        ImagePagerAdapter imagePagerAdapter = this.fragment;
        imagePagerAdapter.viewer.activity.toggleFullscreen();
        boolean thumbnailsEnabled = PrefsHelper.showThumbnails;
        ImageViewerFragment viewer = imagePagerAdapter.viewer;
        // fullscreenActive is read after the toggle, so the strip follows the new state; GONE also
        // frees the strip's layout space.
        if (thumbnailsEnabled && !viewer.activity.fullscreenActive) {
          View thumbnails = viewer.thumbnailList;
          if (thumbnails != null) {
            thumbnails.setVisibility(View.VISIBLE);
          }
        } else {
          View thumbnails = viewer.thumbnailList;
          if (thumbnails != null) {
            thumbnails.setVisibility(View.GONE);
          }
        }
        return;
      }
    }
  }

  public PagerNavClickListener(ImagePagerAdapter imgPagerAdapter, int operation) {
    this.mode = operation;
    this.fragment = imgPagerAdapter;
  }
}
