/*
 * Counts and logs each status-notification build through beforeBuild; the static count lasts for
 * the whole process.
 */
package helpers;

import app.support.AppLog;

public abstract class NotificationHelper {

    /** Counts the status notifications built. */
    public static int buildCount;

    public static void beforeBuild() {
        buildCount++;
        AppLog.d("NotificationHelper", "Building status notification " + buildCount);
    }
}
