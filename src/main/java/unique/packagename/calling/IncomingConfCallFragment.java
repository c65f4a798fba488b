/*
 * Shows the incoming conference-call screen with its screen-lock widget, with video answering
 * turned off. When a call was passed to newInstance, onCreateView adds it to the fragment's calls
 * and sends the widget's end, answer and video-answer gestures to the hosting activity through
 * CallHost, using that call's id. onAttach stores the host before onCreateView runs, so the
 * listener always has a host to call. State changes update a tracked call by id, and video and
 * speaker changes are ignored.
 */
package unique.packagename.calling;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import betlic.fortis.yungo.R;

import com.jalvatra.sip.ISipCall;

import java.util.Arrays;

import unique.packagename.dialer.widget.ScreenLock;
import unique.packagename.dialer.widget.ScreenLockListener;

public class IncomingConfCallFragment extends CallBarBaseFragment {
	private static final String TAG = IncomingConfCallFragment.class.getSimpleName();
	private ScreenLock screenLock;
	CallHost callbacks;

	/**
	 * A null firstCall leaves the arguments unset, so the screen lock is shown with no listener
	 * and no call is added.
	 */
	public static IncomingConfCallFragment newInstance(ISipCall firstCall) {
		IncomingConfCallFragment fragment = new IncomingConfCallFragment();
		if(firstCall != null) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("call", firstCall);
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.incoming_conf_call_fragment, container, false);
		screenLock = (ScreenLock)view.findViewById(R.id.screen_lock);
		screenLock.setVideoEnabled(false);
		if(getArguments() != null) {
			// The "call" key must match the one newInstance writes.
			final ISipCall call = getArguments().getParcelable("call");
			if(call != null) {
				addCall(call);
				screenLock.setScreenLockListener(new ScreenLockListener() {
							@Override
							public final void onEndCall() {
								callbacks.endCall(call.getCallId());
							}

							@Override
							public final void onAnswerWithVideo() {
								callbacks.answerCall(call.getCallId(), true);
							}

							@Override
							public final void onAnswer() {
								callbacks.answerCall(call.getCallId(), false);
							}

						});
			}
		}
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement CallHost, or this cast throws ClassCastException.
		callbacks = (CallHost)activity;
	}

	@Override
	protected final void updateCallViews() {
		new StringBuilder("onCallsMapChanged map:").append(Arrays.toString(calls.values().toArray()));
	}

	@Override
	public final void onCallStateChanged(int id, int state) {
		new StringBuilder("onCallStateChanged id:").append(id).append(" state:").append(state);
		// Ids not in the calls map are ignored, so only calls added earlier get their state
		// updated.
		ISipCall call = calls.get(id);
		if(call != null) {
			call.setState(state);
			call.getUri().user.startsWith("88881");
		}
	}

	@Override
	public final void onVideoStateChanged(boolean hasCurrentVideo, boolean recoverReady) {}

	@Override
	public final void onSpeakerChanged(boolean isSpeakerOn) {}

}
