/*
 * A SIP URI with phone details (label, type, extension, and primary and verified flags) that can
 * be parcelled, cloned and sorted. Equality and hash use type, extension and uri string, while
 * ordering uses only the uri string and the temporary flag, so a TreeSet of phones keeps one entry
 * per uri string. Its parcel data follows whatever SipUri writes.
 */
package com.jalvatra.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvatra.sip.SipUri;

public class Phone extends SipUri implements Parcelable, Comparable, Cloneable {

	public String label;

	/**
	 * Phone type.
	 */
	public int type;

	public String extension;

	/**
	 * Not parcelled, so a copy made through a parcel has -1 here.
	 */
	public long lastUsed = -1;

	public boolean primary = false;
	public boolean verified = false;

	public Phone(String number, String label, int type, String extension, boolean isTemporary) {
		super(number);
		this.temporary = isTemporary;
		this.label = label;
		this.type = type;
		this.extension = extension;
	}

	/**
	 * Reads SipUri's part first, then these fields in writeToParcel's order; each flag is true
	 * only when its int equals 1.
	 */
	private Phone(Parcel in) {
		super(in);
		label = in.readString();
		type = in.readInt();
		extension = in.readString();
		primary = in.readInt() == 1;
		verified = in.readInt() == 1;
	}

	public static final Parcelable.Creator<Phone> CREATOR = new Creator<Phone>() {
		@Override
		public Phone createFromParcel(Parcel source) {
			return new Phone(source);
		}

		@Override
		public Phone[] newArray(int size) {
			return new Phone[size];
		}
	};

	public static Phone fromNumber(String number) {
		// Phones made this way are temporary, with no label, type 0 and no extension.
		return new Phone(number, null, 0, null, true);
	}

	public static Phone create(String number, int type, String label) {
		return new Phone(number, null, type, label, true);
	}

	/** A field-by-field copy. */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(label);
		dest.writeInt(type);
		dest.writeString(extension);
		dest.writeInt((byte) (primary ? 1 : 0));
		dest.writeInt((byte) (verified ? 1 : 0));
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		Phone phone = (Phone) o;

		if (type != phone.type)
			return false;
		if (extension != null ? !extension.equals(phone.extension) : phone.extension != null)
			return false;
		return uriString != null ? uriString.equals(phone.uriString) : phone.uriString == null;

	}

	@Override
	public int hashCode() {
		int result = type;
		result = 31 * result + (extension != null ? extension.hashCode() : 0);
		result = 31 * result + (uriString != null ? uriString.hashCode() : 0);
		return result;
	}

	@Override
	public int compareTo(Object o) {
		Phone another = (Phone) o;
		// Compares the other's uri to this one, which gives descending order: for this "200" and
		// another "100", "100".compareTo("200") is negative, so "200" sorts first.
		int result = another.uriString.compareTo(this.uriString);

		if (result == 0) {
			// Equal uri strings compare as equal whatever their temporary flags, which is why a
			// TreeSet holds only one of them.
			return 0;
		}
		// temporary phones sort after non-temporary ones
		if (this.temporary) {
			return another.temporary ? result : 1;
		}
		// When both phones are non-temporary, as when both are temporary, order falls back to
		// descending uri string.
		return another.temporary ? -1 : result;
	}
}
