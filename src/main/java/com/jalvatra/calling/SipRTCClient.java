/*
 * Tracks active SIP calls in a SipCallHolder and connects them to WebRTC. Broadcast receivers for
 * call-state changes and SIP INFO messages, and most public methods, hand their work to the shared
 * ServiceTaskRunner as queued tasks. addCall builds the ICE server list and gives the listener a
 * CallConfig; for audio calls it first asks native code for the remote offer. Descriptions arrive
 * through setRemoteDescription, which stores them and notifies sdpLock, while getLocalSdp and
 * acceptVideo wait on that lock for up to 3 seconds. Origin versions kept per origin id let stale
 * local and remote descriptions be skipped. shutdown unregisters the receivers, ends open calls
 * and clears the static instance.
 */
package com.jalvatra.calling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.jalvatra.sip.ISipCall;
import com.jalvatra.sip.SipCallException;
import com.jalvatra.sip.SipUri;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.SessionDescriptionParser;

import unique.packagename.VippieApplication;
import unique.packagename.codec.Codec;
import unique.packagename.codec.CodecStore;
import unique.packagename.service.ServiceDispatcher;
import unique.packagename.service.ServiceTask;
import unique.packagename.service.ServiceTaskRunner;
import unique.packagename.service.SipService;
import unique.packagename.settings.AppSettings;
import unique.packagename.util.DateFormats;

