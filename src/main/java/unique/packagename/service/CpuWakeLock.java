package unique.packagename.service;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU awake for the SIP engine: acquire (or keepAlive) holds a partial wake lock for the
 * given time, release lets it go early.
 */
public final class CpuWakeLock {

    private final PowerManager.WakeLock wakeLock;

    public CpuWakeLock(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SipService:cpu");
        this.wakeLock.setReferenceCounted(false);
    }

    public synchronized void acquire(long timeoutMs) {
        wakeLock.acquire(timeoutMs);
    }

    public void keepAlive(long timeoutMs) {
        acquire(timeoutMs);
    }

    public synchronized void release() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
