/*
 * Logs each finished media scan, its path and resulting content URI, under the "mediaScan" tag.
 */
package app.support;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {

		  @Override
		  public final void onScanCompleted(String path, Uri uri) {
		    AppLog.i("mediaScan", "Scanned " + path + ":");
		    AppLog.i("mediaScan", "-> uri=" + uri);
		  }
		}
