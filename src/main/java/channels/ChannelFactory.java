/*
 * Builds the upload service's channel at low importance with no launcher badge; its id must equal
 * the one ChannelHelper's builders use.
 */
package channels;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public abstract class ChannelFactory {

    /** The channel of UploadService's status notification. */
    public static NotificationChannel createChannel() {
        NotificationChannel channel = new NotificationChannel("UploadServiceChannel", "Upload Service",
                NotificationManager.IMPORTANCE_LOW);
        channel.setShowBadge(false);
        return channel;
    }
}