public class SipRTCClient implements RtcCallController {
	private static final String TAG = "SipRTCClient";
	/**
	 * Set inside addCall's queued task and cleared by shutdown; getClient hands it to native
	 * callers.
	 */
	static SipRTCClient instance;
	/**
	 * Monitor shared by setRemoteDescription and wakeSdpWaiters, which notify it, and getLocalSdp
	 * and acceptVideo, which wait on it for up to 3000 ms.
	 */
	private final Object sdpLock = new Object();
	Context context;
	// Last origin version for local Sdp
	private Map<String, Long> localOriginVersions = new HashMap<String, Long>();
	// Last origin version for remote Sdp
	Map<String, Long> remoteOriginVersions = new HashMap<String, Long>();
	/**
	 * Call status change messages
	 */
	private BroadcastReceiver callStateReceiver = new BroadcastReceiver() {

		// The intent must carry extras, because getExtras() returns null otherwise and the first
		// read throws.
		@Override
		public void onReceive(Context context, Intent intent) {
			final int id = intent.getExtras().getInt("EXTRA_CALL_ID");
			final int state = intent.getExtras().getInt("EXTRA_CALLSTATE");
			final int status = intent.getExtras().getInt("EXTRA_STATUS");
			final String statusInfo = intent.getExtras().getString("EXTRA_STATUS_INFO");
			new StringBuilder("CallstateReceiver: id=").append(id).append(" state=").append(state).append(" status=")
					.append(status).append(" ").append(statusInfo);
			taskQueue.enqueue(new ServiceTask() {

				@Override
				public void execute(SipService service) {
					// The lookup happens when the task runs, so a call that was removed or
					// relocated in the meantime takes the warning branch.
					final SipCallHolder holder = callHolder;
					final ISipCall call = holder.calls.get(id);
					if (call != null) {
						final int oldState = call.getState();
						new StringBuilder("Update state before call:").append(call);
						call.setState(state);
						call.setStatusCode(status);
						new StringBuilder("Update state after call:").append(call);
						// The more-than-one-call flag is computed before a disconnected call is
						// removed from the map.
						holder.listener.onCallMediaChanged(call, oldState, state, holder.calls.size() > 1);
						// 6 is the disconnected call state
						if (6 == state) {
							// The call is removed before onCallEnded runs, so the listener already
							// sees it gone; message numbers are skipped when the call event is
							// logged.
							holder.calls.remove(id);
							holder.listener.onCallEnded(call);
							new StringBuilder("Call disconnected. Remove call:").append(call);
							if (!SipCallHolder.isMessageNumber(call.getUri().number)) {
								final int callKind = SipCallHolder.getCallKind(call);
								SipCallHolder.logCallEvent(call, callKind, service);
							}
						}
					} else {
						Log.w(TAG, "Call not found id:" + id);
					}
				}
			});
		}
	};
	/**
	 * Parses the INFO body as JSON inside a queued task; a parse failure is only logged.
	 */
	private BroadcastReceiver sipInfoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final SipUri uri = SipUri.parse(intent
					.getStringExtra("EXTRA_URI"));
			final String stringExtra = intent.getStringExtra("EXTRA_SIP_INFO_BODY");
			new StringBuilder("sipInfo callback uri=").append(uri).append(" body=").append(stringExtra);
			taskQueue.enqueue(new ServiceTask() {

				@Override
				public void execute(SipService service) {
					try {
						final JSONObject json = new JSONObject(stringExtra);
						// Content-Type takes precedence: a body with both keys but another content
						// type is dropped, not forwarded as an action.
						if (json.has("Content-Type")) {
							if ("video/stream".equals(json
									.getString("Content-Type"))) {
								final boolean remoteMediaStreamTrackEnable = json
										.getBoolean("isMediaStreamTrackEnable");
								callHolder
										.setMediaEnabled(uri, SipCallHolder.MediaType.VIDEO_REMOTE, remoteMediaStreamTrackEnable);
							}
						} else if (json.has("action")) {
							listener.onMessageReceived(json);
						}
					} catch (final JSONException e) {
						Log.w(TAG, "Cannot parse json media state changes");
					}
				}
			});
		}
	};
	final ServiceTaskRunner taskQueue;
	CallEventListener listener;
	/**
	 * The last description stored by setRemoteDescription; it is read by getLocalSdp and
	 * acceptVideo.
	 */
	private SessionDescriptionParser localSdp;
	SipCallHolder callHolder;

	/**
	 * On Android 13 and later the SIP INFO receiver is registered as not exported; the call-state
	 * receiver is registered without flags.
	 */
	public SipRTCClient(Context context, CallEventListener listener) {
		this.context = context;
		this.listener = listener;
		taskQueue = ServiceDispatcher.getTaskRunner();

		this.context.registerReceiver(callStateReceiver, new IntentFilter(
				"betlic.fortis.yungo.CALLSTATE_CHANGED"));
		IntentFilter sipInfoFilter = new IntentFilter("betlic.fortis.yungo.SIP_INFO_MSG");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.context.registerReceiver(sipInfoReceiver, sipInfoFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.context.registerReceiver(sipInfoReceiver, sipInfoFilter);
		}
		callHolder = new SipCallHolder(listener);
	}

	/**
	 * The map update and the two listener callbacks (old state -1) run at once on the caller's
	 * thread; only the ICE and offer setup is queued.
	 */
	@Override
	public void addCall(ISipCall call) {
		final SipCallHolder holder = callHolder;
		holder.calls.put(call.getCallId(), call);
		holder.listener.onCallStarted(call);
		holder.listener.onCallMediaChanged(call, -1, call.getState(), holder.calls.size() > 1);
		taskQueue.enqueue(new ServiceTask() {
			@Override
			public void execute(SipService service) {
				// From this point native callbacks through getClient reach this client.
				instance = SipRTCClient.this;
				final boolean videoCall = call.getCallType() != 0;
				/** Fill the config for call */
				final LinkedList<PeerConnection.IceServer> list = new LinkedList<>();
				final AppSettings appSettings = VippieApplication.getSettings();
				// With forced TURN the list holds only TURN servers; otherwise TURN entries come
				// first, followed by STUN entries.
				if (appSettings.isForcedTurn()) {
					addTurnServers(list, appSettings);
				} else {
					addTurnServers(list, appSettings);
					addStunServers(list, appSettings);
				}
				// A call type other than 0 counts as video and gets its config at once with no
				// offer; type 0 queues another task to fetch the remote offer from native code.
				if (videoCall) {
					listener.onCallConfigReceived(new CallConfig(list, true, call.getCallType(), call.getCallId(), call
							.isVideoRequested(), null));
				} else {
					taskQueue.enqueue(new ServiceTask() {
						@Override
						public void execute(SipService service) {
							new StringBuilder("onIncomingUiConnected for callId:").append(call.getCallId());
							final String onIncomingUiConnected = onIncomingUiConnected(call.getCallId());
							SessionDescriptionParser parser = null;
							// A null from native code means no offer yet, and the config then
							// carries a null parser. A received offer has its origin version
							// recorded, so setRemoteSdp later skips that version or any older one.
							if (onIncomingUiConnected != null) {
								parser = SessionDescriptionParser.parseSdp(onIncomingUiConnected);
								parser.setType(SessionDescription.Type.OFFER);
								remoteOriginVersions.put(parser.getOriginId(), parser.getOriginVersion());
							}
							listener.onCallConfigReceived(new CallConfig(
									list,
									false,
									call.getCallType(),
									call.getCallId(),
									call.isVideoRequested(),
									parser
							));
						}
					});
				}
			}
		});
	}

	/**
	 * Adds "stun:<host>?transport=udp" from settings, then every extra entry whose uri starts with
	 * "stun:".
	 */
	static void addStunServers(final LinkedList<PeerConnection.IceServer> list,
	                           final AppSettings appSettings) {
		final String stunServer = String.format("stun:%s?transport=udp", appSettings.getStunHost());
		list.add(new PeerConnection.IceServer(stunServer));
		if (!DateFormats.iceServers.isEmpty()) {
			for (final PeerConnection.IceServer iceServer : DateFormats.iceServers) {
				if (iceServer.uri.startsWith("stun:")) {
					list.add(iceServer);
				}
			}
		}
	}

	/**
	 * The configured TURN server is added over TCP with its credentials whenever it is non-empty;
	 * extra "turn:" entries are added only when isTurnEnabled() is true.
	 */
	static void addTurnServers(final LinkedList<PeerConnection.IceServer> list,
	                           final AppSettings appSettings) {
		final String turnServer = appSettings.getTurnServer();
		if (!TextUtils.isEmpty(turnServer)) {
			final String uri = String.format("turn:%s?transport=tcp", turnServer);
			final String username = appSettings.getTurnUsername();
			final String password = appSettings.getTurnPassword();
			list.add(new PeerConnection.IceServer(uri, username, password));
		}
		if (!DateFormats.iceServers.isEmpty()) {
			for (final PeerConnection.IceServer iceServer : DateFormats.iceServers) {
				if (iceServer.uri.startsWith("turn:") && appSettings.isTurnEnabled()) {
					list.add(iceServer);
				}
			}
		}
	}

	/**
	 * The receivers are unregistered right away, but ending and logging the calls happen later in
	 * a queued task.
	 */
	@Override
	public void shutdown() {
		context.unregisterReceiver(callStateReceiver);
		context.unregisterReceiver(sipInfoReceiver);
		taskQueue.enqueue(new ServiceTask() {

			@Override
			public void execute(SipService service) {
				final Collection<ISipCall> sipCalls = callHolder.calls.values();
				for (final ISipCall sipCall : sipCalls) {
					// Only calls not yet disconnected are ended; the loop below then logs an event
					// for every call still in the holder.
					if (!sipCall.isDisconnected()) {
						((AbstractSipCall) sipCall).end(service);
					}
				}
				final SipCallHolder holder = callHolder;
				final Context context = SipRTCClient.this.context;
				final Collection<ISipCall> calls = holder.calls.values();
				for (final ISipCall call : calls) {
					if (!SipCallHolder.isMessageNumber(call.getUri().number)) {
						final int callKind = SipCallHolder.getCallKind(call);
						SipCallHolder.logCallEvent(call, callKind, context);
					}
				}
			}
		});
		// Cleared immediately, so getClient returns null even while the queued end task has yet to
		// run.
		instance = null;
	}

	/**
	 * Consulted by checkCallPermission for call type 0 only.
	 */
	static native boolean isCallAllowed(int callId);

	/**
	 * Returns the remote offer as an SDP string, or null, for the given call.
	 */
	static native String onIncomingUiConnected(int callId);

	static native void onLocalAnswerReady(final int callId);

	// Called from native code
	private static SipRTCClient getClient() {
		return instance;
	}

	/** Returns local sdp or null if no information are present within 3 seconds */
	private SessionDescriptionParser getLocalSdp() {
		final SessionDescriptionParser result;
		// Returns null only when no description was ever stored. A description whose origin
		// version is newer than the last one returned for its origin id is returned at once.
		// Otherwise the method waits up to 3 s for a notify and returns whatever localSdp holds
		// afterwards. Example: if version 2 was last returned and 3 is stored, 3 is returned and
		// recorded; a repeat call with 3 still stored waits first.
		if (localSdp == null) {
			result = null;
		} else {
			Long last = localOriginVersions.get(localSdp.getOriginId());
			if (last == null) {
				last = -1L;
			}
			if (localSdp.getOriginVersion() > last) {
				localOriginVersions.put(localSdp.getOriginId(), localSdp
						.getOriginVersion());
				result = localSdp;
			} else {
				synchronized (sdpLock) {
					try {
						sdpLock.wait(3000);
					} catch (final InterruptedException e) {
						Log.e(TAG, "", e);
					}
					localOriginVersions.put(localSdp.getOriginId(), localSdp
							.getOriginVersion());
					result = localSdp;
				}
			}
		}
		return result;
	}

	/** Parses and setup remote sdp. Returns true if sdp answer correctly setuped. */
	private boolean setRemoteSdp(final int callId, final String sdp, final int sdpType) {
		// An unknown call id returns false before the SDP is parsed.
		if (!callHolder.calls.containsKey(callId)) {
			Log.w(TAG, "setRemoteSdp call do not exist. Skip sdp for callId:" + callId);
			return false;
		}
		final SessionDescriptionParser parser = SessionDescriptionParser
				.parseSdp(sdp);
		Long last = remoteOriginVersions.get(parser.getOriginId());
		if (last == null) {
			last = -1L;
		}
		// Example: if addCall recorded version 5 for this origin id, another version 5 is skipped,
		// while version 6 is recorded and passed to the listener.
		if (parser.getOriginVersion() > last) {
			remoteOriginVersions.put(parser.getOriginId(), parser.getOriginVersion());
			final SessionDescription.Type type;
			// 1 maps to PRANSWER, 2 to ANSWER, and 0 or any other value to OFFER.
			switch (sdpType) {
				case 1:
					type = SessionDescription.Type.PRANSWER;
					break;
				case 2:
					type = SessionDescription.Type.ANSWER;
					break;
				case 0:
				default:
					type = SessionDescription.Type.OFFER;
			}
			parser.setType(type);
			parser.setCallId(callId);
			return listener.handleSdpAnswer(callId, parser);
		}
		// A stale or repeated version counts as success without reaching the listener.
		return true;
	}

	@Override
	public boolean checkCallPermission(int callId, int callType) {
		boolean allowed;
		if (callType == 0) {
			allowed = isCallAllowed(callId);
		} else {
			allowed = true;
		}
		return allowed;
	}

	@Override
	public void notifyLocalAnswerReady(final int callId) {
		// Native code is told only if the call is still held when the task runs.
		taskQueue.enqueue(new ServiceTask() {
			@Override
			public void execute(SipService service) {
				final ISipCall call = callHolder.getCall(callId);
				if (call != null) {
					onLocalAnswerReady(callId);
				}
			}
		});
	}

	@Override
	public void updateMediaState(final int callId, final boolean videoEnabled) {
		taskQueue.enqueue(new ServiceTask() {
			@Override
			public void execute(SipService service) {
				final ISipCall call = callHolder.getCall(callId);
				if (call != null) {
					final int oldId = call.getCallId();
					final int newId = ((AbstractSipCall) call).accept(service, videoEnabled);
					if (oldId != newId) {
						callHolder.relocateCall(callId, newId);
					}
				}
			}
		});
	}

	@Override
	public void acceptVideo(final int callId, final boolean shouldAcceptVideo) {
		if (localSdp == null) {
			synchronized (sdpLock) {
				try {
					sdpLock.wait(3000);
				} catch (final InterruptedException e) {
					Log.e(TAG, "", e);
				}
			}
		}
		if (localSdp != null) {
			if (localSdp.getVideoSdp() != null && !shouldAcceptVideo) {
				localSdp.getVideoSdp().setPort(0);
			}
			updateMediaState(callId, shouldAcceptVideo);
		}
	}

	@Override
	public boolean isCallOnHold(int callId) {
		// Unknown ids report false.
		boolean result = false;
		final ISipCall call = callHolder.getCall(callId);
		if (call != null) {
			result = call.isOnHold();
		}
		return result;
	}

	@Override
	public int getCallState(int callId) {
		final ISipCall call = callHolder.getCall(callId);
		// 6 is the disconnected call state; removed calls were disconnected
		return call != null ? call.getState() : 6;
	}

	@Override
	public void setRemoteDescription(int callId, SessionDescription description) {
		final SessionDescription.Type type = description.type;
		final SessionDescriptionParser parser = SessionDescriptionParser.parseSdp(description.description);
		if (SessionDescription.Type.OFFER.equals(type)) {
			final SessionDescriptionParser.FilterBuilder filterBuilder = parser.getFilterBuilder();
			final ISipCall call = callHolder.getCall(callId);
			// For URIs marked noIce, candidate, ice-ufrag, ice-pwd and fingerprint attributes are
			// removed from the offer.
			if (call != null && call.getUri().noIce) {
				filterBuilder.addFilterOutAttr("candidate");
				filterBuilder.addFilterOutAttr("ice-ufrag");
				filterBuilder.addFilterOutAttr("ice-pwd");
				filterBuilder.addFilterOutAttr("fingerprint");
			}
			final CodecStore codecStore = new CodecStore();
			// The stored codec list is used if present; otherwise it is loaded with this context.
			final List<Codec> codecs = codecStore.codecs == null ? codecStore.loadCodecs(this.context) : codecStore.codecs;
			final List<String> audioCodecs = new ArrayList<>();
			final List<String> videoCodecs = new ArrayList<>();
			// Only enabled codecs are kept, as lower-case names in list order, and these lists
			// give the codec order of each media filter.
			for (Codec codec : codecs) {
				if (Codec.TYPE.AUDIO.equals(codec.getType())) {
					if (codec.isEnable()) {
						audioCodecs.add(codec.name().toLowerCase());
					}
				} else if (Codec.TYPE.VIDEO.equals(codec.getType())) {
					if (codec.isEnable()) {
						videoCodecs.add(codec.name().toLowerCase());
					}
				}
			}
			if (filterBuilder.getAudioFilter() != null) {
				filterBuilder.getAudioFilter().setFilterCodecOrder(audioCodecs);
			}
			if (filterBuilder.getVideoFilter() != null) {
				filterBuilder.getVideoFilter().setFilterCodecOrder(videoCodecs);
			}
			filterBuilder.build();
		}
		// Assigned before notifying, so a woken waiter reads the new description.
		localSdp = parser;
		synchronized (sdpLock) {
			// notify wakes at most one waiting thread; any other waiter stays blocked until its
			// timeout.
			sdpLock.notify();
		}
	}

	@Override
	public void wakeSdpWaiters() {
		// A woken getLocalSdp returns the current description; a woken acceptVideo continues only
		// if one is stored.
		synchronized (sdpLock) {
			sdpLock.notify();
		}
	}

	@Override
	public void resumeCall(final int callId) {
		taskQueue.enqueue(new ServiceTask() {
			@Override
			public void execute(SipService service) {
				final ISipCall call = callHolder.getCall(callId);
				if (call != null) {
					try {
						final int newId = ((AbstractSipCall) call).start();
						callHolder.relocateCall(callId, newId);
					} catch (final SipCallException e) {
						Log.e(TAG, "", e);
					}
				}
			}
		});
	}

	@Override
	public void toggleHold(final int callId) {
		// The hold direction is decided from isOnHold() when the task runs, not when it is queued.
		taskQueue.enqueue(new ServiceTask() {

			@Override
			public void execute(SipService service) {
				final ISipCall call = callHolder.getCall(callId);
				if (call != null) {
					try {
						((AbstractSipCall) call).setHold(service, !call.isOnHold());
					} catch (final SipCallException e) {
						Log.w(TAG, "", e);
					}
				}
			}
		});
	}

	@Override
	public List<SipUri> getActiveCallUris() {
		List<SipUri> uris = new ArrayList<SipUri>();
		final Collection<ISipCall> calls = callHolder.calls.values();
		for (ISipCall call : calls) {
			uris.add(call.getUri());
		}
		return uris;
	}

	@Override
	public Map<SipUri, Integer> getUriToCallIdMap() {
		Map<SipUri, Integer> uriToCallIdMap = new HashMap<SipUri, Integer>();
		final Collection<Map.Entry<Integer, ISipCall>> entries = callHolder.calls.entrySet();
		for (final Map.Entry<Integer, ISipCall> integerISipCallEntry : entries) {
			uriToCallIdMap.put(integerISipCallEntry.getValue().getUri(), integerISipCallEntry.getKey());
		}
		return uriToCallIdMap;
	}

	@Override
	public boolean hasDuplicateCall(SipUri uri) {
		boolean hasDuplicateCall = false;
		final ISipCall duplicate = callHolder.findCall(uri);
		if (duplicate != null) {
			Log.w(TAG, "Found duplicated call:" + duplicate);
			hasDuplicateCall = true;
		}
		return hasDuplicateCall;
	}

	@Override
	public void transferCall(final int callId, final SipUri uri) {
		taskQueue.enqueue(new ServiceTask() {
			@Override
			public void execute(SipService service) {
				final ISipCall call = callHolder.getCall(callId);
				if (call != null) {
					try {
						((AbstractSipCall) call).transfer(uri.getAddress());
					} catch (final SipCallException e) {
						Log.e(TAG, "transferCallTo failed", e);
					}
				}
			}
		});
	}

	@Override
	public void endCall(final int callId) {
		taskQueue.enqueue(new ServiceTask() {
			@Override
			public void execute(SipService service) {
				final ISipCall call = callHolder.getCall(callId);
				if (call == null) {
					SipService.setAudioDevice(callId);
				} else {
					((AbstractSipCall) call).end(service);
				}
			}
		});
	}

	@Override
	public void terminateCall(final int callId) {
		taskQueue.enqueue(new ServiceTask() {
			@Override
			public void execute(SipService service) {
				final ISipCall call = callHolder.getCall(callId);
				if (call != null) {
					try {
						((AbstractSipCall) call).resume();
					} catch (final SipCallException e) {
						Log.e(TAG, "", e);
					}
				}
			}
		});
	}

	@Override
	public void setLocalVideoEnabled(final int callId, final boolean enable) {
		taskQueue.enqueue(new ServiceTask() {
			@Override
			public void execute(SipService service) {
				final ISipCall call = callHolder.getCall(callId);
				if (call != null) {
					final JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("Content-Type", "video/stream");
						jsonObject.put("isMediaStreamTrackEnable", enable);
						((AbstractSipCall) call).sendInfo(jsonObject.toString(), "video/stream");
						callHolder.setMediaEnabled(call.getUri(), SipCallHolder.MediaType.VIDEO_LOCAL, enable);
					} catch (final JSONException e) {
						Log.e(TAG, "", e);
					}
				}
			}
		});
	}

	@Override
	public void enableRemoteVideo(final int callId) {
		taskQueue.enqueue(new ServiceTask() {
			@Override
			public void execute(SipService service) {
				final ISipCall call = callHolder.getCall(callId);
				if (call != null) {
					callHolder.setMediaEnabled(call.getUri(), SipCallHolder.MediaType.VIDEO_REMOTE, true);
				}
			}
		});
	}
}
