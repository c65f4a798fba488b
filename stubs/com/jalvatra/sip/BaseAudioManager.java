/*
 * Stand-in for the SIP engine maker's call sound interface (not served): the tones and ringtone
 * the app's SipAudioManager plays.
 */
package com.jalvatra.sip;

public abstract class BaseAudioManager {
    public abstract void startRingtone(SipUri uri);
    public abstract void stopRingtone();
    public abstract void stopActiveRingtone();
    public abstract void startDialTone();
    public abstract void stopDialTone();
    public abstract void startHoldMusic();
    public abstract void stopHoldMusic();
    public abstract void reset();
    public abstract void playMessageSent();
    public abstract void playShortBeep();
    public abstract void startLongBeep();
    public abstract void stopLongBeep();
}
