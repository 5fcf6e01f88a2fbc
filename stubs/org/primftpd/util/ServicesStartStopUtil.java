package org.primftpd.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Stand-in for the FTP server app's start/stop helper. The FTP server is not part of this build,
 * so no server runs: stopping removes the server notification (id 1), and reissuing posts it
 * again, saying that the server is not running.
 */
public class ServicesStartStopUtil {
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "FtpServerChannel";

    public static void stopServers(Context context) {
        context.getSystemService(NotificationManager.class).cancel(NOTIFICATION_ID);
    }

    public static void ReIssueNotification(Context context) {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "FTP server", NotificationManager.IMPORTANCE_LOW));
        nm.notify(NOTIFICATION_ID, new Notification.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_upload_done)
            .setContentTitle("FTP server")
            .setContentText("Not running")
            .build());
    }
}
