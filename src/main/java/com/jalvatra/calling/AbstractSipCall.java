/*
 * Base class for a SIP call that keeps the state shared by concrete calls: an integer call state,
 * timestamps for creation, confirmation and disconnection, hold and video flags, and the last
 * status code. setState is the only place that sets the confirm and disconnect times, and
 * getDurationSeconds works out the call length from them. Subclasses supply the signalling
 * operations (start, accept, end, transfer, resume, sendInfo). The Parcel constructor and
 * writeToParcel must read and write callId, state, uri, callType and the video-request byte in the
 * same order; no other field is parceled.
 */
package com.jalvatra.calling;

import android.os.Parcel;

import com.jalvatra.logging.Logger;
import com.jalvatra.sip.ISipCall;
import com.jalvatra.sip.SipCallException;
import com.jalvatra.sip.SipFormattedUri;

import java.util.Calendar;

import unique.packagename.service.SipService;

public abstract class AbstractSipCall implements ISipCall {

    /**
     * Last code passed to setStatusCode; getErrorCode reports it only when it is 400 or higher.
     */
    protected int statusCode;
    /**
     * Holds the value of state at the moment the last status code arrived, not a SIP reason
     * phrase.
     */
    private int reason;
    private boolean onHold;
    /**
     * Call state number: stateName maps 0 to 7 to IDLE, CALLING, INCOMING, EARLY, CONNECTING,
     * CONFIRMED, DISCONNECTED and TRANSFERING.
     */
    private int state;
    private long createTime;
    private long confirmTime;
    private long disconnectTime;
    private boolean answered;
    private int callType;
    SipFormattedUri uri;
    boolean videoRequested;
    public int callId;
    private boolean remoteVideo;
    private boolean localVideo;
    
    /**
     * getAudioDuration and getVideoDuration return base plus delta; all four values start at zero.
     */
    private long audioDurationDelta = 0;
    private long videoDurationDelta = 0;
    private long audioDurationBase = 0;
    private long videoDurationBase = 0;
    
    abstract void sendInfo(String method, String body);
    abstract void resume() throws SipCallException;
    abstract void transfer(SipFormattedUri destination) throws SipCallException;
    public abstract int start() throws SipCallException;

    public abstract int accept(SipService scSipService, boolean video);

    @Override
    public int getCallType() {
        return callType;
    }

    @Override
    public int getState() {
        return state;
    }

