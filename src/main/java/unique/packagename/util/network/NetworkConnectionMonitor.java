/*
 * Watches connectivity broadcasts and passes connected or disconnected events to registered
 * listeners on a background executor. start takes a snapshot of the current network and address,
 * registers the ConnectionReceiver and starts a RunnableExecutor. stop unregisters the receiver
 * and discards the executor. The receiver reads and updates currentNetwork and currentAddress and
 * calls notifyConnectionChanged, which posts one task that calls every listener in turn.
 */
package unique.packagename.util.network;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.concurrent.CopyOnWriteArraySet;

import unique.packagename.util.executor.RunnableExecutor;

public class NetworkConnectionMonitor {
	public final static String logTag = NetworkConnectionMonitor.class.getSimpleName();
	private ConnectionReceiver receiver = new ConnectionReceiver(this);
	private RunnableExecutor executor;

	private boolean started;

	/**
	 * Duplicate listeners are ignored. Dispatch iterates over a snapshot of the set, so listeners
	 * may be added while a notification is running.
	 */
	CopyOnWriteArraySet<ConnectionListener> listeners = new CopyOnWriteArraySet<ConnectionListener>();
	private Context context;

	public NetworkConnectionMonitor(Context context) {
		this.context = context;
	}

	public final void addListener(ConnectionListener listener) {
		listeners.add(listener);
	}

	public synchronized final void start() {
		if (started)
			return;

		// The snapshot is taken before registering so that the first broadcast is compared with
		// the state at start. If it were null, the first connected broadcast would always count as
		// a change.
		currentNetwork = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		currentAddress = getLocalIpAddress();
		startReceiver(context);
		// stop sets the executor to null, so each start after a stop creates a fresh executor.
		if (executor == null) {
			executor = new RunnableExecutor(context);
			executor.start();
		}
		started = true;
	}

	public synchronized final void stop() {
		if (!started)
			return;
		stopReceiver(context);
		if (executor != null) {
			executor.stop();
			executor = null;
		}
		started = false;
	}

	private void startReceiver(Context context) {
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		try {
			context.registerReceiver(receiver, intentFilter);
		} catch (Exception e) {
			Log.w(logTag, "SipRegistrationMonitor error register receiver: " + e);
		}
	}

	private void stopReceiver(Context context) {
		try {
			context.unregisterReceiver(receiver);
		} catch (Exception e) {
			Log.w(logTag, "SipRegistrationMonitor error unregister receiver: " + e);
		}
	}

	/**
	 * This only posts the task, and listeners run later on the executor's thread. If the monitor
	 * has been stopped, executor is null; the resulting exception is caught and logged, and the
	 * event is dropped.
	 */
	private synchronized void dispatchToListeners(final boolean connected, final Context context) {
		try {
			executor.post(new Runnable() {

				@Override
				public void run() {
					for (ConnectionListener listener : listeners) {
						// Each listener is wrapped separately, so one that throws does not stop
						// the rest from being notified.
						try {
							listener.onConnectionChanged(connected, context);
						} catch (Exception e) {
							Log.e(logTag, "NetworkConnectionMonitor error in event handler", e);
						}
					}
				}
			});
		} catch (Throwable t) {
			Log.w(logTag, "NetworkConnectionMonitor error submiting notification: " + t);
		}
	}

	final synchronized void notifyConnectionChanged(final boolean connected, final Context context) {
		if (connected) {
			Log.i(logTag, "NetworkConnectionMonitor network connection established!");
		} else {
			Log.w(logTag, "NetworkConnectionMonitor network connection lost!");
		}
		dispatchToListeners(connected, context);
	}

	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						String ip = inetAddress.getHostAddress();
						if (ip.matches("\\b(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b"))
							return ip;
					}
				}
			}
		} catch (Exception ex) {
			Log.e(logTag, ex.toString());
		}
		return null;
	}

	/**
	 * The receiver overwrites these after each broadcast, and start sets them, without any shared
	 * lock.
	 */
	public NetworkInfo currentNetwork;
	String currentAddress;

}
