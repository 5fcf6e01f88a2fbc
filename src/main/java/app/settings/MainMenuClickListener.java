/*
 * Dispatches menu and dialog button presses to the main activity, one action per mode. The actions
 * are: the license dialog, cancelling or resuming a stored task, ShootProof sign-in, API key
 * entry, clearing stored tasks or settings files, exiting the app, and confirming a pending
 * action. The last modes handle the retry, save and OK buttons of the upload error dialog.
 */
package app.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

import org.primftpd.util.ServicesStartStopUtil;

import app.support.AppLog;
import app.support.GalleryUtils;
import app.support.LicenseDialog;
import dialogs.ContactListener;
import privero.app.MainActivity;
import privero.app.ShootProofAuthActivity;
import privero.app.UploadService;
import privero.app.utils.GalleryURLParams;
import prefs.PrefsHelper;

public final class MainMenuClickListener implements DialogInterface.OnClickListener {

   public final int mode;
   public final MainActivity owner;

   public MainMenuClickListener(MainActivity owner, int mode) {
      this.owner = owner;
      this.mode=mode;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which){

	switch (mode){
	case 0:

      MainActivity activity = this.owner;
      LicenseDialog.show(activity);
      break;

	case 1:
	activity = this.owner;
	Toast.makeText(activity, "Task cancelled", Toast.LENGTH_LONG).show();
      // The pending stored task is deleted from storage first, and then the activity drops it as
      // the current task.
      GalleryUtils.deleteStoredTask(activity.pendingStoredTask);
      activity.clearCurrentTask();
      break;

	case 2:
	activity = this.owner;
	// The static resumeTask is set before resuming, so code reading it during the resume sees this
	// task.
	AlbumSource.resumeTask = activity.pendingStoredTask;
      activity.resumeStoredTask(AlbumSource.resumeTask, false);
      break;

	case 3:
	boolean enabled = PrefsHelper.getBoolean(2131755264);
      activity = this.owner;
      if (enabled) {
         activity.imageAdapter.track("authenticate");
      }

      Intent intent = new Intent(activity, ShootProofAuthActivity.class);
      // The result comes back to the activity's onActivityResult with request code 10001.
      activity.startActivityForResult(intent, 10001);
      break;

	case 4:
	enabled = PrefsHelper.getBoolean(2131755264);
      activity = this.owner;
      if (enabled) {
         activity.imageAdapter.track("api_key");
      }
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle("API Key");

		final EditText input = new EditText(activity);
		// The text class combined with the password variation makes the field mask the key as it
		// is typed.
		input.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		alert.setView(input);


		// The OK handler is given the input field so it can read the entered key.
		alert.setPositiveButton("OK", new ContactListener(1,input));
		alert.setNegativeButton("Cancel", new DialogButtonListener(15));

		alert.show();

	break;

	case 5:

      File storedTasksDir = PrefsHelper.getAppDir("StoredTasks", false);
      File[] storedTaskFiles = storedTasksDir.listFiles();

      // Every entry, files and folders alike, is removed recursively. Then the upload service, if
      // present, restores its tasks and the activity reloads.
      for(File storedTaskFile : storedTaskFiles) {
         GalleryUtils.deleteRecursive(storedTaskFile);
      }
      activity = this.owner;
      UploadService service = activity.uploadService;
      if(service!=null) service.restoreTasks();
      activity.reload();

	  break;

	  case 6:
      File settingsDir = PrefsHelper.getAppDir("Settings", false);

		// Only files accepted by FileFilter mode 0 are deleted.
		File[] settingsFiles = settingsDir.listFiles(new FileFilter(0));
		for(File f : settingsFiles) {
         GalleryUtils.deleteFile(f, false);
      }

      this.owner.reload();

      break;

	case 7:
	activity = this.owner;

      // Shutdown order: servers stop and the service is unbound. Next, the service's wake lock is
      // fully released and the service leaves the foreground and stops. Only then is the
      // activity's own lock released and every activity in the task finished.
      ServicesStartStopUtil.stopServers(activity);
      if (activity.serviceBound) {
         activity.unbindService(activity.serviceConnection);
         activity.serviceBound = false;
      }
      UploadService runningService = activity.uploadService;
      if(runningService!=null){
      WakeLockHolder serviceWakeLock = UploadService.wakeLock;
      if (serviceWakeLock != null) {
         // forceRelease drops every reference at once, so the lock is freed however many acquires
         // were outstanding.
         serviceWakeLock.forceRelease();
      }

      // The running flag is cleared and the refresher callback removed, so no refresh is posted
      // after the service stops.
      UploadService.serviceRunning = false;
      runningService.mainHandler.removeCallbacks(runningService.refresher);
      runningService.stopForeground(true);
      runningService.stopSelf();
      activity.uploadService = null;
      		}
      activity.wakeLock.forceRelease();
      activity.finishAffinity();

      break;

	   case 8:
      this.owner.confirmPendingAction();

	  break;


		case 9:
		activity = this.owner;
      AppLog.info(activity.logTag, "Upload ErrorDialog -> Retry [was no StoredTask]");
      activity.retryUpload(activity.lastUploadRequest, "onPostExecute Retry");
      break;

      case 10:
      activity = this.owner;
      AppLog.info(activity.logTag, "Upload ErrorDialog -> Save [was no StoredTask]");
      // Saving uses a newly made GalleryURLParams rather than parameters loaded on the activity.
      activity.saveUpload(activity.selectedFiles, new GalleryURLParams());

      break;

      default :
	AppLog.info(this.owner.logTag, "Upload ErrorDialog -> OK");
      }

   }
}
