/*
 * Splits the calls into two slots. A call whose URI user part starts with a fixed prefix goes to
 * the first panel, and any other call goes to the second panel. onAttach casts the activity to
 * CallHost, and onCreateView reads that host, so the fragment must be attached before its views
 * are built. updateCallViews rebuilds the slot listeners and panel visibility from the shared
 * calls map. onCallStateChanged refreshes only the timer and buttons of the call that changed.
 * Speaker, mute, answer and end buttons forward to the host.
 */
package unique.packagename.calling;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import com.jalvatra.sip.ISipCall;

import java.util.Arrays;
import java.util.Iterator;

public class CallBarFragment extends CallBarBaseFragment {
	
	private static final String TAG = CallBarFragment.class.getSimpleName();
	
	/**
	 * A null call leaves the fragment without arguments; otherwise onCreateView adds the call once
	 * the views exist.
	 */
	public static CallBarFragment newInstance(ISipCall c) {
		CallBarFragment ret = new CallBarFragment();
		
		if (c != null) {
			Bundle args = new Bundle();
			args.putParcelable("call", c);
			ret.setArguments(args);
		}
		
		return ret;
	}
	
	class FirstCallViews {
		View callPanel;        // hidden when there is no first call
		ImageView speakerButton;
		ImageView muteButton;
		ImageView endButton;
		Chronometer callTime;
	}
	
	class SecondCallViews {
		View container;
		View controlPanel;    // visible while a second call is present
		ImageView audioButton;
		ImageView speakerButton;
		ImageView muteButton;
		ImageView videoButton;
		ImageView endButton;
		TextView uri;
		Chronometer time;
		ImageView avatar;
	}
	
