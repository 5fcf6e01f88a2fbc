package app.settings;

import android.os.PowerManager;

import app.support.AppLog;

/**
 * Reference-counted wrapper around one wake lock. Only the first acquire takes the lock, and only
 * the release that brings the count back to zero frees it. The count changes under the holder's
 * lock, as the registry hands the same holder to every caller of its tag.
 */
public final class WakeLockHolder {

    public PowerManager.WakeLock wakeLock;
    public String tag;
    public int refCount;

    public final synchronized void acquire() {

        String currentTag = this.tag;
        if (this.refCount == 0) {
            this.wakeLock.acquire();
            AppLog.info(
                    "WakeLockManager", "Wakelock acquired for tag: " + currentTag);
        }
        this.refCount++;
        String tag = this.tag;
        int refCount = this.refCount;
        AppLog.info("WakeLockManager",
                "Wakelock reference count for tag " + tag + ": " + refCount);
    }

    public final synchronized void forceRelease() {
        AppLog.info("WakeLockManager", "Wakelock forceRelease for tag " + tag + ": " + refCount);
        // Drains the count one release at a time, so the lock is freed exactly once, when the
        // count reaches zero.
        while(refCount > 0)
            release();
    }

    public final synchronized void release() {

        int refCount = this.refCount;
        String tag = this.tag;

        // Releases beyond zero are only logged, so refCount never goes negative.
        if (refCount > 0) {

            refCount--;
            this.refCount = refCount;

            refCount = this.refCount;
            AppLog.info("WakeLockManager", "Wakelock reference count for tag " + tag + ": " + refCount);

            if (this.refCount == 0) {
                PowerManager.WakeLock lock = this.wakeLock;
                // isHeld prevents releasing a lock that is no longer held, which WakeLock.release
                // would reject with an exception.
                if (lock.isHeld()) {
                    lock.release();
                    AppLog.info("WakeLockManager", "Wakelock released for tag: " + tag);
                }
            }

        }else{
            AppLog.info("WakeLockManager", "Wakelock NOTHING to release for tag " + tag + ": " + this.refCount);
        }
    }
}
