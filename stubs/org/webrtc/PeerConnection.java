package org.webrtc;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the WebRTC build's PeerConnection (native media engine, not served; this build
 * carries a call id, a call state and parameters per connection). It sends and receives no media.
 * It writes offers and answers as SDP text from its local streams and the constraints
 * (OfferToReceiveAudio/Video, IceRestart), keeps the descriptions it is given, moves through the
 * signalling states, and answers through its observers as the engine does: created descriptions
 * and set results to the SdpObserver; signalling, ICE gathering (once, and again after an ICE
 * restart), ICE connection (connected once offer and answer are both set) and the remote stream
 * to the Observer. Callbacks come on the calling thread.
 */
public class PeerConnection {

	public enum IceGatheringState {
		NEW, GATHERING, COMPLETE
	}

	public enum IceConnectionState {
		NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED
	}

	public enum SignalingState {
		STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED
	}

	/** What the call is doing on this connection (this build's own states). */
	public enum CallState {
		SENDING_OFFER, SENDING_ANSWER, PUSH, UPDATE, LOCAL_HOLD, SENDING_REINVITE, CLOSED
	}

	public enum KeyType {
		RSA, ECDSA
	}

	public static class IceServer {
		public final String uri;
		public final String username;
		public final String password;

		public IceServer(String uri) {
			this(uri, "", "");
		}

		public IceServer(String uri, String username, String password) {
			this.uri = uri;
			this.username = username;
			this.password = password;
		}

		@Override
		public String toString() {
			return uri + "[" + username + ":" + password + "]";
		}
	}

	public static class RTCConfiguration {
		public final List<IceServer> iceServers;
		public KeyType keyType = KeyType.ECDSA;

		public RTCConfiguration(List<IceServer> iceServers) {
			this.iceServers = iceServers;
		}
	}

	public interface Observer {
		void onSignalingChange(SignalingState state);

		void onIceConnectionChange(IceConnectionState state);

		void onIceConnectionReceivingChange(boolean receiving);

		void onIceGatheringChange(IceGatheringState state);

		void onIceCandidate(IceCandidate candidate);

		void onAddStream(MediaStream stream);

		void onRemoveStream(MediaStream stream);

		void onDataChannel(DataChannel dataChannel);

		void onRenegotiationNeeded();

		void setPeerConnection(PeerConnection peerConnection);
	}

	private static final SecureRandom random = new SecureRandom();

	private final RTCConfiguration config;
	private final Observer observer;
	private final SdpObserver sdpObserver;
	private final LinkedList<MediaStream> localStreams = new LinkedList<MediaStream>();
	private final Map<String, String> parameters = new HashMap<String, String>();
	private final String sessionId = Long.toString(random.nextLong() & Long.MAX_VALUE);
	private final String fingerprint;
	private long sessionVersion = 1;
	private String iceUfrag = randomToken(4);
	private String icePwd = randomToken(24);
	private boolean gatherOnNextLocal = true;
	private CallState callState;
	private int callId = -1;
	private SignalingState signalingState = SignalingState.STABLE;
	private IceConnectionState iceConnectionState = IceConnectionState.NEW;
	private SessionDescription localDescription;
	private SessionDescription remoteDescription;
	private MediaStream remoteStream;
	private boolean streamHeld;
	private boolean dtmfSender;
	private final StringBuilder sentDtmf = new StringBuilder();

	PeerConnection(RTCConfiguration config, Observer observer, CallState callState, SdpObserver sdpObserver) {
		this.config = config;
		this.observer = observer;
		this.callState = callState;
		this.sdpObserver = sdpObserver;
		byte[] digest = new byte[32];
		random.nextBytes(digest);
		StringBuilder sb = new StringBuilder("sha-256 ");
		for (int i = 0; i < digest.length; i++) {
			sb.append(i > 0 ? ":" : "").append(String.format(Locale.US, "%02X", digest[i] & 0xff));
		}
		fingerprint = sb.toString();
	}

