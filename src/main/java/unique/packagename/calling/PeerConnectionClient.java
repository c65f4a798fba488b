package unique.packagename.calling;

import android.content.Context;
import android.opengl.EGLContext;
import android.util.Log;

import java.util.List;
import java.util.Locale;

import org.webrtc.AudioTrack;
import org.webrtc.CameraEnumerationAndroid;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaSdp;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.SessionDescriptionParser;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;
import org.webrtc.VideoCapturerAndroid;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

import unique.packagename.VippieApplication;
import unique.packagename.util.LooperExecutor;

/**
 * Peer connection client implementation.
 * <p/>
 * Work on the peer connections is run on a client thread in form of the LooperExecutor
 * (which is started at the creation of the client).
 * <p/>
 * The client keeps a primary connection and, for a second call, a secondary connection.
 * Events are reported via the CallListener.
 */
final public class PeerConnectionClient {

  //Instance
  private static final PeerConnectionClient instance = new PeerConnectionClient();
  //WebRTC-Machine
  PeerConnectionFactory factory;
  //Connection (active)
  PeerConnection primaryConnection;
  //Connection (second call)
  PeerConnection secondaryConnection;
  /**
   * The fields below are read and written by tasks on the client thread. Several of them are also
   * set from the caller's thread.
   */
  private VideoRenderer.Callbacks localRender;
  VideoRenderer.Callbacks remoteRender;
  VideoSource videoSource;
  /**
   * Once set, most tasks return early, and reportError shows no further messages. Only initFactory
   * resets it.
   */
  boolean hasError;
  CallListener events;
  VideoCapturerAndroid videoCapturer;
  VideoTrack localVideoTrack;
  AudioTrack localAudioTrack;
  MediaConstraints pcConstraints;
  PeerConnectionFactory.Options factoryOptions = null;
  PeerConnection.IceGatheringState iceGatheringState;
  int numberOfCameras;
  boolean captureStopped;
  /**
   * Set when the remote answer rejects video. VideoEnableTask then re-offers with an ICE restart
   * when video is enabled again.
   */
  boolean iceRestartPending = false;
  /**
   * Read when building video constraints and bitrate parameters, so it must be set before a
   * connection or remote description is processed.
   */
  CallConfig settings;
  //Client-Thread
  final LooperExecutor executor;

  /**
   * Single instance. The executor is started here, so posted tasks run on one thread in the order
   * they were posted.
   */
  private PeerConnectionClient() {
    executor = new LooperExecutor();
    executor.requestStart();
  }

  //----------------------
  // Global Tasks
  //----------------------


  /**
   * Wrapper for WebRtc.initializeAndroidGlobals(...)
   *
   * @param context Called Context
   * @param events   listener of this client's events
   */
  public void createPeerConnectionFactory(final Context context, CallListener events) {
    this.events = events;
    //WebRTC-Thread
    executor.execute(new Runnable() {
      @Override
      public void run() {
        // events must already be set, since a failed global init is reported through it.
        initFactory(context);
      }
    });
  }


  /**
   * Static Getter
   *
   * @return instance
   */
  public static PeerConnectionClient getInstance() {
    return instance;
  }

  /**
   * add ICE-candidates with sonoa-compatible format
   */
  private static void addCandidates(String mediaType, MediaSdp.FilterBuilder mediaSdpFilter, int port, String address) {
    // Audio and video use separate fixed ICE credentials. The same strings are sent on every call.
    if ("audio".equals(mediaType)) {
      mediaSdpFilter.append("a=ice-ufrag:71hefSG23SxcFfJ2");
      mediaSdpFilter.append("a=ice-pwd:aHy8+GCN7g8ZGUdvNylp991h");
    } else {
      mediaSdpFilter.append("a=ice-ufrag:4zZ4zwgJneJPenyc");
      mediaSdpFilter.append("a=ice-pwd:By34hpFeEJNLW6v//cNpLyWc");
    }
    // The RTP candidate uses the given port and the RTCP candidate uses port + 1, with a priority
    // one lower. For example, port 5004 gives RTCP on 5005. Locale.US keeps the digits ASCII.
    mediaSdpFilter.append(String.format(Locale.US, "a=candidate:lite-rtp 1 udp 2130706431 %s %d typ host", address, port));
    mediaSdpFilter.append(String.format(Locale.US, "a=candidate:lite-rctp 2 udp 2130706430 %s %d typ host", address, port + 1));
  }

  //----------------------
  // Individual Tasks
  //----------------------


