package privero.app;

import app.service.ServiceRefresher;

import channels.ChannelFactory;

import foreground.ForegroundNotifier;

import json.JsonCodec;

import helpers.NotificationHelper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import prefs.PrefsHelper;

import app.settings.AlbumSource;
import app.settings.UploadBinder;
import app.settings.UploadCallback;
import app.settings.WakeLockHolder;
import app.settings.WakeLockManager;

import builders.ChannelHelper;

import androidx.collection.ArraySet;

import compat.NotificationCompatHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.support.AppLog;
import app.support.GalleryUtils;

import org.apache.ftpserver.ftpletcontainer.impl.DefaultFtpletContainer;
import org.primftpd.StartStopWidgetProvider;
import org.primftpd.util.ServicesStartStopUtil;

import privero.app.utils.StoredTask;

/**
 * Foreground upload service that keeps a status notification under id 1999. It restores stored
 * upload tasks from disk on first start and relays upload callbacks to a bound listener.
 */
public class UploadService extends Service implements UploadCallback {

    // Debug/Info counters
    public static int startCount; // Service start calls
    public static int createCount; // Service creation count
    public static int bindCount; // Service bind count

    // Static queues
    public static final ConcurrentLinkedQueue<File> pendingFiles = new ConcurrentLinkedQueue<>();
    /**
     * Filled by queueTask, by restoreTasks after clearing it, and by failed uploads.
     */
    public static final ConcurrentLinkedQueue<StoredTask> retryQueue = new ConcurrentLinkedQueue<>();

    // Static state helpers
    public static WakeLockHolder wakeLock = null;

    // Internal flags
    public boolean started = false; // True once onStartCommand has run
    public static boolean unusedFlag = false;

    // Monitoring / UI updates
    public final Handler mainHandler = new Handler();
    public final ServiceRefresher refresher = new ServiceRefresher(16, this);
    public final String defaultStatus = "";

    public static boolean pendingFlag = false;
    public static boolean serviceRunning = false; // Static reference to detect if already running

    // Static upload counters
    public static int restoredCount = 0;
    public static int queuedCount = 0;
    public static int sentCount = 0;

    // Notification handling
    public Notification statusNotification;
    public static boolean skipEmptyStatus = true;

    // Bindings and callbacks
    public final UploadBinder binder = new UploadBinder(this);
    public UploadCallback listener;

    // Current task
    public AlbumSource currentTask = null;
    public static long lastRefreshTime;

    // Date formatter for notification timestamps
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * Writes a task to disk storage as a JSON file, moving or copying the
     * pending files into a subfolder named by the task date.
     */
    public static void storeTask(StoredTask task) {
        JsonCodec codec = new JsonCodec();
        File storedTasksDir = PrefsHelper.getFolder("StoredTasks", false);
        File taskDir = new File(storedTasksDir, task.str_Date);
        // Set before serialising so the stored JSON records its own folder.
        task.str_FolderLocation = taskDir.getAbsolutePath();
        AppLog.info("UploadService", "StoreTask: " + task.str_FolderLocation);

        if (!taskDir.exists()) taskDir.mkdirs();

        // Only the value 1 keeps the originals by copying; any other value moves them into
        // taskDir.
        int moveToStore = PrefsHelper.getInt(R.string.key_move_to_store);
        // Any failure below is logged, not thrown. Files already moved stay in taskDir, and a
        // folder without StoredTask.json is ignored by restoreTasks.
        try {
            boolean copyFiles = moveToStore == 1; // Keep copies if configured
            ArrayList<File> filesToRemove = new ArrayList<>();
            ArrayList<String> newFileList = new ArrayList<>();

            // Keep the task's files that still exist
            for (String s : task.files) {
                File f = new File(s);
                if (f.exists()) newFileList.add(s);
            }

            // Process currently pending files
            for (File f : pendingFiles) {
                if (f.exists()) {
                    task.org_files.add(f.getAbsolutePath());
                    File source = new File(f.getAbsolutePath());
                    File targetFile = new File(taskDir, source.getName());

                    if (copyFiles) GalleryUtils.copyFile(source, targetFile);
                    else GalleryUtils.moveFile(source, targetFile);

                    newFileList.add(targetFile.getAbsolutePath());
                }
                // Every visited entry leaves the queue, including files already gone from disk, so
                // missing files do not linger in pendingFiles.
                filesToRemove.add(f);
            }

            // Only files seen by the loop above are removed. A file added to pendingFiles while
            // the loop runs may not be visited, and then it stays queued for the next store.
            for (File f : filesToRemove) pendingFiles.remove(f);
            // Timestamp and code are written together; onUploadFinished writes the same pair with
            // 8.
            DefaultFtpletContainer.refreshNeededMS = System.currentTimeMillis();
            DefaultFtpletContainer.refreshNeeded = 7;

            task.org_files = task.org_files;
            // The file list becomes the surviving original paths followed by the new paths inside
            // taskDir.
            task.files = newFileList;

            // Write JSON info file
            String json = codec.toJson(task);
            // This name must match the file restoreTasks looks for in each task folder.
            File jsonFile = new File(taskDir, "StoredTask.json");
            // restoreTasks reads only the first line of this file, so the codec output must stay
            // on a single line or restored tasks fail to parse and are skipped.
            try (FileWriter writer = new FileWriter(jsonFile)) {
                writer.write(json);
            }

        } catch (Exception ex) {
            // Catch all to avoid crash
            AppLog.error("UploadService", "StoreTask failed: " + task.str_FolderLocation, ex);
        }
    }

