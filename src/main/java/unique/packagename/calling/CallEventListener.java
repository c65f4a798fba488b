/*
 * Callbacks for a call's state, speaker and video changes.
 */
package unique.packagename.calling;

public interface CallEventListener {

    void onCallStateChanged(int callId, int state);

    void onSpeakerChanged(boolean on);

    void onVideoStateChanged(boolean isVideoOn, boolean isVideoFullAvailable);

}
