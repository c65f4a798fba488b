/*
 * Refreshes the owning CallsLogFragment's list by notifying its adapter on each content change, on
 * the thread of the Handler given to the constructor.
 */
package unique.packagename.callslog;

import android.database.ContentObserver;
import android.os.Handler;

final class CallsLogContentObserver extends ContentObserver {
	final CallsLogFragment owner;

	public CallsLogContentObserver(CallsLogFragment owner, Handler handler) {
		super(handler);
		this.owner = owner;
	}

	@Override
	public final void onChange(boolean selfChange) {
		super.onChange(selfChange);
		owner.adapter.notifyDataSetChanged();
	}

}
