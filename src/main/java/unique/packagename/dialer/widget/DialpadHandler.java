/*
 * Runs the lookups that Dialpad schedules with delayed message 4. The message carries the
 * destination string. The handler checks the Dialpad's cached search result for that number and
 * the current label, and starts a SearchController search only when needed. Messages with any
 * other what value are ignored.
 */
package unique.packagename.dialer.widget;

import android.os.Handler;
import android.os.Message;

import unique.packagename.features.search.LastSearchUserTracker;
import unique.packagename.util.StringUtils;

import com.jalvatra.log.Logger;

final class DialpadHandler extends Handler
{
    final Dialpad owner;

    DialpadHandler(Dialpad owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        switch(msg.what)
        {
        case 4:
            Dialpad dialpad;
            String number;

            dialpad = this.owner;
            number = (String)msg.obj;
            // A null or empty destination is dropped without a search.
            if(number == null || number.length() == 0)
                break;

            LastSearchUserTracker searchUserTracker = dialpad.searchResults;
            String normalized = LastSearchUserTracker.digitsOnly(number);
            // bHaveResult is false only when the cache holds "sip_not_found" for the digits-only
            // number.
            boolean bHaveResult=true;
            if(searchUserTracker.getSipForNumber(normalized).equals("sip_not_found") && !searchUserTracker.getSipForNumber(normalized).equals("non_vippie_user"))
            {
                bHaveResult=false;
            }
            new StringBuilder("LastSearchUser: already have result for nubmer: ").append(normalized).append(" :").append(bHaveResult);
            Logger.debug();
            // Searches if there is no result or the label is empty. Example: a cached
            // "non_vippie_user" with a visible rate label does not search, but the same result
            // with an empty label does.
            if(!bHaveResult || StringUtils.isEmpty(dialpad.checkRateView.getText().toString())){
                dialpad.userSearch.searchNumber(number);
            }

            break;
        }
    }
}