  /**
   * Initialize the Peerconnectionfactory
   *
   * @param context Called context
   */
  private void initFactory(Context context) {
    // Clears any earlier error so that a new factory can be used after a failure.
    hasError = false;
    settings = new CallConfig(this);
    PeerConnectionFactory.initializeFieldTrials(null);
    // A failure is only reported. The factory is still created.
    if (!PeerConnectionFactory.initializeAndroidGlobals(context, true, true, true)) {
      events.showMessage("Failed to initializeAndroidGlobals");
    }
    factory = new PeerConnectionFactory();
    // Options take effect only if they were set before this task runs. dispose() clears them
    // again.
    if (factoryOptions != null) {
      new StringBuilder("Factory networkIgnoreMask option: ").append(factoryOptions.networkIgnoreMask);
      factory.setOptions(factoryOptions);
    }
  }

  /**
   * Initializes the MediaConstraints stored in peerConnectionConstraint
   */
  private void initPcConstraints() {
    // A new constraints object is built for every connection, so nothing carries over from the
    // previous call.
    pcConstraints = new MediaConstraints();
    // dtls handshake
    pcConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
  }

  /**
   * Create a local callHandle with video and audio support.
   * The primary connection will be created once the function is called.
   * Once the function is called another time, a secondary connection will be instantiated.
   * @param renderEGLContext EGL Context from OpenGLESSurfaceView
   * @param localRenderer PeerConnectionClient executes local VideoRenderer
   * @param remoteRenderer PeerConnectionClient executes remote VideoRenderer
   * @param callType 0 answers, 2 is a push call, any other value sends an offer
   * @param videoCall true if the local call will have Video, false for an audio only call
   * @param iceServers List of iceServers with url (stun:), username and password. No credentials in case of Password is null
   */
  public final void createPeerConnection(
          final EGLContext renderEGLContext,
          VideoRenderer.Callbacks localRenderer,
          VideoRenderer.Callbacks remoteRenderer,
          final int callType,
          final boolean videoCall,
          final List<PeerConnection.IceServer> iceServers) {

    this.localRender = localRenderer;
    this.remoteRender = remoteRenderer;
    //WebRTC-Thread
    executor.execute(new Runnable() {
      @Override
      public void run() {
        initPcConstraints();
        createConnection(renderEGLContext, callType, videoCall, iceServers);
      }
    });
  }

  /**
   * Internal create-connection task
   *
   * @param renderEGLContext Surface for rendering video
   * @param callType         0 answers, 2 is a push call, any other value sends an offer
   * @param videoCall        true if local video serves as VideoStream, false for an Audio only call
   * @param iceServers       List of iceServers with url (stun:), username and password. No credentials in case of Password is null
   */
  private void createConnection(EGLContext renderEGLContext,
                                int callType,
                                boolean videoCall,
                                List<PeerConnection.IceServer> iceServers) {

    // Without a factory nothing can be created. An earlier error also blocks new connections.
    if (factory == null || hasError) {
      Log.e("PCRTCClient", "Peerconnection factory is not created");
      return;
    }

    PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServers);
    // Use ECDSA encryption.
    rtcConfig.keyType = PeerConnection.KeyType.ECDSA;

    new StringBuilder("PCConstraints: ").append(pcConstraints.toString());

    PeerConnection.CallState callState;
    new StringBuilder("EGLContext: ").append(renderEGLContext);

    factory.setVideoHwAccelerationOptions(renderEGLContext);