    /**
     * Queues a stored task for retry attempt.
     */
    public static void queueTask(StoredTask t) {
        // No duplicate check; queueing the same task twice leaves two entries.
        retryQueue.add(t);
    }

    @Override
    public final void onUploadStarted(boolean success, AlbumSource source) {
        updateNotification("Upload started");
        wakeLock.acquire();
        // The listener is always told true, whatever success value came in. The same holds in
        // onUploadFinished.
        if (listener != null) listener.onUploadStarted(true, source);
    }

    @Override
    public final void notifyStatus(AlbumSource source, String... message) {
        updateNotification(message[0]);
        if (listener != null) listener.notifyStatus(source, message);
    }

    @Override
    public final void onUploadFinished(boolean success, AlbumSource source, StoredTask task, String status, Map result) {

        // currentTask must be set before an upload finishes. In monitoring mode the task is
        // written back to disk and currentTask stays assigned. The method returns before clearing
        // it and before telling the listener.
        if (currentTask.monitoring) {
            // Monitoring mode: the task stays stored on disk and the current source is marked done
            if (status.equalsIgnoreCase("ok")) {
                if (task != null) {
                    task.str_LastStatus = "ok";
                    UploadService.storeTask(task);
                }
                currentTask.done = true;
                updateNotification("Monitoring...");
            } else {
                updateNotification("Upload failed");
                AlbumSource.reportStatus(null, status, source);
                if (task != null) {
                    task.str_LastStatus = status;
                    UploadService.storeTask(task);
                }
                currentTask.done = true;
            }
            // Releases the lock taken in onUploadStarted. Both branches of this method release
            // once, matching one acquire per upload.
            wakeLock.release();
            return;
        }

        // Standard normal state upload completion
        if (status.equalsIgnoreCase("ok")) {
            updateNotification("Upload finished");
            if (task != null) {
                task.str_LastStatus = "ok";
                // Only a successful upload removes the task's stored folder.
                GalleryUtils.deleteStoredTask(task);
            }
        } else {
            updateNotification("Upload failed");
            AlbumSource.reportStatus(null, status, source);
            if (task != null) {
                task.str_LastStatus = status;
                // A failed task is requeued in memory. Its stored folder is not deleted here, so
                // restoreTasks can pick it up again on a later first start.
                retryQueue.add(task);
            }
        }

        // Cleared before the listener is called, so the listener already sees no current task.
        currentTask = null;
        wakeLock.release();

        if (listener != null) listener.onUploadFinished(true, source, task, status, result);
        DefaultFtpletContainer.refreshNeededMS = System.currentTimeMillis();
        DefaultFtpletContainer.refreshNeeded = 8;
    }

