package unique.packagename.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.util.LinkedList;
import java.util.TreeMap;
import java.util.concurrent.Executor;

/**
 * This is a executor that can be used to execute tasks on a different thread.
 */
public class LooperExecutor extends Thread implements Executor {
    /**
     * Log tag for this class
     */
    private static final String TAG = LooperExecutor.class.getSimpleName();

    /**
     * The id of the thread
     */
    private long threadId;

    /**
     * A object to synchronize on
     */
    private final Object lock = new Object();

    /**
     * The handler of the looper thread
     */
    public Handler handler = null;

    /**
     * A flag to say if we have started
     */
    private boolean started = false;

    /**
     * Tasks waiting per signal name, kept in queue order until triggerSignal drains them.
     */
    private TreeMap<String, LinkedList<Runnable>> signalTasks = new TreeMap<String, LinkedList<Runnable>>();

    /**
     * Prepares the looper, publishes its handler and then loops for messages on this thread.
     */
    public void run() {
        // Must precede new Handler(), which binds to this thread's looper.
        Looper.prepare();

        // handler and threadId are set under lock so requestStart can wait for them.
        synchronized (lock) {
            handler = new Handler();
            threadId = Thread.currentThread().getId();
            lock.notify();
        }
        Looper.loop();
    }

    /**
     * Start up the looper thread or executor
     */
    public final synchronized void requestStart() {
        // Only the first call starts the thread; a Thread object can be started once.
        if (started) {
            return;
        }
        started = true;
        // Cleared so the wait below ends only after run has created the handler.
        handler = null;

        // Start the thread
        start();

        // Synchronize on afore mentioned objected, to retrieve the handler
        synchronized (lock) {
            // Looping guards against wakeups that arrive before the handler is set.
            while (handler == null) {
                try {
                    // Wait to retrieve the handler
                    lock.wait();
                } catch (InterruptedException e) {
                    Log.e(TAG, "Can not start looper thread");
                }
            }
        }
    }

    /**
     * Other thread will use this method to run the action on this looper thread
     *
     * @param runnable the task to complete
     */
    public synchronized void execute(Runnable runnable) {
        // Tasks sent before requestStart are dropped with only a warning.
        if (!started) {
            Log.w(TAG, "Running looper executor without calling requestStart()");
            return;
        }

        // A call from the looper thread runs inline, ahead of tasks already posted.
        if (Thread.currentThread().getId() == threadId) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public final synchronized void executeDelayed(Runnable runnable) {
        if (!started) {
            Log.w(TAG, "Running looper executor without calling requestStart()");
            return;
        }
        // Always runs 2000 ms after this call.
        handler.postDelayed(runnable, 2000);

    }

    public final synchronized void executeAtTime(String uniqueTag, long delay, Runnable runnable) {
        if (!started) {
            Log.w(TAG, "Running looper executor without calling requestStart()");
            return;
        }
        // Removes pending tasks posted with this same tag object, compared by identity, so only
        // the newest one runs.
        handler.removeCallbacksAndMessages(uniqueTag);
        // Uses the uptime clock, so time in deep sleep does not count toward the delay.
        handler.postAtTime(runnable, uniqueTag, SystemClock.uptimeMillis() + delay);
    }

    /**
     * Tasks run only when triggerSignal gets the same signal; adding the same runnable twice runs
     * it twice.
     */
    public final synchronized void executeOnSignal(String signal, Runnable runnable) {
        LinkedList<Runnable> taskList = signalTasks.get(signal);
        if (taskList == null) {
            taskList = new LinkedList<Runnable>();
            signalTasks.put(signal, taskList);
        }
        new StringBuilder("executeOnSignal:").append(signal).append(" list count:").append(taskList.size());
        taskList.add(runnable);
    }

    /**
     * Drains the list in queue order through execute; the emptied list stays in the map for reuse.
     */
    public final synchronized void triggerSignal(String signal) {
        LinkedList<Runnable> taskList = signalTasks.get(signal);
        if (taskList == null || taskList.isEmpty()) {
            return;
        }
        new StringBuilder("Trigger task after signal:").append(signal).append(" task counts:").append(taskList.size());
        for (; ; ) {
            final Runnable run = taskList.poll();
            if (run == null) {
                break;
            }
            execute(run);
        }
    }
}