    /**
     * The state the call is in when a status code arrives is kept as its reason: 6 for a code that
     * ended the call.
     */
    @Override
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
        this.reason = state;
    }

    @Override
    public int getReason() {
        return reason;
    }
    
    @Override
    public int getErrorCode() {
        // A 486 is returned as is, while a provisional 180 or a 200 gives 0, meaning no error.
        return this.statusCode >= 400 ? this.statusCode : 0;
    }
    
    protected AbstractSipCall(int callType) {
        // call type 0 starts in the EARLY state, every other type in IDLE
        if (callType == 0) {
            state = 3;
        } else {
            state = 0;
        }
        this.callType = callType;
        onHold = false;
        // A zero confirmTime or disconnectTime means that state has not been reached yet;
        // getDurationSeconds depends on this.
        createTime = Calendar.getInstance().getTimeInMillis();
        confirmTime = 0;
        disconnectTime = 0;
    }

    @Override
    public boolean isOnHold() {
        return onHold;
    }

    /**
     * Only records the flag; it sends nothing to the network, so subclasses that must signal hold
     * do that before calling this.
     */
    public void setHold(final SipService service, boolean isOnHold) throws SipCallException {
        if(onHold != isOnHold) {
            onHold = isOnHold;
        }
    }

    @Override
    public boolean isAnswered() {
        return answered;
    }

    @Override
    public long getConfirmTime() {
        return confirmTime;
    }

    @Override
    public int getDurationSeconds() {
        // Truncates to whole seconds: confirmed at 10,000 ms and disconnected at 72,500 ms gives
        // 62. A call still up is measured against the current time, and a call never confirmed
        // gives 0.
        int duration;
        if (confirmTime != 0) {
            if (disconnectTime != 0) {
                duration = (int) ((disconnectTime - confirmTime) / 1000);
            } else {
                duration = (int) ((Calendar.getInstance().getTimeInMillis() - confirmTime) / 1000);
            }
        } else {
            duration = 0;
        }
        return duration;
    }

    @Override
    public boolean isEarly() {
        return state == 3;
    }

    @Override
    public boolean isConfirmed() {
        return state == 5;
    }

    @Override
    public boolean isDisconnected() {
        return state == 6;
    }

    protected static void onStateChanged(int oldState, int newState) {
        // For a move from 3 to 5 the text reads "EARLY->CONFIRMED".
        String message = String.format("AbstractSipCall onStateChanged %s->%s", stateName(oldState), stateName(newState));
        Logger.debug();
    }

    @Override
    public SipFormattedUri getUri() {
        return uri;
    }

    @Override
    public boolean isOutgoing() {
        return callType == 1;
    }

    @Override
    public void setState(int newState) {
        final int oldState = state;
        // Returning early on a repeated state keeps the timestamps below from being stamped again.
        if (oldState == newState) {
            return;
        }
        state = newState;
        // answered is never reset, but entering 5 again after leaving it overwrites confirmTime.
        if (state == 5) {
                confirmTime = Calendar.getInstance().getTimeInMillis();
                answered = true;
        } else if (state == 6) {
            // Stamping the disconnect time stops getDurationSeconds from growing any further.
            disconnectTime = Calendar.getInstance().getTimeInMillis();
        }

        onStateChanged(oldState, state);

    }

    @Override
    public boolean canAccept() {
        boolean can = false;
        // only call types 0 and 2 can be accepted
        switch (callType) {
            case 0:
            case 2:
                can = true;
                break;
        }
        return can;
    }

    @Override
    public String toString() {
        return "SipCall(number=" + uri
                + " state=" + stateName(state) + ")";
    }

    public abstract void end(final SipService service);


    /**
     * Case 7 sits before case 6 but each maps to its own name; any value outside 0 to 7 gives
     * "INVALID!!!".
     */
    public static String stateName(int state) {
        String s = "";
        switch (state) {
            case 0:
                s = "IDLE";
                break;
            case 1:
                s = "CALLING";
                break;
            case 2:
                s = "INCOMING";
                break;
            case 3:
                s = "EARLY";
                break;
            case 4:
                s = "CONNECTING";
                break;
            case 5:
                s = "CONFIRMED";
                break;
            case 7:
                s = "TRANSFERING";
                break;
            case 6:
                s = "DISCONNECTED";
                break;
            default:
                s = "INVALID!!!";
                break;

        }
        return s;
    }

    @Override
    public boolean isVideoRequested() {
        return videoRequested;
    }

    @Override
    public int getCallId() {
        return callId;
    }
    
    @Override
    public void setRemoteVideo(boolean remoteVideo) {
        this.remoteVideo = remoteVideo;
    }
    
    @Override
    public boolean isRemoteVideo() {
        return remoteVideo;
    }

    @Override
    public void setLocalVideo(boolean localVideo) {
        this.localVideo = localVideo;
    }


    @Override
    public boolean isLocalVideo() {
        return localVideo;
    }
    
    @Override
    public long getAudioDuration() {
        return audioDurationBase + audioDurationDelta;
    }
    
    @Override
    public long getVideoDuration() {
        return videoDurationBase + videoDurationDelta;
    }
    
    /**
     * This does not run the type constructor, so createTime, the timestamps, hold, video flags and
     * codes keep Java defaults; a restored call reports duration 0.
     */
    protected AbstractSipCall(Parcel in) {
        callId = in.readInt();
        state = in.readInt();
        uri = in.readParcelable(SipFormattedUri.class.getClassLoader());
        callType = in.readInt();
        videoRequested = (in.readByte() != 0) ;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(callId);
        dest.writeInt(state);
        dest.writeParcelable(uri, flags);
        dest.writeInt(callType);
        // Stored as 1 or 0 and read back as true for any nonzero byte.
        dest.writeByte((byte)(videoRequested ? 1 : 0));
    }

}
