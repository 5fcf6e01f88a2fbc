/*
 * Each step turns off one Android Q feature, system-suggested actions or bubbles, and returns the
 * builder for chaining.
 */
package compat;

import android.app.Notification;

/** Builder steps of Android Q and later. */
public abstract class NotificationCompatHelper {

    public static Notification.Builder applyContextualActions(Notification.Builder builder) {
        return builder.setAllowSystemGeneratedContextualActions(false);
    }

    public static Notification.Builder applyBubbleMetadata(Notification.Builder builder) {
        return builder.setBubbleMetadata(null);
    }
}
