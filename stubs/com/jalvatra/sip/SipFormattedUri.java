/*
 * Stand-in for the SIP engine maker's formatted SIP address (not served): a SipUri that carries
 * the paid-call flag (pay, and paid for a paid address) and, when given, the host it was received
 * from.
 */
package com.jalvatra.sip;

import android.os.Parcel;
import android.os.Parcelable;

public class SipFormattedUri extends SipUri {

    public SipFormattedUri(SipUri uri, boolean pay) {
        super(uri);
        this.pay = pay;
        this.paid = uri.paid || pay;
    }

    public SipFormattedUri(SipUri uri, String host) {
        super(uri);
        if (host != null) {
            this.host = host;
            this.uriString = toString();
        }
    }

    protected SipFormattedUri(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<SipFormattedUri> CREATOR = new Parcelable.Creator<SipFormattedUri>() {
        public SipFormattedUri createFromParcel(Parcel in) {
            return new SipFormattedUri(in);
        }

        public SipFormattedUri[] newArray(int size) {
            return new SipFormattedUri[size];
        }
    };
}