	private static String randomToken(int length) {
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	// --- this build's call bookkeeping ---

	public int getCallId() {
		return callId;
	}

	public void setCallId(int callId) {
		this.callId = callId;
	}

	public CallState getCallState() {
		return callState;
	}

	public void setCallState(CallState callState) {
		this.callState = callState;
	}

	public void putParameter(String name, String value) {
		parameters.put(name, value);
	}

	public void removeParameter(String name) {
		parameters.remove(name);
	}

	public boolean hasParameter(String name) {
		return parameters.containsKey(name);
	}

	/** While held, the local tracks are offered and answered as not sending. */
	public void holdStream(boolean hold) {
		streamHeld = hold;
	}

	// --- streams ---

	public boolean addStream(MediaStream stream) {
		localStreams.add(stream);
		return true;
	}

	public void removeStream(MediaStream stream) {
		localStreams.remove(stream);
	}

	public boolean hasAnyStreams() {
		return !localStreams.isEmpty();
	}

	public MediaStream getFirstStream() {
		return localStreams.isEmpty() ? null : localStreams.getFirst();
	}

	public boolean hasVideoTrack() {
		MediaStream stream = getFirstStream();
		return stream != null && stream.hasVideoTrack();
	}

	public void createDtmfSender(AudioTrack track) {
		dtmfSender = track != null;
	}

	/** No media: the tones are only kept (sentDtmf); false without a DTMF sender. */
	public boolean sendDtmf(String tones) {
		if (dtmfSender) {
			sentDtmf.append(tones);
		}
		return dtmfSender;
	}

	/** The DTMF tones sent on this connection so far. */
	public String sentDtmf() {
		return sentDtmf.toString();
	}

	/** No media, so the report is empty. */
	public boolean getStats(StatsObserver statsObserver, MediaStreamTrack track) {
		statsObserver.onComplete(new StatsReport[0]);
		return true;
	}

	// --- descriptions ---

	public SignalingState signalingState() {
		return signalingState;
	}

	public SessionDescription getLocalDescription() {
		return localDescription;
	}

	public SessionDescription getRemoteDescription() {
		return remoteDescription;
	}

	public void createOffer(MediaConstraints constraints) {
		if (signalingState == SignalingState.CLOSED) {
			sdpObserver.onCreateFailure("CreateOffer called when PeerConnection is closed.");
			return;
		}
		if ("true".equals(constraints.get("IceRestart"))) {
			iceUfrag = randomToken(4);
			icePwd = randomToken(24);
			gatherOnNextLocal = true;
		}
		boolean receiveAudio = !"false".equals(constraints.get("OfferToReceiveAudio"));
		boolean receiveVideo = "true".equals(constraints.get("OfferToReceiveVideo"));
		MediaStream stream = getFirstStream();
		boolean sendAudio = stream != null && stream.getAudioTrack() != null && !streamHeld;
		boolean sendVideo = stream != null && stream.hasVideoTrack() && !streamHeld;
		StringBuilder sdp = sessionPart();
		appendSection(sdp, "audio", 9, "UDP/TLS/RTP/SAVPF", AUDIO_CODECS, sendAudio, receiveAudio, "actpass");
		if (hasVideoTrack() || receiveVideo) {
			appendSection(sdp, "video", 9, "UDP/TLS/RTP/SAVPF", VIDEO_CODECS, sendVideo, receiveVideo, "actpass");
		}
		sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp.toString()));
	}

	/**
	 * Answers the remote offer section by section: the codecs both sides know, in the offer's
	 * order, each direction only where the offer allows it; a section with no common codec, or
	 * video neither sent nor wanted, is rejected with port 0.
	 */
	public void createAnswer(MediaConstraints constraints) {
		if (signalingState != SignalingState.HAVE_REMOTE_OFFER) {
			sdpObserver.onCreateFailure("CreateAnswer can't be called before SetRemoteDescription.");
			return;
		}
		boolean receiveAudio = !"false".equals(constraints.get("OfferToReceiveAudio"));
		boolean receiveVideo = "true".equals(constraints.get("OfferToReceiveVideo"));
		MediaStream stream = getFirstStream();
		SessionDescriptionParser offer = SessionDescriptionParser.parseSdp(remoteDescription.description);
		StringBuilder sdp = sessionPart();
		for (MediaSdp section : offer.getMedia()) {
			String kind = section.getKind();
			boolean audio = "audio".equals(kind);
			boolean video = "video".equals(kind);
			List<String> known = new ArrayList<String>();
			for (Map.Entry<String, String> codec : section.codecs().entrySet()) {
				String[] table = audio ? AUDIO_CODECS : video ? VIDEO_CODECS : new String[0];
				for (int i = 0; i < table.length; i += 3) {
					if (table[i + 1].equalsIgnoreCase(codec.getValue())) {
						known.add(codec.getKey());
						known.add(table[i + 1]);
						known.add(table[i + 2]);
						break;
					}
				}
			}
			MediaSdp.MediaState offered = section.getMediaState();
			boolean remoteSends = offered == MediaSdp.MediaState.SENDRECV || offered == MediaSdp.MediaState.SENDONLY;
			boolean remoteReceives = offered == MediaSdp.MediaState.SENDRECV || offered == MediaSdp.MediaState.RECVONLY;
			boolean localTrack = stream != null && (audio ? stream.getAudioTrack() != null : video && stream.hasVideoTrack());
			boolean send = localTrack && !streamHeld && remoteReceives;
			boolean receive = (audio ? receiveAudio : video && receiveVideo) && remoteSends;
			boolean rejected = known.isEmpty() || section.getPort() == 0 || (video && !localTrack && !receiveVideo);
			String transport = section.lines.get(0).split(" ")[2];
			appendSection(sdp, kind, rejected ? 0 : 9, transport, known.toArray(new String[0]), send, receive, "active");
		}
		sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp.toString()));
	}

	/** Payload type, encoding name, clock rate (and channels) of the codecs this side offers. */
	private static final String[] AUDIO_CODECS = { "111", "opus", "48000/2", "9", "G722", "8000", "0", "PCMU", "8000",
			"8", "PCMA", "8000", "126", "telephone-event", "8000" };
	private static final String[] VIDEO_CODECS = { "100", "VP8", "90000", "107", "H264", "90000" };

	private StringBuilder sessionPart() {
		StringBuilder sdp = new StringBuilder();
		sdp.append("v=0\r\n");
		sdp.append("o=- ").append(sessionId).append(' ').append(++sessionVersion).append(" IN IP4 127.0.0.1\r\n");
		sdp.append("s=-\r\n");
		sdp.append("t=0 0\r\n");
		return sdp;
	}

	private void appendSection(StringBuilder sdp, String kind, int port, String transport, String[] codecs,
			boolean send, boolean receive, String setup) {
		sdp.append("m=").append(kind).append(' ').append(port).append(' ').append(transport);
		for (int i = 0; i < codecs.length; i += 3) {
			sdp.append(' ').append(codecs[i]);
		}
		sdp.append("\r\n");
		sdp.append("c=IN IP4 0.0.0.0\r\n");
		sdp.append("a=rtcp:9 IN IP4 0.0.0.0\r\n");
		sdp.append("a=ice-ufrag:").append(iceUfrag).append("\r\n");
		sdp.append("a=ice-pwd:").append(icePwd).append("\r\n");
		sdp.append("a=fingerprint:").append(fingerprint).append("\r\n");
		sdp.append("a=setup:").append(setup).append("\r\n");
		sdp.append("a=mid:").append(kind).append("\r\n");
		sdp.append(send ? (receive ? "a=sendrecv" : "a=sendonly") : (receive ? "a=recvonly" : "a=inactive")).append("\r\n");
		sdp.append("a=rtcp-mux\r\n");
		for (int i = 0; i < codecs.length; i += 3) {
			sdp.append("a=rtpmap:").append(codecs[i]).append(' ').append(codecs[i + 1]).append('/').append(codecs[i + 2]).append("\r\n");
		}
	}

	public void setLocalDescription(SessionDescription description) {
		SignalingState next = nextState(description.type, true);
		if (next == null) {
			sdpObserver.onSetFailure("Failed to set local " + description.type + " sdp: Called in wrong state: " + signalingState);
			return;
		}
		localDescription = description;
		changeSignaling(next);
		sdpObserver.onSetLocalSuccess();
		if (gatherOnNextLocal) {
			gatherOnNextLocal = false;
			observer.onIceGatheringChange(IceGatheringState.GATHERING);
			observer.onIceGatheringChange(IceGatheringState.COMPLETE);
		}
		connectIfNegotiated();
	}

	public void setRemoteDescription(SessionDescription description) {
		SignalingState next = nextState(description.type, false);
		if (next == null) {
			sdpObserver.onSetFailure("Failed to set remote " + description.type + " sdp: Called in wrong state: " + signalingState);
			return;
		}
		remoteDescription = description;
		changeSignaling(next);
		if (remoteStream == null) {
			SessionDescriptionParser parsed = SessionDescriptionParser.parseSdp(description.description);
			remoteStream = new MediaStream("remote");
			MediaSdp audio = parsed.getAudioSdp();
			MediaSdp video = parsed.getVideoSdp();
			if (audio != null && audio.getPort() != 0) {
				remoteStream.addTrack(new AudioTrack("remote-audio"));
			}
			if (video != null && video.getPort() != 0) {
				remoteStream.addTrack(new VideoTrack("remote-video"));
			}
			observer.onAddStream(remoteStream);
		}
		sdpObserver.onSetRemoteSuccess();
		connectIfNegotiated();
	}

	/** The signalling state after setting a description of this type, or null if not allowed now. */
	private SignalingState nextState(SessionDescription.Type type, boolean local) {
		switch (type) {
			case OFFER:
				if (signalingState == SignalingState.STABLE
						|| signalingState == (local ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER)) {
					return local ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER;
				}
				return null;
			case PRANSWER:
				if (signalingState == (local ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.HAVE_LOCAL_OFFER)
						|| signalingState == (local ? SignalingState.HAVE_LOCAL_PRANSWER : SignalingState.HAVE_REMOTE_PRANSWER)) {
					return local ? SignalingState.HAVE_LOCAL_PRANSWER : SignalingState.HAVE_REMOTE_PRANSWER;
				}
				return null;
			default:
				if (signalingState == (local ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.HAVE_LOCAL_OFFER)
						|| signalingState == (local ? SignalingState.HAVE_LOCAL_PRANSWER : SignalingState.HAVE_REMOTE_PRANSWER)) {
					return SignalingState.STABLE;
				}
				return null;
		}
	}

	private void changeSignaling(SignalingState next) {
		if (next != signalingState) {
			signalingState = next;
			observer.onSignalingChange(next);
		}
	}

	private void connectIfNegotiated() {
		if (signalingState == SignalingState.STABLE && localDescription != null && remoteDescription != null
				&& iceConnectionState == IceConnectionState.NEW) {
			changeIce(IceConnectionState.CHECKING);
			changeIce(IceConnectionState.CONNECTED);
		}
	}

	private void changeIce(IceConnectionState next) {
		iceConnectionState = next;
		observer.onIceConnectionChange(next);
	}

	/** Closes the connection: signalling and ICE report CLOSED, and the streams are let go. */
	public void dispose() {
		if (signalingState != SignalingState.CLOSED) {
			changeSignaling(SignalingState.CLOSED);
			changeIce(IceConnectionState.CLOSED);
		}
		localStreams.clear();
		remoteStream = null;
	}
}
