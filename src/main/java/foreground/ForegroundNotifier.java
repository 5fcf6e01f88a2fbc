package foreground;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

public abstract class ForegroundNotifier {

    /** Android Q and later: the service runs in the foreground as a data-sync service. */
    public static void startForeground(Service service, Notification notification) {
        service.startForeground(1999, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
    }
}
