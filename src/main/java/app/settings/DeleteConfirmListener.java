/*
 * Performs the deletion once the user confirms. Mode 0 trashes every selected pager image, and any
 * other mode trashes the single file held by the owning DeleteClickListener. Both paths then drop
 * the items from the viewer's list, refresh the pager and, when thumbnails are shown, the
 * thumbnail adapter. Both leave the viewer with a back press when nothing is left.
 */
package app.settings;

import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;

import app.support.GalleryUtils;
import gallery.ImageItem;
import prefs.PrefsHelper;

public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
   public final int mode;
   public final DeleteClickListener owner;

   public DeleteConfirmListener(DeleteClickListener owner, int mode) {
      this.owner = owner;
      this.mode=mode;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {

	switch(mode){

	case 0 : {

      ImagePagerAdapter fragment = this.owner.fragment;
      ArrayList<ImageItem> deleted = new ArrayList<>();
      int index = 0;

      while(index < fragment.viewer.pagerAdapter.images.size()) {

         if (fragment.viewer.pagerAdapter.isSelected(index)) {
            String path = fragment.viewer.pagerAdapter.getItem(index).path;
            GalleryUtils.moveToTrash(new File(path));
            deleted.add(fragment.viewer.pagerAdapter.getItem(index));
         }

         ++index;
      }

      // Items are removed only after the scan, so every index passed to isSelected and getItem is
      // read before the viewer's list changes.
      for (ImageItem item : deleted) {
         fragment.viewer.items.remove(item);
      }

      // Clears the selection so the removed positions are not still marked as selected after the
      // refresh.
      fragment.viewer.pagerAdapter.selected.clear();
      fragment.viewer.pagerAdapter.refresh("fullscreen");
      fragment.viewer.viewPagerAdapter.notifyDataSetChanged();
      if (PrefsHelper.showThumbnails) {
         fragment.viewer.thumbnailAdapter.notifyDataSetChanged();
      }

      // An empty viewer has nothing left to show, so the screen is left by a back press.
      if (fragment.viewer.items.size() == 0) {
         fragment.viewer.getActivity().onBackPressed();
      }

      // Returns to the first page, since the earlier position may no longer exist after several
      // removals.
      fragment.viewer.viewPager.setCurrentItem(0);
      if (PrefsHelper.showThumbnails) {
         fragment.viewer.thumbnailList.scrollToPosition(0);
      }

      break;
	}

      default : {
      DeleteClickListener owner = this.owner;
      GalleryUtils.moveToTrash(owner.file);
      ImagePagerAdapter fragment = owner.fragment;
      fragment.viewer.items.remove(owner.item);
      fragment.viewer.pagerAdapter.refresh("fullscreen");

      fragment.viewer.viewPagerAdapter.notifyDataSetChanged();

      if (PrefsHelper.showThumbnails) {
         fragment.viewer.thumbnailAdapter.notifyDataSetChanged();
      }

      if (fragment.viewer.items.size() == 0) {
         fragment.viewer.getActivity().onBackPressed();
      }

      break;
      }
	}
   }
}
