/*
 * Turns Android connectivity broadcasts into connected or disconnected notifications on its
 * NetworkConnectionMonitor. It reads the active network from ConnectivityManager and the address
 * from the monitor's helper. It compares them with the pair the monitor stored after the previous
 * broadcast, then writes the new pair back.
 */
package unique.packagename.util.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

final class ConnectionReceiver extends BroadcastReceiver {
	final NetworkConnectionMonitor monitor;

	ConnectionReceiver(NetworkConnectionMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		boolean notConnected = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		String reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
		boolean isFailover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);

		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo currentNetworkInfo = conMan.getActiveNetworkInfo();

		NetworkInfo otherNetworkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
		String curIpAddress = NetworkConnectionMonitor.getLocalIpAddress();
		String.format("ConnectionReceiver CURRENT  %s ip:%s noConnectivity=%b failover:%b reason:%s other:%s", currentNetworkInfo, curIpAddress,
				notConnected, isFailover, reason, otherNetworkInfo);
		String.format("ConnectionReceiver PREVIOUS %s ip:%s", monitor.currentNetwork, monitor.currentAddress);
		try {
			// A missing active network, or one not in the CONNECTED state, is reported as lost on
			// every such broadcast, even if a loss was already reported.
			if (currentNetworkInfo == null || currentNetworkInfo.getState() != NetworkInfo.State.CONNECTED) {
				monitor.notifyConnectionChanged(false, context);
			} else {
				// an unchanged network type and address is not reported again
				boolean sameNetwork = monitor.currentNetwork != null && monitor.currentNetwork.getType() == currentNetworkInfo.getType()
						&& curIpAddress != null && curIpAddress.equals(monitor.currentAddress);
				// A change of type, for example from Wi-Fi to mobile, is reported as connected. A
				// null current address also makes sameNetwork false, so a connected network
				// without an IPv4 address is reported on each broadcast.
				if (!sameNetwork) {
					monitor.notifyConnectionChanged(true, context);
				}
			}

		} catch (Exception e) {
			Log.e(NetworkConnectionMonitor.logTag, "ConnectionReceiver Error while handling connectivity state change", e);
		}

		// This pair is stored even if notifying threw, so the next broadcast is always compared
		// against this one.
		monitor.currentNetwork = currentNetworkInfo;
		monitor.currentAddress = curIpAddress;
	}
}
