/*
 * Concrete call that adds a Contact and passes each call operation to static SipService methods,
 * keyed by its callId. start places the call and stores the id it gets back; accept, end,
 * transfer, setHold, resume and sendInfo all use that id. Parceling writes the base fields first
 * and then appends the contact.
 */
package com.jalvatra.calling;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvatra.contacts.Contact;
import com.jalvatra.logging.Logger;
import com.jalvatra.sip.SipCallException;
import com.jalvatra.sip.SipFormattedUri;
import com.jalvatra.sip.SipUri;

import unique.packagename.service.SipService;

public class SipCall extends AbstractSipCall {

    private Contact contact;

    /**
     * Creates a type 2 call with callId -1 until a real id is assigned.
     */
    public SipCall(final SipUri uri,Contact contact, boolean isVideoRequested) {
        this(-1, uri,contact, 2
                ,isVideoRequested);
    }

    public SipCall(final int callId, final SipUri uri, final Contact contact,
            final int callType,final boolean isVideoRequested) {
        super(callType);
        this.contact = contact;
        this.callId = callId;
        // For type 0 the formatted uri is built with the source uri's pay flag; other types use
        // toFormattedUri.
        if (getCallType() != 0) {
            this.uri = uri.toFormattedUri();
        } else {
            this.uri = new SipFormattedUri(uri, uri.pay);
        }
        this.videoRequested = isVideoRequested;
        // Only an outgoing call (type 1) switches local video on at creation to match the request.
        if (callType == 1)
        super.setLocalVideo(isVideoRequested);
    }

    @Override
    public String toString() {
        return String.format("SipCall uri: %s id: %d state: %s type: %d, isVideoRequested: %b",
                super.getUri(), super.getCallId(), AbstractSipCall.stateName(super.getState()), super.getCallType(), super.isVideoRequested());
    }
    
    @Override
    public int start() throws SipCallException {
        int callId;
        try {
            String message = "SipCall making " + toString();
            Logger.debug();
            // Any exception from placing the call is wrapped in SipCallException. The returned id
            // is stored before the check below, so a negative id stays on the object even when the
            // exception is thrown.
            callId = SipService.placeCall(super.getUri(),
                    super.isVideoRequested());
            this.callId = callId;
            Logger.info();

        } catch (Exception e) {
            throw new SipCallException(e);
        }

        if (callId < 0) {
            throw new SipCallException("PJSipCall: id < 0");
        }
        return callId;
    }

    @Override
    public int accept(final SipService scSipService, final boolean includeVideo) {


        String message = "SipCall accepting with video:" + includeVideo + " call:" + this;
        Logger.debug();

        // A disconnected call is left unchanged but its id is still returned. Video is enabled in
        // both directions only when the call requested it and the accept includes it.
        if (!super.isDisconnected()) {
            if (super.isVideoRequested() && includeVideo) {
                super.setLocalVideo(true);
                super.setRemoteVideo(true);
            }
            if (super.canAccept()) {
                SipService.setOption(super.getCallId(), includeVideo);
            }
        }

        return super.getCallId();
    }

    @Override
    public void end(final SipService service) {
        String message = "SipCall ending " + toString();
        Logger.debug();
        // Hangs up when the type cannot be accepted, or when the call is already disconnected or
        // confirmed. setState(6) does nothing for a call already in 6, but the 5-to-6 log entry is
        // still written. A still-unanswered call of type 0 or 2 only gets setAudioDevice.
        if (!super.canAccept() || super.isDisconnected() || super.isConfirmed()) {
            super.setState(6);
            onStateChanged(5, super.getState());
            SipService.hangUp(super.getCallId());
        } else {
            SipService.setAudioDevice(super.getCallId());
        }
    }

    @Override
    public final void transfer(final SipFormattedUri destination) throws SipCallException {
        try {

            String message = "SipCall transfer to:" + destination;
            Logger.debug();
            SipService.transferCall(super.getCallId(), destination);
        } catch (Exception e) {
            throw new SipCallException(e);
        }
    }

    @Override
    public final void setHold(final SipService service, boolean isOnHold) throws SipCallException {
        // setMuted runs first, and the flag changes only if it did not throw, so a failure leaves
        // isOnHold unchanged.
        if (super.isOnHold() != isOnHold) {
            try {
                SipService.setMuted(super.getCallId(), isOnHold);
                super.setHold(service, isOnHold);
            } catch (Exception e) {
                throw new SipCallException(e);
            }
        }

    }

    @Override
    public final void resume() throws SipCallException {
        try {
            SipService.setHold(super.getCallId());
        } catch (Exception e) {
            Logger.error(e);
            throw new SipCallException(e);
        }

    }

    @Override
    final void sendInfo(final String contentType, final String content) {
        try {
            // The call id is sent as a decimal string; errors are logged and swallowed, so the
            // caller is not told of a failure.
            SipService.sendMessage(
                            contentType,
                    super.getUri(), content, Integer.toString(super.getCallId()));
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    public final Contact getContact() {
        return contact;
    }

    public static final Parcelable.Creator<SipCall> CREATOR = new Parcelable.Creator() {
        public final SipCall createFromParcel(Parcel in) {
            return new SipCall(in);
        }

        public final SipCall[] newArray(int size) {
            return new SipCall[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The contact follows the base fields, and the Parcel constructor reads it after super(in)
        // in the same order.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.contact, flags);
    }
    public SipCall(Parcel in) {
        super(in);
        this.contact = in.readParcelable(Contact.class.getClassLoader());
    }


}
