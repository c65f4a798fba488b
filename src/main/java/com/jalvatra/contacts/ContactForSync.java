/*
 * Contact used for syncing whose equality and hash depend only on login, with equals also
 * requiring the exact same class, so a set of these keeps one entry per login whatever the ids.
 * The avatar accessors read and write the public avatarPath field instead of the base class's
 * private avatar.
 */
package com.jalvatra.contacts;

import java.util.ArrayList;
import java.util.List;

public class ContactForSync extends Contact {

	public String login;
	private boolean avatarExists;
	public long avatarTimestamp;

	private List<Integer> pendingSyncIds = new ArrayList<Integer>();

	public ContactForSync() {
	}

	@Override
	public String toString() {
		return "ContactForSync{" + "mLogin='" + login + '\'' + ", mAvatarExist=" + avatarExists + ", mAvatarTimestamp="
				+ avatarTimestamp + "} " + super.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((login == null) ? 0 : login.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ContactForSync other = (ContactForSync) obj;
		if (login == null) {
			if (other.login != null)
				return false;
		} else if (!login.equals(other.login))
			return false;
		return true;
	}

	public String avatarPath;

	/**
	 * The base parcel code reads and writes its own field, so avatarPath is not carried through a
	 * parcel.
	 */
	@Override
	public final void setAvatar(String avatar) {
		avatarPath = avatar;
	}

	@Override
	public final String getAvatar() {
		return avatarPath;
	}
}
