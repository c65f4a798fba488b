/*
 * Mutable holder for a contact's presence status, status text and change timestamps, where the
 * contact's SIP URI also takes part in equality, so instances can be compared or used as hash
 * keys.
 */
package unique.packagename.sip;

import com.jalvatra.sip.SipUri;

public class PresenceInfo {
	public int presenceStatus = 0;
	public String presenceText = null;
	public long avatarLastChange;
	public long videoProfileLastChange;
	public long presenceLastChange;
	private SipUri uri;

	public PresenceInfo(){}

	/**
	 * The last argument goes only into presenceLastChange, and both the avatar and video-profile
	 * times start at 0.
	 */
	public PresenceInfo(SipUri uri, int presenceStatus, String statusText, long last) {
		this.uri = uri;
		this.presenceStatus = presenceStatus;
		this.presenceText = statusText;
		avatarLastChange = 0;
		presenceLastChange = last;
	}

	@Override
	public String toString() {
		return "PresenceInfo{" +
				"mPresenceStatus=" + presenceStatus +
				", mPresenceText='" + presenceText + '\'' +
				", mAvatarLastChange=" + avatarLastChange +
				", mVideoProfileLastChange=" + videoProfileLastChange +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		PresenceInfo that = (PresenceInfo) o;

		if (presenceStatus != that.presenceStatus) return false;
		if (avatarLastChange != that.avatarLastChange) return false;
		if (videoProfileLastChange != that.videoProfileLastChange) return false;
		if ( uri != null ? !uri.equals(that.uri) : that.uri != null ) return false;
		if (presenceText != null ? !presenceText.equals(that.presenceText) : that.presenceText != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = uri != null ? uri.hashCode() : 0;
		result = 31 * result + presenceStatus;
		result = 31 * result + (presenceText != null ? presenceText.hashCode() : 0);
		result = 31 * result + (int) (avatarLastChange ^ (avatarLastChange >>> 32));
		return result;
	}
}