    // callType 0 answers, 2 is a push call, and any other value, including 1, sends an offer.
    switch (callType) {
      case 0:
        callState = PeerConnection.CallState.SENDING_ANSWER;
        break;
      case 2:
        callState = PeerConnection.CallState.PUSH;
        break;
      default:
        callState = PeerConnection.CallState.SENDING_OFFER;
        break;
    }
    // create secondary Connection if primary Connection exists
    if (primaryConnection != null) {
      secondaryConnection = factory.createPeerConnection(rtcConfig,
              pcConstraints,
              new PeerConnectionObserver(this),
              callState,
              new SdpHandler(this));

      MediaStream mediaStream = factory.createLocalMediaStream("ARDAMS1");

      // Video is added up front only for offers (1) and push calls (2). For answers it is added
      // later in answerCall. On the secondary the track starts disabled.
      if (videoCall && (callType == 1 || callType == 2)) {
        final VideoTrack videoTrack = createLocalVideoTrack();
        if (videoTrack != null) {
          videoTrack.setEnabled(false);
          mediaStream.addTrack(videoTrack);
        }
      }

      mediaStream.addTrack(localAudioTrack);
      secondaryConnection.addStream(mediaStream);

      // An outgoing second call becomes primary. The current call moves to secondary.
      if (callType == 1) {
        swapConnections();
      }
    } else {
      primaryConnection = factory.createPeerConnection(rtcConfig,
              pcConstraints,
              new PeerConnectionObserver(this),
              callState,
              new SdpHandler(this));
      MediaStream mediaStream = factory.createLocalMediaStream("ARDAMS");

      if (videoCall && (callType == 1 || callType == 2)) {
        VideoTrack videoTrack = createLocalVideoTrack();
        if (videoTrack != null) {
          mediaStream.addTrack(videoTrack);
        }
      }

      // Created once here and shared with a later secondary connection.
      localAudioTrack = factory.createAudioTrack("ARDAMSa0",
              factory.createAudioSource(new MediaConstraints()));
      mediaStream.addTrack(localAudioTrack);

      primaryConnection.addStream(mediaStream);
      // Only the primary gets a DTMF sender, which matches postDtmfTone always using the primary.
      primaryConnection.createDtmfSender(mediaStream.getAudioTrack());
    }
  }

  /**
   * Compares the audio fingerprint of the current remote description with the new one. A missing
   * audio section counts as an empty fingerprint. The first remote description never triggers
   * this. On a change the connection is disposed, the SDP is handed to onSdpParsed, and true tells
   * the caller to stop.
   */
  private boolean recreateIfFingerprintChanged(final int callId,
                                               PeerConnection localPC,
                                               SessionDescriptionParser sdp) {

    boolean needsPcRecreation = false;
    SessionDescription prevSDP = localPC.getRemoteDescription();

    if (prevSDP != null) {
      MediaSdp prevAudioSdp = SessionDescriptionParser.parseSdp(prevSDP.description).getAudioSdp();
      // a changed fingerprint needs a new peerconnection
      String oldFingerprint = prevAudioSdp != null ? prevAudioSdp.getFingerprint() : "";
      MediaSdp newAudioSdp = sdp.getAudioSdp();
      String newFingerprint = newAudioSdp != null ? newAudioSdp.getFingerprint() : "";

      if (!oldFingerprint.equals(newFingerprint)) {
        needsPcRecreation = true;
      }
    }

    if (needsPcRecreation) {
      if (localPC.hasAnyStreams()) {
        localPC.removeStream(localPC.getFirstStream());
      }

      localPC.dispose();
      if (localPC == primaryConnection) {
        primaryConnection = null;
      } else if (localPC == secondaryConnection) {
        secondaryConnection = null;
      }

      events.onSdpParsed(callId, sdp);
      return true;
    }

    return false;
  }

  /**
   * Create a new MediaConstraints and add needed OfferToReceiveVideo / OfferToReceiveAudio
   *
   * @param receiveMedia value of OfferToReceiveAudio, and of OfferToReceiveVideo when video is enabled
   * @param videoEnabled true if OfferToReceiveVideo should take receiveMedia, false sets it to false
   *
   * @return new instance of MediaConstraints
   */
  static MediaConstraints createSdpConstraints(boolean receiveMedia, boolean videoEnabled) {
    // For example, (true, false) gives OfferToReceiveAudio=true and OfferToReceiveVideo=false.
    // Video never exceeds audio.
    MediaConstraints sdpMediaConstraints = new MediaConstraints();

    sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio",
            Boolean.toString(receiveMedia)));

    if (videoEnabled) {
      sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo",
              Boolean.toString(receiveMedia)));
    } else {
      sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", Boolean.toString(false)));
    }

    return sdpMediaConstraints;
  }

  /**
   * Create a local video track
   * Get CameraSetting from VideotrackSetting
   *
   * @return new VideoTrack
   */
  final VideoTrack createLocalVideoTrack() {
    // Count number of cameras
    numberOfCameras = CameraEnumerationAndroid.getDeviceCount();

    if (videoCapturer == null && numberOfCameras > 0) {
      String name = CameraEnumerationAndroid.getDeviceName(0);
      String frontDeviceName = CameraEnumerationAndroid.getNameOfFrontFacingDevice();

      int cameraId = VippieApplication.getSettings().getPreferredCamera();

      // camera setting 2 selects the front camera
      if (numberOfCameras <= 1 || frontDeviceName == null || cameraId != 2) {
        videoCapturer = VideoCapturerAndroid.create(name, null);
      } else {
        videoCapturer = VideoCapturerAndroid.create(frontDeviceName, null);
      }

      // Only reported. No track is built without a capturer.
      if (videoCapturer == null) {
        reportError("Failed to open camera");
      }

      if (videoCapturer != null && localVideoTrack == null) {
        VideoCapturerAndroid videoCapturer = this.videoCapturer;
        PeerConnectionFactory videoFactory = this.factory;

        //Get Videosettings
        CallConfig settings = this.settings;
        MediaConstraints videoConstraints = new MediaConstraints();

        // Min and max are equal, so the rate is fixed. The default is 10 fps. A frameRate of 0
        // means 20 fps for HD and 15 otherwise. Any other value is used as is.
        if (settings.useDefaultBitrate) {
          videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxFrameRate", "10"));
          videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("minFrameRate", "10"));
        } else {
          if (settings.frameRate == 0) {
            if (settings.vp8HwSupported) {
              videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxFrameRate", "20"));
              videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("minFrameRate", "20"));
            } else {
              videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxFrameRate", "15"));
              videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("minFrameRate", "15"));
            }
          } else {
            videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxFrameRate", Integer.toString(settings.frameRate)));
            videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("minFrameRate", Integer.toString(settings.frameRate)));
          }
        }

        if (settings.useDefaultBitrate) {
          videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("minWidth", "320"));
          videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxWidth", "320"));
          videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("minHeight", "240"));
          videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxHeight", "240"));
        } else {
          // An explicit resolution is used only when both width and height are non-zero. Otherwise
          // HD gives 640x480 and non-HD gives 320x240. Default-bitrate mode is always 320x240.
          if (settings.videoSize.width != 0 && settings.videoSize.height != 0) {
            videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("minWidth", Integer.toString(settings.videoSize.width)));
            videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxWidth", Integer.toString(settings.videoSize.width)));
            videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("minHeight", Integer.toString(settings.videoSize.height)));
            videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxHeight", Integer.toString(settings.videoSize.height)));
          } else {
            if (settings.vp8HwSupported) {
              videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("minWidth", "640"));
              videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxWidth", "640"));
              videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("minHeight", "480"));
              videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxHeight", "480"));
            } else {
              videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("minWidth", "320"));
              videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxWidth", "320"));
              videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("minHeight", "240"));
              videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxHeight", "240"));
            }
          }
        }

        videoSource = videoFactory.createVideoSource(videoCapturer, videoConstraints);

        VideoTrack videoTrack = this.factory.createVideoTrack("ARDAMSv0", videoSource);
        videoTrack.setEnabled(true);

        // Uses the renderer passed to the latest createPeerConnection call.
        videoTrack.addRenderer(new VideoRenderer(localRender));
        localVideoTrack = videoTrack;
      }
    }

    return localVideoTrack;
  }

  /**
   * Only the first stream is removed before disposing. The callId is then reported through
   * onCallStarted.
   */
  private void closeConnection(PeerConnection peerConnection, int callId) {
    if (peerConnection.hasAnyStreams()) {
      peerConnection.removeStream(peerConnection.getFirstStream());
    }

    peerConnection.dispose();
    events.onCallStarted(callId);
  }

  //----------------------
  // Public Methods
  //----------------------

  /**
   * Relay DTMF tones
   *
   * @param tones Tones to send
   */
  public void postDtmfTone(final String tones) {
    //WebRTC-Thread
    executor.execute(new Runnable() {
      @Override
      public void run() {
        new StringBuilder("SendDtmf tones:").append(tones);
        // DTMF always goes to the primary connection, whatever call is meant.
        primaryConnection.sendDtmf(tones);
      }
    });
  }

  /**
   * Asynchronously applies a remote SDP to the connection of the call
   * and answers a remote offer if requested.
   *
   * @param callId       call id
   * @param sdp          parsed remote SDP
   * @param createAnswer true if an answer should be created for a remote offer
   */
  public final void setRemoteDescription(final int callId, final SessionDescriptionParser sdp, final boolean createAnswer) {
    //WebRTC-Thread
    executor.execute(new Runnable() {
      @Override
      public void run() {
        PeerConnection peerConnection = findConnection(callId);

        // An unknown call, or a connection that was just recreated, gets no description applied.
        if (peerConnection == null || recreateIfFingerprintChanged(callId, peerConnection, sdp)) {
          return;
        }

        SessionDescriptionParser.FilterBuilder filterBuilder = sdp.getFilterBuilder();
        SessionDescription description = sdp.getDescription();

        // Plain RTP/AVP is rewritten. Offers become RTP/AVPF and answers become UDP/TLS/RTP/SAVPF.
        if (SessionDescription.Type.OFFER.equals(description.type)) {
          if (filterBuilder.getAudioFilter() != null) {
            filterBuilder.getAudioFilter().replace(MediaSdp.Field.TRANSPORT, "RTP/AVP", "RTP/AVPF");
          }
          if (filterBuilder.getVideoFilter() != null) {
            filterBuilder.getVideoFilter().replace(MediaSdp.Field.TRANSPORT, "RTP/AVP", "RTP/AVPF");
          }
        } else {
          if (filterBuilder.getAudioFilter() != null) {
            filterBuilder.getAudioFilter().replace(MediaSdp.Field.TRANSPORT, "RTP/AVP", "UDP/TLS/RTP/SAVPF");
          }
          if (filterBuilder.getVideoFilter() != null) {
            filterBuilder.getVideoFilter().replace(MediaSdp.Field.TRANSPORT, "RTP/AVP", "UDP/TLS/RTP/SAVPF");
          }
        }

        if (filterBuilder.getAudioFilter() != null) {
          filterBuilder.getAudioFilter().addOrModifyCodecParam(MediaSdp.Field.RTPMAP, "opus", "opus/48000/2");
        }

        // remote side sent no candidates: add host candidates from the connection address
        if (!description.description.contains("a=candidate")) {
          if (VippieApplication.getSettings().isIceRelayEnabled()) {
            filterBuilder.append("a=ice-relay");
          } else {
            filterBuilder.append("a=ice-fake");
          }
          if (filterBuilder.getAudioFilter() != null) {
            addCandidates("audio", filterBuilder.getAudioFilter(), sdp.getAudioSdp().getPort(), sdp.getConnection());
          }
          if (filterBuilder.getVideoFilter() != null) {
            addCandidates("video", filterBuilder.getVideoFilter(), sdp.getVideoSdp().getPort(), sdp.getConnection());
          }
        }

        // Set or removed on every description, so the flag always reflects the latest remote SDP.
        if (description.description.contains("a=fingerprint")) {
          peerConnection.removeParameter("noFingerprint");
        } else {
          peerConnection.putParameter("noFingerprint", null);
        }

        if (filterBuilder.getAudioFilter() != null) {
          // The setting is in kbit/s and the parameter in bit/s. For example, 32 gives
          // maxaveragebitrate=32000. A value of 0 or less leaves opus untouched.
          int audioBitrate = settings.audioBitrate;
          if (audioBitrate > 0) {
            filterBuilder.getAudioFilter()
                    .addOrModifyCodecParam(MediaSdp.Field.FMTP, "opus", "maxaveragebitrate=" + audioBitrate * 1000);
          }
        }

        if (filterBuilder.getVideoFilter() != null) {
          // A positive start bitrate is applied to both VP8 and H.264. Otherwise VP8 alone gets
          // 256 unless the default is skipped.
          int videoBitrate = settings.videoBitrate;
          if (videoBitrate > 0) {
            filterBuilder.getVideoFilter()
                    .addOrModifyCodecParam(MediaSdp.Field.FMTP, "vp8", "x-google-start-bitrate=" + videoBitrate);
            filterBuilder.getVideoFilter()
                    .addOrModifyCodecParam(MediaSdp.Field.FMTP, "h264", "x-google-start-bitrate=" + videoBitrate);
          } else if (!settings.useDefaultBitrate) {
            filterBuilder.getVideoFilter()
                    .addOrModifyCodecParam(MediaSdp.Field.FMTP, "vp8", "x-google-start-bitrate=256");
          }
        }

        // The filter edits are built before the modified description is read and applied.
        filterBuilder.build();
        SessionDescription modifiedDescription = sdp.getModifiedDescription();
        new StringBuilder("Set remote SDP ").append(modifiedDescription.type).append(" [callId:").append(callId)
                .append("] sdp:").append(modifiedDescription.description);
        peerConnection.setRemoteDescription(modifiedDescription);

        // Answers only remote offers, and only when asked. Video is received only if the remote
        // sends it (sendrecv or sendonly).
        if (createAnswer && SessionDescription.Type.OFFER.equals(sdp.getType())) {
          boolean remoteSendsVideo;
          if (sdp.getVideoSdp() != null) {
            switch (sdp.getVideoSdp().getMediaState()) {
              case SENDRECV:
              case SENDONLY:
                remoteSendsVideo = true;
                break;
              default:
                remoteSendsVideo = false;
                break;
            }
          } else {
            remoteSendsVideo = false;
          }
          peerConnection.createAnswer(createSdpConstraints(true, remoteSendsVideo));
        }

        // a video port of 0 in the answer means the remote side rejected video
        if (SessionDescription.Type.ANSWER.equals(sdp.getType())
                && PeerConnection.CallState.SENDING_OFFER.equals(peerConnection.getCallState())
                && sdp.getVideoSdp() != null) {
          // The local track is only muted. The pending ICE restart is done when video is enabled
          // again.
          if (sdp.getVideoSdp().getPort() == 0) {
            iceRestartPending = true;
            localVideoTrack.setEnabled(false);
            events.onVideoStateChanged(callId, false);
          } else {
            events.onVideoStateChanged(callId, true);
          }
        }
      }
    });
  }

  //----------------------
  // Public Getter
  //----------------------

  /**
   * Getter for primary connection
   *
   * @param callId call id
   *
   * @return primary if callID matches, secondary if spCallId matches with callID
   */
  final PeerConnection findConnection(int callId) {
    // Side effect: an unassigned connection (id -1) is bound to this callId first, primary before
    // secondary, so an unknown id can claim a connection.
    assignCallId(callId);

    if (primaryConnection != null && primaryConnection.getCallId() == callId) {
      return primaryConnection;
    } else if (secondaryConnection != null && secondaryConnection.getCallId() == callId) {
      return secondaryConnection;
    }

    return null;
  }

  /**
   * Asynchronously start remote call flow, create offer and
   * send it to remote participant.
   *
   * @param mediaEnabled true if the offer should receive media
   * @param iceRestart true if Ice-Server should restart again (for recall or reground)
   */
  final void createOffer(final boolean mediaEnabled, final boolean iceRestart) {
    //WebRTC-Thread
    executor.execute(new Runnable() {
      @Override
      public void run() {
        // Offers are always made on the primary. Video reception follows whether the primary has a
        // video track.
        if (primaryConnection == null || hasError) {
          return;
        }

        new StringBuilder("PC Create OFFER with media enabled:").append(mediaEnabled).append(" restartIce:").append(iceRestart);

        MediaConstraints sdpConstraints = createSdpConstraints(mediaEnabled, primaryConnection.hasVideoTrack());

        if (iceRestart) {
          sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("IceRestart", "true"));
        }
        primaryConnection.createOffer(sdpConstraints);
      }
    });
  }

  /**
   * Asynchronously offers from the connection of the given call.
   *
   * @param callId call id
   */
  final void createOffer(final int callId) {
    //WebRTC-Thread
    executor.execute(new Runnable() {
      @Override
      public void run() {
        PeerConnection peerConnection = findConnection(callId);
        if (peerConnection == null || hasError) {
          return;
        }
        peerConnection.createOffer(createSdpConstraints(true, peerConnection.hasVideoTrack()));
      }
    });
  }

  /**
   * Closes the connection of the given call on the client thread.
   */
  public final void destroyPeerConnection(int callId) {
    executor.execute(new DisconnectTask(this, callId));
  }

  /**
   * Drops the primary connection of the given call and promotes the secondary one.
   */
  public final void resetPeerConnection(int callId) {
    executor.execute(new PromoteSecondaryTask(this, callId));
  }

  /**
   * Once the current call is held, makes the other call primary and resumes it.
   */
  public final void swapConnectionsWhenHeld() {
    executor.executeOnSignal(PeerConnection.CallState.LOCAL_HOLD.name(), new ResumeHeldCallTask(this));
  }

  /**
   * Turns the local video of the primary connection on or off.
   */
  public final void setVideoEnabled(boolean enabled) {
    executor.execute(new VideoEnableTask(this, enabled));
  }

  /**
   * Check if peer-connection is still active
   *
   * @return peerConnection != null
   */
  public final boolean hasConnections() {
    return primaryConnection != null || secondaryConnection != null;
  }

  /**
   * Set or remove the peer connection polling task.
   * Polls statistics from peer connection.
   *
   * @param startPolling execute/remove polling Task
   */
  public final void setStatsPolling(boolean startPolling) {
    if (startPolling) {
      // The class name is the token for both scheduling and cancelling. Removing it drops any
      // pending poll. This runs on the caller's thread through the handler directly.
      executor.executeAtTime(CallPollingTask.class.getSimpleName(), 0L, new CallPollingTask(this));
    } else
      executor.handler.removeCallbacksAndMessages(CallPollingTask.class.getSimpleName());
  }


  /**
   * Accept call
   *
   * @param callId  callId from incoming call slot
   * @param isVideo true if video requested, false if not
   */
  public final void acceptCall(final int callId, final boolean isVideo) {
    //WebRTC-Thread
    executor.execute(new Runnable() {
      @Override
      public void run() {
        // An unknown callId is ignored.
        if (primaryConnection != null) {
          if (primaryConnection.getCallId() == callId) {
            answerCall(callId, isVideo);
          } else if (secondaryConnection != null && secondaryConnection.getCallId() == callId) {
            // The current primary is held first. The swap and answer wait until the LOCAL_HOLD
            // signal fires.
            setLocalHold(true);

            executor.executeOnSignal(PeerConnection.CallState.LOCAL_HOLD.name(), new Runnable() {
              @Override
              public void run() {
                swapConnections();
                answerCall(callId, isVideo);
              }
            });
          }
        }
      }
    });
  }

  /**
   * called on local hold
   *
   * @param useSignalObserver true to hold the stream once the LOCAL_HOLD signal arrives,
   *                          false to release the stream hold at once
   */
  public final void setLocalHold(final boolean useSignalObserver) {
    // The call state is set at once on the caller's thread. The offer itself runs on the client
    // thread.
    if (primaryConnection == null || hasError) {
      return;
    }

    primaryConnection.setCallState(PeerConnection.CallState.LOCAL_HOLD);

    // To hold, send a no-media offer and hold the stream once LOCAL_HOLD is signalled. To resume,
    // release the stream first, then offer with media.
    if (useSignalObserver) {
      createOffer(false, false);

      executor.executeOnSignal(PeerConnection.CallState.LOCAL_HOLD.name(), new Runnable() {
        @Override
        public void run() {
          primaryConnection.holdStream(true);
        }
      });
    } else {
      primaryConnection.holdStream(false);
      createOffer(true, false);
    }
  }

  /**
   * Switch camera from Front/Back
   */
  public void postCameraSwitchRequest() {
    //WebRTC-Thread
    executor.execute(new Runnable() {
      @Override
      public void run() {
        switchCamera();
      }
    });
  }

  /**
   * private implementation of switchCamera
   */
  final void switchCamera() {
    // Check that the video track is switchable.
    if (primaryConnection == null || !primaryConnection.hasVideoTrack() || numberOfCameras < 2 || hasError || videoCapturer == null) {
      Log.e("PCRTCClient", "Failed to switch camera. Video: " + (primaryConnection != null && primaryConnection.hasVideoTrack()) + ". Error : " + hasError + ". Number of cameras: " + numberOfCameras);
      return;
    }

    videoCapturer.switchCamera(null);
  }

  /**
   * Assigns a callID to the first connection that has none yet
   */
  void assignCallId(int callId) {
    // -1 marks an unassigned connection. At most one connection is assigned per call, with the
    // primary preferred.
    if (primaryConnection != null && primaryConnection.getCallId() == -1) {
      primaryConnection.setCallId(callId);
    } else if (secondaryConnection != null && secondaryConnection.getCallId() == -1) {
      secondaryConnection.setCallId(callId);
    }
  }

  /**
   * Swaps primary and secondary connections
   */
  final void swapConnections() {
    PeerConnection temp = primaryConnection;
    primaryConnection = secondaryConnection;
    secondaryConnection = temp;
  }

  /**
   * Implementation of safe Disconnect-Task, which searches for the active call based on callID
   * and afterwards disconnects the call including streams (means: m-Lines in SDP).
   *
   * @param callId callID from CallSlot
   */
  void disconnectCall(int callId) {
    // With only a primary, it is disposed and hangup is reported at once. That path returns early
    // without triggering CALL_DISCONNECT.
    assignCallId(callId);

    if (primaryConnection != null && primaryConnection.getCallId() == callId) // if primary is running
    {
      if (secondaryConnection == null) {
        primaryConnection.dispose();
        primaryConnection = null;

        events.onCallStarted(callId);
        events.onCallHangup();
        return;
      } else {
        closeConnection(primaryConnection, callId);
        primaryConnection = null;
      }
    }

    // Runs after the primary branch. Closing the primary does not promote the secondary here.
    if (secondaryConnection != null && secondaryConnection.getCallId() == callId) {
      closeConnection(secondaryConnection, callId);
      secondaryConnection = null;
    }

    // Hangup is reported only when no connection remains. CALL_DISCONNECT then releases tasks
    // waiting on that signal.
    if (!hasConnections()) {
      events.onCallHangup();
    }

    executor.triggerSignal("CALL_DISCONNECT");
  }

  //----------------------
  // Local utility functions
  //----------------------


  /**
   * send report, that error occurred
   */
  void reportError(final String errorMessage) {
    Log.e("PCRTCClient", "Peerconnection error: " + errorMessage);
    executor.execute(new Runnable() {
      @Override
      public void run() {
        // Only the first error is shown. Later errors are logged but not shown.
        if (!hasError) {
          events.showMessage(errorMessage);

          // Set error state.
          markErrorState();
        }
      }
    });
  }

  //----------------------
  // Local utility states
  //----------------------


  private boolean markErrorState() {
    return hasError = true;
  }

  //----------------------
  // Call answer Tasks
  //----------------------

  /**
   * Internal answer call task
   *
   * @param callId    callID from incoming call
   * @param withVideo true if the local video track should be sent
   */
  void answerCall(int callId, boolean withVideo) {
    // The primary must exist, but the call may be on either connection.
    if (primaryConnection == null || hasError) {
      return;
    }

    final PeerConnection peerConnection = findConnection(callId);
    PeerConnection.SignalingState remoteSignalingState = peerConnection.signalingState();
    MediaStream mediaStream = peerConnection.getFirstStream();

    // Aligns the local stream with the requested media before answering. Without video the shared
    // local track is removed.
    if (withVideo) {
      if (!mediaStream.hasVideoTrack()) {
        VideoTrack videoTrack = createLocalVideoTrack();
        if (videoTrack != null) {
          mediaStream.addTrack(videoTrack); // add local video stream
        }
      }
    } else {
      if (mediaStream.hasVideoTrack()) {
        mediaStream.removeTrack(localVideoTrack);
      }
    }

    // A pending remote offer is answered. A push call is reported through onRemoteHoldChanged
    // instead. In any other state nothing is sent.
    if (PeerConnection.SignalingState.HAVE_REMOTE_OFFER.equals(remoteSignalingState)) {
      peerConnection.createAnswer(createSdpConstraints(true, withVideo));
    } else if (peerConnection.getCallState() == PeerConnection.CallState.PUSH) {
      events.onRemoteHoldChanged(callId, withVideo);
    } else {
      Log.w("PCRTCClient",
              "cannot answer without remote offer. Current state:" + remoteSignalingState);
    }
  }


  //----------------------
  // Post-Tasks
  //----------------------

  /**
   * Runs the action once the named signal is triggered.
   *
   * @param actionName name of the signal
   * @param action Action to execute
   */
  public final void postTask(String actionName, Runnable action) {
    executor.executeOnSignal(actionName, action);
  }

  /**
   * Disposes connections and factory on the client thread
   */
  void disposePeerConnectionFactory() {
    //WebRTC-Thread
    executor.execute(new Runnable() {
      @Override
      public void run() {
        dispose();
      }
    });
  }

  /**
   * Internal dispose task
   */
  void dispose() {
    // Polling is stopped first, then connections and the video source, and the factory last.
    // factoryOptions must be set again before a new factory is created.
    setStatsPolling(false);

    if (primaryConnection != null) {
      primaryConnection.dispose();
      primaryConnection = null;
    }

    if (secondaryConnection != null) {
      secondaryConnection.dispose();
      secondaryConnection = null;
    }

    if (videoSource != null) {
      videoSource.dispose();
      videoSource = null;
    }
    videoCapturer = null;
    localVideoTrack = null;

    if (factory != null) {
      factory.dispose();
      factory = null;
    }

    factoryOptions = null;
  }

  public final int getCallId() {
    // -1 when there is no primary, matching the unassigned marker.
    return primaryConnection != null ? primaryConnection.getCallId() : -1;
  }

  void requestStats() {

    if (primaryConnection != null && !hasError) {
      final StatsObserver statsObserver = new StatsObserver() {
        @Override
        public final void onComplete(StatsReport[] reports) {
          // Reports are ignored.
        }
      };

      // The report itself is discarded. Only a rejected request is logged.
      final boolean success = primaryConnection.getStats(statsObserver, null);

      if (!success) {
        Log.e("PCRTCClient", "getStats() returns false!");
      }
    }

  }

}