    /**
     * Loads all persisted upload tasks from disk and requeues them.
     */
    public final void restoreTasks() {
        // Cleared first so a repeated restore does not queue the same stored task twice.
        retryQueue.clear();
        restoredCount = 0;
        updateNotification("Service running");

        File base = PrefsHelper.getFolder("StoredTasks", false);
        for (File dir : base.listFiles()) {
            File f = new File(dir, "StoredTask.json");
            if (f.exists()) {
                try {
                    FileReader fileReader = new FileReader(f);
                    BufferedReader reader = new BufferedReader(fileReader);
                    String json = reader.readLine();
                    reader.close();
                    StoredTask storedTask = (StoredTask) new JsonCodec().fromJson(StoredTask.class, json);

                    // Remove missing files
                    ArrayList<String> missing = new ArrayList<>();
                    for (String s : storedTask.files) {
                        File test = new File(s);
                        if (!test.exists()) missing.add(s);
                    }
                    // Removal runs after the scan because removing from storedTask.files while
                    // iterating it would throw ConcurrentModificationException.
                    for (String s : missing) storedTask.files.remove(s);

                    // Tasks loaded from disk are never marked ongoing.
                    storedTask.bOngoing = false;

                    // A task with no surviving files is not queued; its stored folder is deleted
                    // instead.
                    if (storedTask.files.size() > 0) queueTask(storedTask);
                    else GalleryUtils.deleteStoredTask(storedTask);
                } catch (Exception ex) {
                    // Skip unreadable tasks
                }
            }
        }
    }