	FirstCallViews firstCallViews = new FirstCallViews();
	SecondCallViews secondCallViews = new SecondCallViews();
	CallHost host;
	/**
	 * Enabled only by updateSecondCallButtons, when the second-slot call is not an early incoming
	 * call.
	 */
	private ImageView mergeButton;
	
	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater,
	        ViewGroup paramViewGroup, Bundle paramBundle) {
		View view = paramLayoutInflater.inflate(R.layout.call_bar_fragment, paramViewGroup,
		        false);
		
		firstCallViews.callPanel = view.findViewById(R.id.call_panel);
		
		firstCallViews.muteButton = (ImageView) view.findViewById(R.id.call_mute_btn);
		
		firstCallViews.speakerButton = (ImageView) view.findViewById(R.id.call_speaker_btn);
		firstCallViews.speakerButton.setOnClickListener(new OnClickListener() {
			@Override
			public final void onClick(View v) {
				host.toggleSpeaker();
			}
		});
		
		firstCallViews.endButton = (ImageView) view.findViewById(R.id.call_end_btn);
		firstCallViews.callTime = (Chronometer) view.findViewById(R.id.call_time);
		firstCallViews.callTime.setText("");
		
		secondCallViews.container = view.findViewById(R.id.call_second_container);
		secondCallViews.controlPanel = view.findViewById(R.id.control_panel);
		secondCallViews.uri = (TextView) view.findViewById(R.id.call_second_uri);
		
		secondCallViews.audioButton = (ImageView) view
		        .findViewById(R.id.call_second_audio_btn);
		
		secondCallViews.videoButton = (ImageView) view
		        .findViewById(R.id.call_second_video_btn);
		
		secondCallViews.avatar = (ImageView) view.findViewById(R.id.call_second_avatar);
		secondCallViews.muteButton = (ImageView) view.findViewById(R.id.mute_btn);
		secondCallViews.speakerButton = (ImageView) view.findViewById(R.id.speaker_btn);
		secondCallViews.endButton = (ImageView) view.findViewById(R.id.call_second_end_btn);
		secondCallViews.time = (Chronometer) view.findViewById(R.id.call_second_time);
		
		// Starts disabled until a second-slot call reaches a non-ringing state.
		mergeButton = (ImageView) view.findViewById(R.id.merge_btn);
		mergeButton.setEnabled(false);
		mergeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Transfers the second-slot call into the first-slot call's URI. It needs at least
				// two calls and one call of each kind. If a slot holds several calls, the last one
				// iterated wins. The activity must be a CallGroupChatActivity for the cast.
				if (calls.values().size() > 1) {
					ISipCall localCall = null;
					ISipCall groupCall = null;
					for (ISipCall c : calls.values()) {
						if (c.getUri().user.startsWith("88881")) {
							groupCall = c;
						} else {
							localCall = c;
						}
					}
					if (localCall != null && groupCall != null) {
						((CallGroupChatActivity) getActivity()).transferCall(localCall.getCallId(),
						        groupCall.getUri());
					}
				}
			}
		});
		OnClickListener speakerChange = new OnClickListener() {
			@Override
			public final void onClick(View paramView) {
				host.toggleSpeaker();
			}
		};
		
		firstCallViews.speakerButton.setOnClickListener(speakerChange);
		secondCallViews.speakerButton.setOnClickListener(speakerChange);
		
		// The buttons are seeded from the host's current speaker state; later changes arrive
		// through onSpeakerChanged.
		if (host.isSpeakerOn()) {
			firstCallViews.speakerButton.setSelected(true);
			secondCallViews.speakerButton.setSelected(true);
		} else {
			firstCallViews.speakerButton.setSelected(false);
			secondCallViews.speakerButton.setSelected(false);
		}
		
		// Reads the mute state back from the host instead of from the button, then mirrors the new
		// state on both mute buttons.
		OnClickListener muteChange = new OnClickListener() {
			@Override
			public final void onClick(View paramView) {
				boolean newState = !host.isMuted();
				host.setMuted(newState);
				firstCallViews.muteButton.setSelected(newState);
				secondCallViews.muteButton.setSelected(newState);
			}
		};
		
		firstCallViews.muteButton.setOnClickListener(muteChange);
		secondCallViews.muteButton.setOnClickListener(muteChange);
		
		// Added here rather than in newInstance because addCall calls updateCallViews, which needs
		// the views found above.
		if (getArguments() != null) {
			ISipCall localCall = (ISipCall) getArguments().getParcelable("call");
			if (localCall != null) {
				addCall(localCall);
			}
		}
		
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the activity does not implement CallHost.
		host = (CallHost) activity;
	}
	
	@Override
	protected final void updateCallViews() {
		StringBuilder localStringBuilder = new StringBuilder(
		        "onCallsMapChanged map:");
		
		localStringBuilder.append(Arrays.toString(calls.values().toArray()));
		
		boolean hasFirstCall = false;
		boolean hasSecondCall = false;
		
		// Each slot's listeners are rebound on every pass, capturing that pass's call. With two
		// calls of one kind, the last one in HashMap order decides what the slot shows.
		for (final ISipCall call : calls.values()) {
			if (call.getUri().user.startsWith("88881")) {
				hasFirstCall = true;
				
				updateCallTimer(call, firstCallViews.callTime);
				
				firstCallViews.endButton.setOnClickListener(new OnClickListener() {
					@Override
					public final void onClick(View paramView) {
						host.selectCall(call.getCallId());
					}
				});
				
				bindCallClick(call.getCallId(), firstCallViews.callPanel);
				
			} else {
				
				localStringBuilder.append("second call:").append(call.getCallId());
				hasSecondCall = true;
				
				setCallTitle(call, secondCallViews.uri, false);
				
				loadCallAvatar(call, secondCallViews.avatar);
				
				secondCallViews.audioButton
				        .setOnClickListener(new OnClickListener() {
					        @Override
					        public final void onClick(View paramView) {
						        host.answerCall(call.getCallId(), false);
					        }
				        });
				
				secondCallViews.videoButton
				        .setOnClickListener(new OnClickListener() {
					        @Override
					        public final void onClick(View paramView) {
						        host.answerCall(call.getCallId(), true);
					        }
				        });
				
				secondCallViews.endButton.setOnClickListener(new OnClickListener() {
					@Override
					public final void onClick(View paramView) {
						host.selectCall(call.getCallId());
					}
				});
				
				updateSecondCallButtons(call);
				
				updateCallTimer(call, secondCallViews.time);
				
				bindCallClick(call.getCallId(), secondCallViews.container);
			}
		}
		
		// With both calls present, the first panel drops its speaker and mute buttons, and the
		// second slot's controls serve both calls.
		if (hasFirstCall && hasSecondCall) {
			
			firstCallViews.callPanel.setVisibility(View.VISIBLE);
			
			firstCallViews.speakerButton.setVisibility(View.GONE);
			firstCallViews.muteButton.setVisibility(View.GONE);
			
			secondCallViews.container.setVisibility(View.VISIBLE);
			secondCallViews.controlPanel.setVisibility(View.VISIBLE);
			
		} else if (hasFirstCall) {
			
			firstCallViews.callPanel.setVisibility(View.VISIBLE);
			
			firstCallViews.speakerButton.setVisibility(View.VISIBLE);
			firstCallViews.muteButton.setVisibility(View.VISIBLE);
			
			secondCallViews.container.setVisibility(View.GONE);
			secondCallViews.controlPanel.setVisibility(View.GONE);
			mergeButton.setEnabled(false);
			
		} else {
			
			firstCallViews.callPanel.setVisibility(View.GONE);
			
			secondCallViews.container.setVisibility(View.VISIBLE);
			secondCallViews.controlPanel.setVisibility(View.VISIBLE);
			mergeButton.setEnabled(false);
		}
	}
	
	@Override
	public final void onCallStateChanged(int paramInt1, int paramInt2) {
		StringBuilder b = new StringBuilder("onCallStateChanged id:");
		b.append(paramInt1).append(" state:").append(paramInt2);
		
		// Events for ids not in the map are ignored. The stored call's state is updated so later
		// redraws see it, but panel visibility is not recomputed.
		ISipCall paramISipCall = calls.get(paramInt1);
		
		if (paramISipCall != null) {
			paramISipCall.setState(paramInt2);
			
			if (paramISipCall.getUri().user.startsWith("88881")) {
				updateCallTimer(paramISipCall, firstCallViews.callTime);
				
			} else {
				updateSecondCallButtons(paramISipCall);
				
				updateCallTimer(paramISipCall, secondCallViews.time);
			}
		}
	}
	
	@Override
	public final void onSpeakerChanged(boolean paramBoolean) {
		
		firstCallViews.speakerButton.setSelected(paramBoolean);
		secondCallViews.speakerButton.setSelected(paramBoolean);
		
	}
	
	@Override
	public final void onVideoStateChanged(boolean paramBoolean1,
	        boolean paramBoolean2) {
		
	}
	
	/**
	 * The active call's view gets no click handler. Other calls' views, when clicked, drop every
	 * disconnected call from the map and tell the host that calls were removed.
	 */
	private void bindCallClick(int callID, final View btn) {
		
		if (callID == activeCallId) {
			
			btn.setOnClickListener(null);
			
		} else {
			
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public final void onClick(View paramView) {
					
					// Removal goes through the iterator so the map can shrink during the loop
					// without a ConcurrentModificationException.
					Iterator<ISipCall> it = calls.values().iterator();
					while (it.hasNext()) {
						ISipCall sipCall = it.next();
						if (sipCall.isDisconnected()) {
							it.remove();
						}
					}
					host.onCallsRemoved();
					
				}
			});
		}
	}
	
	private void updateSecondCallButtons(ISipCall call) {
		// Answer buttons appear only for an incoming call that is still early; video answer also
		// needs a video request. Any other state hides both buttons and enables merge.
		if (!call.isOutgoing() && call.isEarly()) {
			secondCallViews.audioButton.setVisibility(View.VISIBLE);
			if (call.isVideoRequested()) {
				secondCallViews.videoButton
				        .setVisibility(View.VISIBLE);
			} else {
				secondCallViews.videoButton.setVisibility(View.GONE);
			}
		} else {
			secondCallViews.audioButton.setVisibility(View.GONE);
			secondCallViews.videoButton.setVisibility(View.GONE);
			mergeButton.setEnabled(true);
		}
		
	}
}
