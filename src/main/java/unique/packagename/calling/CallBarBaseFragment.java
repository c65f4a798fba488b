/*
 * Shows a bar for a set of SIP calls, keyed by call id, and tracks which one is active. addCall,
 * removeCall and onActiveCallChanged change the shared calls map or activeCallId, then call the
 * subclass's updateCallViews to redraw. Subclasses call setCallTitle, loadCallAvatar and
 * updateCallTimer from updateCallViews to fill one call's title, avatar and timer. onCreate
 * creates the avatar loader, so loadCallAvatar for a call without a contact works only between
 * onCreate and onDestroy.
 */
package unique.packagename.calling;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.ISipCall;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import unique.packagename.VippieApplication;
import unique.packagename.contacts.AvatarLoader;
import unique.packagename.util.BitmapListener;
import unique.packagename.widget.CircleImageView;

/**
 * Base class for call view implementations.
 */
public abstract class CallBarBaseFragment extends Fragment implements CallEventListener {
	/**
	 * All calls the bar knows about, keyed by call id; a second call with the same id replaces the
	 * first.
	 */
	Map<Integer, ISipCall> calls = new HashMap<Integer, ISipCall>();
	
	/**
	 * -1 until a call is added, so getActiveCall returns null while the map has no such key.
	 */
	int activeCallId = -1;
	
	String activeCallTitle = null;
	
	/**
	 * Created in onCreate and destroyed in onDestroy; used only for calls that have no contact.
	 */
	private AvatarLoader avatarLoader;
	
	/**
	 * Created on the thread that builds the fragment and passed to the avatar loader with each
	 * load.
	 */
	private Handler handler = new Handler();
	
	
	public CallBarBaseFragment() {
		super();
	}
	
	protected final ISipCall getActiveCall() {
		return calls.get(activeCallId);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		avatarLoader = new AvatarLoader();
	}
	
	@Override
	public void onDestroy() {
		avatarLoader.destroy();
		super.onDestroy();
	}
	
	abstract void updateCallViews();
	
	/**
	 * The first call added always becomes active; a later call takes over only if it is already
	 * confirmed. An unconfirmed second call is stored but activeCallId keeps pointing at the
	 * first.
	 */
	public final void addCall(ISipCall call) {
		if(calls.isEmpty() || call.isConfirmed())
			activeCallId = call.getCallId();
		calls.put(call.getCallId(), call);
		updateCallViews();
	}
	
	/**
	 * activeCallId is left as it was, so getActiveCall returns null if the removed call was the
	 * active one.
	 */
	public void removeCall(ISipCall c) {
		calls.remove(c.getCallId());
		updateCallViews();
	}
	
	/**
	 * Deselect events are ignored; the views are redrawn only when the selected id differs from
	 * the current active id.
	 */
	public void onActiveCallChanged(boolean selected, int callId, boolean noActive) {
		if(!selected)
			return;
		
		if(callId != activeCallId) {
			activeCallId = callId;
			updateCallViews();
		}
	}
	
	/**
	 * The name comes from the call's contact if it has one. Otherwise it is the URI display name,
	 * or the URI user part when that is empty, or the voicemail title when that name starts with
	 * the literal prefix.
	 */
	protected final void setCallTitle(ISipCall call, TextView uri, boolean isActive) {
		String uriName;
		
        if (call.getContact() != null){
            uriName = call.getContact().displayName;
        }
        else{
            String caller = call.getUri().displayName;
            if (TextUtils.isEmpty(caller))
                caller = call.getUri().user;
            if (caller.startsWith("950msg"))
                uriName = getString(R.string.voicemail_notification_title);
            else
            {
                uriName = VippieApplication.getDisplayName(caller);
            }
        }
		
		uri.setText(uriName);
		// Only the title drawn for the active call is kept in activeCallTitle.
		if (isActive)
			activeCallTitle = uriName;
	}
	
	/**
	 * Shows a bitmap the contacts store returns at once, or the placeholder avatar until its
	 * listener delivers one. For a call without a contact, the URI display name is given to
	 * AvatarLoader.
	 */
	protected final void loadCallAvatar(ISipCall call, final ImageView view) {
		Bitmap avatarBm = null;
		if (call.getContact() != null) {
			avatarBm = VippieApplication.getContacts().loadAvatar(call.getContact(),
					new BitmapListener<Contact>() {
						@Override
						public void onBitmapLoaded(final Bitmap bitmap) {
							Activity activity = getActivity();
							// The listener may fire after the fragment has lost its activity; the
							// result is then dropped rather than posted.
							if (activity != null && !activity.isFinishing()) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										((CircleImageView) view).setBorderWidth(0);
										view.setImageBitmap(bitmap);
									}
								});
							}
						}
					});
			if (avatarBm != null)
				view.setImageBitmap(avatarBm);
			else {
				view.setImageDrawable(getResources().getDrawable(R.drawable.profile_avatar));
			}
		} else {
			String name = call.getUri().displayName;
			avatarLoader.load(name, view, getActivity(), handler);
		}
	}
	
	protected final void updateCallTimer(ISipCall call, Chronometer t) {
		// The timer is stopped first, so it runs only in the one branch that calls start again.
		t.stop();
		
		switch (call.getState()) {
			case 1:
				setStatusText(t, R.string.call_state_dialing);
				break;
			case 2:
				setStatusText(t, R.string.call_state_incoming);
				break;
			case 3:
				if(!call.isOutgoing())
					setStatusText(t, R.string.call_state_incoming);
				else
					setStatusText(t, R.string.call_state_outgoing);
				break;
			case 4:
				setStatusText(t, R.string.call_state_connecting);
				break;
			case 5:
				if(call.getCallId() == activeCallId) {
					t.setTextColor(getResources().getColor(R.color.white));
					// Converts the wall-clock confirm time to the elapsedRealtime timebase the
					// chronometer uses. Example: wall clock 1,000,000 ms, elapsedRealtime 400,000
					// ms, delta 600,000; a confirm time of 990,000 gives base 390,000, so the
					// timer shows 00:10.
					long delta = Calendar.getInstance().getTimeInMillis() - SystemClock.elapsedRealtime();
					t.setBase((call.getConfirmTime() - delta));
					t.start();
				} else {
					setStatusText(t, R.string.switch_call);
				}
				break;
			case 6:
				// A positive error code shows the failed text; zero or a negative value shows the
				// disconnected text.
				if (call.getErrorCode() > 0) {
					setStatusText(t, R.string.call_state_failed);
				} else {
					setStatusText(t, R.string.call_state_disconnected);
				}
				break;
			default:
				break;
		}
	}
	
	private void setStatusText(TextView t, int textResId) {
		t.setText(textResId);
		t.setTextColor(getResources().getColor(R.color.white));
	}
}
