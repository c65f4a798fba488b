/*
 * Stand-in for the SIP engine maker's SIP address class (not served). Plain text work done for
 * real: parses and formats SIP URIs of the form ["Display Name"] <sip:user@host;params>.
 */
package com.jalvatra.sip;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class SipUri implements Parcelable {

    public String user;
    public String host;
    public String displayName;
    public String parameters;
    public String number;
    public String uriString;
    public boolean pay;
    public boolean noIce;
    public boolean isDirectNumber;
    public boolean fromDialpad;
    /** Set for addresses not stored in the phone book. */
    public boolean temporary;
    /** Set when the address belongs to a user of the service; sipId is then that user's id. */
    public boolean isBuddy;
    public String sipId;
    /** Set for SMS destinations, for paid (call-out) calls and for calls placed from outside. */
    public boolean isSms;
    public boolean paid;
    public boolean external;
    /** A conference address: the user part carries the conference prefix "88881". */
    public boolean isConference;
    /** A group chat address: its host is "gc". */
    public boolean isGroup;
    /** What to show for the address when it has no display name: its number. */
    public String fallbackName;
    /** A telephone number, which the phone network reaches (paid call out and text). */
    public boolean pstn;
    /** Set when the address takes no video. */
    public boolean videoDisabled;
    /** Set when the user blocked this address. */
    public boolean blocked;

    /** An address given as text: a full SIP URI, "user@host" or a bare user/number. */
    public SipUri(String address) {
        SipUri parsed = parse(address);
        copyFrom(parsed);
    }

    public SipUri(String address, String displayName) {
        this(address);
        this.displayName = displayName;
        this.uriString = format();
    }

    public SipUri(String username, String host, String displayName, String parameters) {
        this(username, host, displayName, parameters, username);
    }

    public SipUri(String username, String host, String displayName, String parameters, String number) {
        this.user = username == null ? "" : username;
        this.host = host == null ? "" : host;
        this.displayName = displayName == null ? "" : displayName;
        this.parameters = parameters == null ? "" : parameters;
        this.number = number == null ? this.user : number;
        this.isConference = this.user.startsWith("88881");
        this.isGroup = "gc".equals(this.host);
        this.fallbackName = this.number;
        // A telephone number (digits, a leading '+' and the separators phone books use).
        this.pstn = !isConference && !isGroup && this.user.replaceAll("[ ()./-]", "").matches("\\+?[0-9]+");
        this.uriString = format();
    }

    protected SipUri(SipUri other) {
        copyFrom(other);
    }

    private void copyFrom(SipUri other) {
        this.user = other.user;
        this.host = other.host;
        this.displayName = other.displayName;
        this.parameters = other.parameters;
        this.number = other.number;
        this.uriString = other.uriString;
        this.pay = other.pay;
        this.noIce = other.noIce;
        this.isDirectNumber = other.isDirectNumber;
        this.fromDialpad = other.fromDialpad;
        this.temporary = other.temporary;
        this.isBuddy = other.isBuddy;
        this.sipId = other.sipId;
        this.isSms = other.isSms;
        this.paid = other.paid;
        this.external = other.external;
        this.isConference = other.isConference;
        this.isGroup = other.isGroup;
        this.fallbackName = other.fallbackName;
        this.pstn = other.pstn;
    }

    /**
     * Parses '"Name" <sip:user@host;p=v>', 'Name <sip:user@host>', 'sip:user@host', 'user@host'
     * or a bare user. A null or empty text gives an empty URI.
     */
    public static SipUri parse(String text) {
        String s = text == null ? "" : text.trim();
        String name = "";
        int lt = s.indexOf('<');
        int gt = s.lastIndexOf('>');
        if (lt >= 0 && gt > lt) {
            name = s.substring(0, lt).trim();
            if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) {
                name = name.substring(1, name.length() - 1);
            }
            s = s.substring(lt + 1, gt).trim();
        }
        if (s.regionMatches(true, 0, "sips:", 0, 5)) {
            s = s.substring(5);
        } else if (s.regionMatches(true, 0, "sip:", 0, 4)) {
            s = s.substring(4);
        }
        String params = "";
        int semi = s.indexOf(';');
        if (semi >= 0) {
            params = s.substring(semi + 1);
            s = s.substring(0, semi);
        }
        String user = s;
        String host = "";
        int at = s.lastIndexOf('@');
        if (at >= 0) {
            user = s.substring(0, at);
            host = s.substring(at + 1);
        }
        return new SipUri(user, host, name, params);
    }

    /** The address alone: sip:user@host;params (no display name). */
    private String address() {
        StringBuilder sb = new StringBuilder("sip:").append(user);
        if (!TextUtils.isEmpty(host)) {
            sb.append('@').append(host);
        }
        if (!TextUtils.isEmpty(parameters)) {
            sb.append(';').append(parameters);
        }
        return sb.toString();
    }

    /** The full form, with the display name when there is one. */
    private String format() {
        if (TextUtils.isEmpty(displayName)) {
            return address();
        }
        return "\"" + displayName + "\" <" + address() + ">";
    }

    /** This address as a formatted URI, keeping the paid-call flag; a paid, SMS or called-out (external) one is paid. */
    public SipFormattedUri toFormattedUri() {
        return new SipFormattedUri(this, pay || paid || isSms || external);
    }

    public SipFormattedUri getFormattedUri() {
        return toFormattedUri();
    }

    public SipFormattedUri getUriString() {
        return toFormattedUri();
    }

    public SipFormattedUri toUriString() {
        return toFormattedUri();
    }

    public SipFormattedUri getAddress() {
        return toFormattedUri();
    }

    /** The address to dial. */
    public SipFormattedUri getDialString() {
        return toFormattedUri();
    }

    public boolean isPstn() {
        return pstn;
    }

    public String getNumber() {
        return number;
    }

    public String getPhoneNumber() {
        return number;
    }

    public SipFormattedUri getSipUri() {
        return toFormattedUri();
    }

    public SipFormattedUri getSipAddress() {
        return toFormattedUri();
    }

    /** Two URIs are equal when user and host match (host compared case-insensitively). */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SipUri)) {
            return false;
        }
        SipUri other = (SipUri) o;
        return TextUtils.equals(user, other.user)
                && (host == null ? "" : host).equalsIgnoreCase(other.host == null ? "" : other.host);
    }

    @Override
    public int hashCode() {
        return (user == null ? 0 : user.hashCode()) * 31
                + (host == null ? 0 : host.toLowerCase().hashCode());
    }

    @Override
    public String toString() {
        return format();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(user);
        dest.writeString(host);
        dest.writeString(displayName);
        dest.writeString(parameters);
        dest.writeString(number);
        dest.writeString(sipId);
        dest.writeInt(((pay ? 1 : 0) | (noIce ? 2 : 0) | (isDirectNumber ? 4 : 0) | (fromDialpad ? 8 : 0)
                | (temporary ? 16 : 0) | (isBuddy ? 32 : 0) | (isSms ? 64 : 0) | (paid ? 128 : 0)
                | (external ? 256 : 0)));
    }

    protected SipUri(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        sipId = in.readString();
        int b = in.readInt();
        pay = (b & 1) != 0;
        noIce = (b & 2) != 0;
        isDirectNumber = (b & 4) != 0;
        fromDialpad = (b & 8) != 0;
        temporary = (b & 16) != 0;
        isBuddy = (b & 32) != 0;
        isSms = (b & 64) != 0;
        paid = (b & 128) != 0;
        external = (b & 256) != 0;
    }

    public static final Parcelable.Creator<SipUri> CREATOR = new Parcelable.Creator<SipUri>() {
        public SipUri createFromParcel(Parcel in) {
            return new SipUri(in);
        }

        public SipUri[] newArray(int size) {
            return new SipUri[size];
        }
    };
}
