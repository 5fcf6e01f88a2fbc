/*
 * Handles the viewer's delete button. It counts how many pager images are selected and asks for
 * confirmation. DeleteConfirmListener then deletes either every selected image or just the current
 * file.
 */
package app.settings;

import android.app.AlertDialog;
import android.view.View;

import java.io.File;

import gallery.ImageItem;
import privero.app.MainActivity;

public final class DeleteClickListener implements View.OnClickListener {
	public final ImagePagerAdapter fragment;
	public final File file;
	public final ImageItem item;

	public DeleteClickListener(ImagePagerAdapter fragment, File file, ImageItem item) {
		this.fragment = fragment;
		this.file = file;
		this.item = item;
	}

	@Override
	public final void onClick(View v) {
		ImageViewerFragment viewer = this.fragment.viewer;
		// Refreshes the pager adapter first so the count below runs over its refreshed image list.
		viewer.pagerAdapter.refresh("fullscreen");
		int count = 0;
		int selectedCount = 0;

		for(; count < this.fragment.viewer.pagerAdapter.images.size(); ++count) {

			if (this.fragment.viewer.pagerAdapter.isSelected(count)) {
				++selectedCount;
			}
		}

		MainActivity activity = (MainActivity)this.fragment.viewer.getActivity();
		// Any selection takes priority. With 3 selected, the dialog names 3 images and uses
		// confirm mode 0. Only with none selected does it fall back to the current file with mode
		// 1.
		if (selectedCount > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage("You are about to delete " + selectedCount + " selected image(s).\n\nAre you sure?");
			builder.setPositiveButton("Delete", (new DeleteConfirmListener(this, 0)));
			builder.setNegativeButton("Cancel", (new DialogButtonListener(22)));
			builder.show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage("You are about to delete the current image '" + this.file.getName() + "'.\n\nAre you sure?");
			builder.setPositiveButton("Delete", (new DeleteConfirmListener(this, 1)));
			builder.setNegativeButton("Cancel", (new DialogButtonListener(23)));
			builder.show();
		}

	}
}
