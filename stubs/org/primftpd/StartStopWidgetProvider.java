package org.primftpd;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the FTP server app's start/stop widget. The FTP server is not part of this build:
 * the intent is built as the callers expect, and nothing here receives it.
 */
public class StartStopWidgetProvider {
    public static Intent buildServerStartStopIntent(Context context) {
        return new Intent(context, StartStopWidgetProvider.class).setAction("org.primftpd.START_STOP");
    }
}
