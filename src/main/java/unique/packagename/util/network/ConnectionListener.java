package unique.packagename.util.network;

import android.content.Context;

/**
 * Receives each connectivity change, true when the active network is connected.
 */
public interface ConnectionListener {
	void onConnectionChanged(boolean connected, Context context);
}
