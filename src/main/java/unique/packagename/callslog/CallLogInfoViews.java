/*
 * Holds the action buttons and rows of one CallLogInfoFragment, which fills these fields in
 * onCreateView and sets their click listeners.
 */
package unique.packagename.callslog;

import android.widget.ImageButton;
import android.widget.RelativeLayout;

public final class CallLogInfoViews {
	final CallLogInfoFragment owner;
	ImageButton chatButton;
	ImageButton callButton;
	ImageButton videoCallButton;
	ImageButton outCallButton;
	RelativeLayout chatRow;
	RelativeLayout callRow;

	protected CallLogInfoViews(CallLogInfoFragment owner) {
		this.owner = owner;
	}

}