    /**
     * Updates or recreates the service Foreground Notification.
     */
    public final void updateNotification(String text) {
        // While skipEmptyStatus is true, a null text does nothing, including the call made when
        // the status notification is dismissed.
        if (text == null && skipEmptyStatus) return;

        String message = defaultStatus;
        // Text that is null or equal to defaultStatus reposts the previous notification if its
        // ticker contains defaultStatus; otherwise the message falls back to defaultStatus.
        if (text != null && !defaultStatus.equalsIgnoreCase(text)) message = text;
        else if (statusNotification != null && statusNotification.tickerText.toString().contains(defaultStatus)) {
            NotificationManager nm = getSystemService(NotificationManager.class);
            nm.notify(1999, statusNotification);
            return;
        }

        String time = timeFormat.format(new Date());
        // Example: "14:03:27 Upload started".
        text = time + " " + message;

        UploadService context = UploadService.this;
        PendingIntent contentIntent;

        Intent appIntent = new Intent(context, MainActivity.class);
        contentIntent = PendingIntent.getActivity(context, 0, appIntent,
                PendingIntent.FLAG_IMMUTABLE);

        String title = "Background Send";

        UploadService ctx = UploadService.this;
        Intent serverStartIntent = StartStopWidgetProvider.buildServerStartStopIntent(ctx);
        PendingIntent.getBroadcast(ctx, 0, serverStartIntent, PendingIntent.FLAG_IMMUTABLE);

        long postTime = System.currentTimeMillis();
        Intent repeaterIntent = new Intent(ctx, NotificationDismissedReceiver.class);
        // The extra key and id match what onStartCommand checks to detect a dismissed status
        // notification.
        repeaterIntent.putExtra("notification_id", 1999);
        PendingIntent dismissRepeatIntent = PendingIntent.getBroadcast(
                ctx, 0, repeaterIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        ArrayList<Object> actions = new ArrayList<>();
        ArrayList<Object> personList = new ArrayList<>();
        ArrayList<Object> invisibleActions = new ArrayList<>();

        Notification n = new Notification();
        n.when = System.currentTimeMillis();
        n.audioStreamType = -1;
        ArrayList<String> people = new ArrayList<>();

        // Ticker, title and text are each cut to at most 5120 characters.
        n.tickerText = (text.length() > 5120) ? text.subSequence(0, 5120) : text;
        if (title.length() > 5120) title = (String) title.subSequence(0, 5120);
        if (text.length() > 5120) text = (String) text.subSequence(0, 5120);

        n.icon = R.drawable.ic_quantum;
        n.flags |= Notification.FLAG_ONGOING_EVENT;
        n.deleteIntent = dismissRepeatIntent;
        n.when = postTime;

        String groupKey = null;
        boolean showWhen = false;
        boolean localOnly = false;
        String sortKey = null;
        Notification publicVersion = null;
        int priority = Notification.PRIORITY_DEFAULT;
        String category = null;
        int color = Notification.COLOR_DEFAULT;
        int visibility = Notification.VISIBILITY_PRIVATE;
        boolean isGroupSummary = false;

        Bitmap largeIcon = null;
        CharSequence contentInfo = null;
        int progressMax = 0;
        int progress = 0;
        boolean progressIndeterminate = false;

        PendingIntent contentActivityIntent = contentIntent;

        Notification.Builder b;
        Bundle bundle = new Bundle();

        // From Android O a notification must belong to a channel, so the builder comes from
        // ChannelHelper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            b = ChannelHelper.createBuilder(this);
        } else {
            b = new Notification.Builder(this);
        }
        b.setWhen(n.when)
                .setSmallIcon(n.icon, n.iconLevel)
                .setContent(n.contentView)
                .setTicker(n.tickerText, null)
                .setVibrate(n.vibrate)
                .setLights(n.ledARGB, n.ledOnMS, n.ledOffMS)
                .setOngoing((n.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                .setOnlyAlertOnce((n.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                .setAutoCancel((n.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                .setDefaults(n.defaults)
                .setContentTitle(title)
                .setContentText(text)
                .setContentInfo(contentInfo)
                .setContentIntent(contentActivityIntent)
                .setDeleteIntent(n.deleteIntent)
                .setFullScreenIntent(null, (n.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
                .setLargeIcon(largeIcon)
                .setNumber(0)
                .setProgress(progressMax, progress, progressIndeterminate);

        b.setSubText(null)
                .setUsesChronometer(false)
                .setPriority(priority);

        // The action list is always empty
        Iterator<Object> actionIterator = actions.iterator();
        if (actionIterator.hasNext()) {
            actionIterator.next().getClass();
            throw new ClassCastException();
        }

        b.setShowWhen(showWhen);

        b.setLocalOnly(localOnly)
                .setGroup(groupKey)
                .setGroupSummary(isGroupSummary)
                .setSortKey(sortKey);

        b.setCategory(category)
                .setColor(color)
                .setVisibility(visibility)
                .setPublicVersion(publicVersion)
                .setSound(n.sound, n.audioAttributes);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // Merge person names with the people list, dropping duplicates
            ArrayList<String> names = new ArrayList<>(personList.size());
            Iterator<Object> personIterator = personList.iterator();
            if (personIterator.hasNext()) {
                personIterator.next().getClass();
                throw new ClassCastException();
            }
            ArraySet<String> merged = new ArraySet<>(people.size() + names.size());
            merged.addAll(names);
            merged.addAll(people);
            people = new ArrayList<>(merged);
        }

        if (!people.isEmpty()) {
            for (String person : people) {
                b.addPerson(person);
            }
        }

        Bundle extras;
        if (invisibleActions.size() > 0) {
            extras = new Bundle();
            Bundle carExtensions = extras.getBundle("android.car.EXTENSIONS");
            if (carExtensions == null) {
                carExtensions = new Bundle();
            }
            Bundle carExtensionBundle = new Bundle(carExtensions);
            Bundle listBundle = new Bundle();
            if (invisibleActions.size() > 0) {
                Integer.toString(0);
                if (invisibleActions.get(0) == null) {
                    new Bundle();
                    throw null;
                }
                throw new ClassCastException();
            }
            carExtensions.putBundle("invisible_actions", listBundle);
            carExtensionBundle.putBundle("invisible_actions", listBundle);
            extras.putBundle("android.car.EXTENSIONS", carExtensions);
            bundle.putBundle("android.car.EXTENSIONS", carExtensionBundle);
        } else {
            extras = null;
        }

        b.setExtras(extras)
                .setRemoteInputHistory((CharSequence[]) null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ChannelHelper.withGroupAlert(ChannelHelper.withTimeout(ChannelHelper.withShortcutId(
                    ChannelHelper.withSettingsText(ChannelHelper.withBadgeIcon(b)))));
            if (!TextUtils.isEmpty("UploadServiceChannel")) {
                // On O and later, sound, lights and vibration are cleared here and left to the
                // channel settings.
                b.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Iterator<Object> personIterator = personList.iterator();
            if (personIterator.hasNext()) {
                personIterator.next().getClass();
                throw new ClassCastException();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            NotificationCompatHelper.applyContextualActions(b);
            NotificationCompatHelper.applyBubbleMetadata(b);
        }
        NotificationHelper.beforeBuild();
        Notification notif = b.build();

        statusNotification = notif;
        // Flags are added after build(), so they apply to the posted object. FLAG_NO_CLEAR keeps
        // it from being removed by clear-all.
        notif.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        // Same id 1999 as startForeground, so this replaces the foreground notification in place.
        getSystemService(NotificationManager.class).notify(1999, statusNotification);
    }

    /**
     * Binder callbacks.
     */
    @Override
    public final IBinder onBind(Intent intent) {
        // Incremented on bind and rebind and decremented on unbind, so it counts current bindings.
        bindCount++;
        Log.d("UploadService", "onBind: " + bindCount);
        return binder;
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        bindCount--;
        Log.d("UploadService", "onUnbind: " + bindCount);
        return super.onUnbind(intent);
    }

    @Override
    public final void onRebind(Intent intent) {
        bindCount++;
        Log.d("UploadService", "onRebind: " + bindCount);
        super.onRebind(intent);
    }

    /**
     * Service lifecycle start.
     * On first start goes to foreground mode, gets the wake lock and restores stored tasks.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        startCount++;
        Log.d("UploadService", "Service Started: " + startCount);

        if (intent != null) {
            int notificationId = intent.getIntExtra("notification_id", -1);
            if (notificationId != -1) {
                Log.d("Notification", "Notification dismissed with ID: " + notificationId);
                // Id 1 belongs to the server notification, which is reissued; id 1999 is this
                // service's own status notification.
                if (notificationId == 1) {
                    ServicesStartStopUtil.ReIssueNotification(this.getApplicationContext());
                } else if (notificationId == 1999 && started) {
                    updateNotification(null);
                }
                // A dismissal report that arrives before the service has started ends here and
                // asks not to be restarted, so it never triggers the one-time setup below.
                if (!started) return START_NOT_STICKY;
            }
        }

        started = true;
        // One-time setup is guarded by a static flag shared by all instances; onDestroy resets it.
        if (!serviceRunning) {
            long startTime = System.currentTimeMillis();

            // Setup base service notification
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel sc = ChannelFactory.createChannel();
                NotificationManager nm = getSystemService(NotificationManager.class);
                if (nm != null) nm.createNotificationChannel(sc);
            }
            // statusNotification must be built before startForeground below, which posts that
            // object under id 1999.
            updateNotification("Service Running");
            // Now that there is a status notification, a dismissed one is posted again
            skipEmptyStatus = false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                ForegroundNotifier.startForeground(this, statusNotification);
            else
                startForeground(1999, statusNotification);

            NotificationManager nm = getSystemService(NotificationManager.class);
            nm.notify(1999, statusNotification);

            // wakeLock is static and is set here before restoreTasks. onUploadStarted and
            // onUploadFinished call it without a null check, so no upload callback may run before
            // this line.
            wakeLock = WakeLockManager.getWakeLock("PixQR:ServiceWakeLock");

            restoreTasks();

            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.ic_quantum);

            // The flag is set only after setup finishes. The refresher is first posted 750 ms
            // later.
            if (!serviceRunning) {
                serviceRunning = true;
                mainHandler.postDelayed(refresher, 750);
            }
        }

        // START_STICKY lets the system recreate the service with a null intent, which the check
        // above handles.
        return START_STICKY;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        createCount++;
        Log.d("UploadService", "Service Created: " + createCount);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Reset so the next onStartCommand runs the full setup again.
        serviceRunning = false;
        started = false;
        createCount--;
        Log.d("UploadService", "onDestroy: " + createCount);
    }

}
