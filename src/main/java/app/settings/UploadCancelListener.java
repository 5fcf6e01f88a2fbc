/*
 * Runs when the upload progress dialog is cancelled. It releases the activity's wake lock and
 * cancels the main task. When a stored preference is nonzero, it also cancels every running upload
 * task. It then clears the resume and current task, resets the upload UI and tells the user with
 * an alert.
 */
package app.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.util.Iterator;

import app.support.AppLog;
import privero.app.MainActivity;
import prefs.PrefsHelper;

public final class UploadCancelListener implements DialogInterface.OnCancelListener {

	public final MainActivity activity;
	public final AlbumSource uploadTask;

	public UploadCancelListener(MainActivity activity, AlbumSource uploadTask) {
		this.activity=activity;
		this.uploadTask=uploadTask;
	}

	@Override
	public final void onCancel(DialogInterface dialog){

		MainActivity activity=this.activity;
		String msg = "onCancel";
		String logSuffix = "onPreExecuteMainForm";
		AppLog.info(activity.logTag + logSuffix, msg);

		// A failed release is only logged and the cancel goes on, so the tasks below are still
		// stopped.
		try {
			msg = "wakeLock.release()";
			AppLog.info(activity.logTag + logSuffix, msg);
			activity.wakeLock.release();
		} catch (Exception e) {
			AppLog.error(activity.logTag + logSuffix, "Error releasing wakeLock", e);
		}

		activity.mainTask.cancel(true);
		if (PrefsHelper.getInt(2131755351) != 0) {
			Iterator iterator = UploadTask.runningTasks.iterator();

			while(iterator.hasNext()) {
				AsyncTask task = (UploadTask)iterator.next();
				// Tasks already cancelled are skipped; cancel(true) may also interrupt a running
				// task's thread.
				if (task != null && !task.isCancelled()) {
					task.cancel(true);
				}
			}
		}
		// Clearing the static resume task keeps the cancelled upload from being resumed later.
		AlbumSource.resumeTask = null;

		activity.clearCurrentTask();
		activity.hideProgressDialog();
		activity.setUploading(false);
		AlbumSource.onTaskEnded(null, "cancel setOnCancelListener", this.uploadTask);
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle("Cancelled");
		alert.setMessage("Uploading has been cancelled.");
		alert.setPositiveButton("OK", (new DialogButtonListener(3)));
		alert.show();
	}
}
