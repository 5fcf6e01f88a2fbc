/*
 * Each step sets one option on a builder and returns it, so calls chain after createBuilder in any
 * order.
 */
package builders;

import android.app.Notification;
import android.content.Context;

/** Builder steps for notifications on the "UploadServiceChannel" channel (Android O and later). */
public abstract class ChannelHelper {

    public static Notification.Builder createBuilder(Context context) {
        // The id must match the channel ChannelFactory creates; on Android O and later a
        // notification on a channel that was never registered is not posted.
        return new Notification.Builder(context, "UploadServiceChannel");
    }

    public static Notification.Builder withBadgeIcon(Notification.Builder builder) {
        return builder.setBadgeIconType(Notification.BADGE_ICON_NONE);
    }

    public static Notification.Builder withSettingsText(Notification.Builder builder) {
        return builder.setSettingsText(null);
    }

    public static Notification.Builder withShortcutId(Notification.Builder builder) {
        return builder.setShortcutId(null);
    }

    public static Notification.Builder withTimeout(Notification.Builder builder) {
        return builder.setTimeoutAfter(0);
    }

    public static Notification.Builder withGroupAlert(Notification.Builder builder) {
        return builder.setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
    }
}
