package privero.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A dismissed notification is reported to UploadService, which posts it again. */
public class NotificationDismissedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, UploadService.class);
        service.putExtra("notification_id", intent.getIntExtra("notification_id", -1));
        context.startService(service);
    }
}
