/*
 * Static registry that hands out one reference-counted WakeLockHolder per tag. Each holder's wake
 * lock is created through a PowerManager fetched lazily from the application context.
 */
package app.settings;

import android.content.Context;
import android.os.PowerManager;

import java.util.HashMap;

import app.support.AppLog;
import privero.app.MyApplication;

public abstract class WakeLockManager {

    public static PowerManager powerManager;
    public static final HashMap wakeLocks;

	/**
	 * Synchronized on the class, so two callers asking for a new tag at once get the same holder
	 * and share its count.
	 */
	public static synchronized WakeLockHolder getWakeLock(String tag) {
        if (powerManager == null) {
            Context context = MyApplication.appContext;

            if (powerManager == null) {
                powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            }
        }

        WakeLockHolder holder = (WakeLockHolder)wakeLocks.get(tag);

        if (holder == null) {
            // Level 1 is PowerManager.PARTIAL_WAKE_LOCK; the holder starts at count 0 and holds
            // nothing until acquire() is called.
            PowerManager.WakeLock lock = powerManager.newWakeLock(1, tag);
            holder = new WakeLockHolder();
            holder.wakeLock = lock;
            holder.tag = tag;
            holder.refCount = 0;
            wakeLocks.put(tag, holder);
            AppLog.info("WakeLockManager", "New wakelock created for tag: " + tag);
        } else {
            AppLog.info("WakeLockManager", "Wakelock for tag: " + tag + " already exists");
        }

        return holder;
    }

    static {
       wakeLocks= new HashMap();
    }
}
