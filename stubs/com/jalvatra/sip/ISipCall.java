/*
 * Stand-in for the SIP engine maker's call interface (not served): the members the app's call
 * classes implement and use.
 */
package com.jalvatra.sip;

import android.os.Parcelable;

import com.jalvatra.contacts.Contact;

public interface ISipCall extends Parcelable {
    int getCallType();
    int getState();
    void setState(int state);
    void setStatusCode(int statusCode);
    int getErrorCode();
    int getReason();
    boolean isOnHold();
    boolean isAnswered();
    long getConfirmTime();
    int getDurationSeconds();
    boolean isEarly();
    boolean isConfirmed();
    boolean isDisconnected();
    SipFormattedUri getUri();
    boolean isOutgoing();
    boolean canAccept();
    boolean isVideoRequested();
    int getCallId();
    void setRemoteVideo(boolean remoteVideo);
    boolean isRemoteVideo();
    void setLocalVideo(boolean localVideo);
    boolean isLocalVideo();
    long getAudioDuration();
    long getVideoDuration();
    Contact getContact();
}
