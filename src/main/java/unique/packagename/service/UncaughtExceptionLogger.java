package unique.packagename.service;

import com.jalvatra.log.Logger;

/**
 * Logs an uncaught exception and then hands it to the handler that was installed before.
 */
final class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler {

    final SipService service;
    final Thread.UncaughtExceptionHandler previous;

    UncaughtExceptionLogger(SipService service, Thread.UncaughtExceptionHandler previous) {
        this.service = service;
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Logger.error("SipService uncaught exception in " + thread.getName(), e);
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
