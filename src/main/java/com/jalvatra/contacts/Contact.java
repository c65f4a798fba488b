/*
 * Contact record passed between Android components as a Parcelable. writeToParcel and the parcel
 * constructor must handle the same fields in the same order, and revision, lookupKey, displayName
 * and photoUri are not parcelled. Phones sit in a TreeSet ordered by Phone.compareTo, which the
 * phone lookups and addPhone rely on, and identity rests on the numeric id alone.
 */
package com.jalvatra.contacts;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

public class Contact implements Parcelable {
	/**
	 * Contact id.
	 */
	public long contactId;

	public long revision;

	/**
	 * The contact's lookup key as screens hand it on (parcelled, unlike lookupKey): the contact
	 * page and the badge look the contact up by it.
	 */
	public String accountName;
	public long lastModified;

	/**
	 * Key for meta informations in contact provider.
	 */
	public String lookupKey;

	public String displayName;

	public String name = "";

	/**
	 * Ordered by Phone.compareTo: non-temporary phones come first, each group by descending uri
	 * string, and two phones with equal uri strings count as one element.
	 */
	public Set<Phone> phones = new TreeSet<Phone>();

	public Set<Long> groupIds = new LinkedHashSet<Long>();

	public String photoUri;

	public boolean favorite = false;
	public String notes;

	/** The contact's profile video, its thumbnail and its revision, as the contacts lookup finds them. */
	public String videoPath;
	public String videoThumbnailPath;
	public long videoRevision;

	public Contact() {
		// -1 means no stored id; because equals compares ids only, every contact at -1 equals
		// every other.
		contactId = -1;
	}

	/**
	 * Reads in exactly writeToParcel's order; the avatar goes into the private field directly, not
	 * through setAvatar, which subclasses may override.
	 */
	protected Contact(Parcel in) {
		contactId = in.readLong();
		accountName = in.readString();
		lastModified = in.readLong();
		name = in.readString();
		favorite = in.readByte() != 0;
		avatar = in.readString();
		notes = in.readString();
		int phonesSize = in.readInt();
		for (int i = 0; i < phonesSize; i++) {
			Phone phone = in.readParcelable(Phone.class.getClassLoader());
			phones.add(phone);
		}
		int groupIdsSize = in.readInt();
		for (int i = 0; i < groupIdsSize; i++) {
			groupIds.add(in.readLong());
		}
		videoPath = in.readString();
		videoThumbnailPath = in.readString();
		videoRevision = in.readLong();
	}

	public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
		public Contact createFromParcel(Parcel in) {
			return new Contact(in);
		}

		public Contact[] newArray(int size) {
			return new Contact[size];
		}
	};

	public static Contact createWithNumber(String number, String diplayName) {
		Contact contact = new Contact();
		contact.phones.add(Phone.fromNumber(number));
		contact.name = diplayName;
		contact.contactId = -1;
		return contact;
	}

	private String avatar;

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAvatar() {
		return avatar;
	}

	public final Phone getFirstPhone() {
		// Takes the first element in set order, so it is a non-temporary phone whenever the
		// contact has one, and null on an empty set.
		return phones.size() > 0 ? phones.iterator().next() : null;
	}

	public final void addPhone(Phone phone) {
		// contains matches on uri string only, so for a temporary phone whose uri string is
		// already present, TreeSet.add is a no-op and the stored phone is kept.
		if (phone.temporary || !phones.contains(phone)) {
			phones.add(phone);
		} else {
			// re-insert so the stored instance is replaced by the given one
			phones.remove(phone);
			phones.add(phone);
		}
	}

	public final boolean hasLookupKey() {
		return !TextUtils.isEmpty(lookupKey);
	}

	@Nullable
	public final Phone getFirstNonTemporaryPhone() {
		for (Phone phone : phones) {
			if (phone.temporary) {
				continue;
			}
			return phone;
		}
		return null;
	}

	public final boolean hasNonTemporaryPhone() {
		for (Phone phone : phones) {
			if (phone.temporary) {
				continue;
			}
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return String.format("id: %d name: %s", contactId, name);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof Contact) {
			if (o == this) {
				return true;
			}
			// Only the id counts: contacts with the same id are equal even when their names and
			// phones differ.
			return ((Contact) o).contactId == contactId;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return (int) contactId;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(contactId);
		out.writeString(accountName);
		out.writeLong(lastModified);
		out.writeString(name);
		out.writeByte((byte) (favorite ? 1 : 0));
		out.writeString(avatar);
		out.writeString(notes);
		// Each collection is written as a size followed by its elements; the size tells the parcel
		// constructor how many to read back.
		out.writeInt(phones.size());
		for (Phone phone : phones) {
			out.writeParcelable(phone, flags);
		}
		out.writeInt(groupIds.size());
		for (Long groupId : groupIds) {
			out.writeLong(groupId);
		}
		out.writeString(videoPath);
		out.writeString(videoThumbnailPath);
		out.writeLong(videoRevision);
	}
}
