/*
 * Receiver that MoreFragment registers for the profile's presence filter between onCreateView and
 * onDestroyView; each broadcast only triggers a debug log call.
 */
package unique.packagename.tabs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvatra.log.Logger;

final class StatusReceiver extends BroadcastReceiver
{
    final MoreFragment moreFragment;

    StatusReceiver(MoreFragment moreFragment)
    {
	this.moreFragment = moreFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
	Logger.debug();
    }
}
