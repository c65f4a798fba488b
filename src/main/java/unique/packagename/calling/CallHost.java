/*
 * Operations the call screen asks of its hosting activity: ending, answering and selecting calls,
 * mute, speaker, video, DTMF and merging. CallFragment casts its activity to this type in onAttach
 * and routes its button actions through it.
 */
package unique.packagename.calling;

import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipUri;

import org.webrtc.RendererCommon;

public interface CallHost {

    void endCall(int callId);

    void answerCall(int callId, boolean withVideo);

    void selectCall(int callId);

    void showContact(SipUri uri, Contact contact);

    void setMuted(boolean isMuted);

    void sendDtmf(String dtmf);

    void setVideoOn(boolean isOn);

    boolean isOnHold();

    void switchCamera();

    RendererCommon.ScalingType getScalingType();

    boolean isMuted();

    boolean isSpeakerOn();

    void addCall();

    void onCallsRemoved();

    void mergeCalls();

    void toggleSpeaker();

}
