/*
 * Holds one user returned by the search service, built from its compact JSON keys or rebuilt from
 * a Parcel so it can travel in an Intent. The Parcel constructor and writeToParcel must keep the
 * same field order, ending with the flag as one byte, or values land in the wrong fields.
 */
package unique.packagename.features.search;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FoundUser implements Parcelable {
	public static final Creator<FoundUser> CREATOR = new Creator<FoundUser>() {
		@Override
		public FoundUser createFromParcel(Parcel in) {
			return new FoundUser(in);
		}

		@Override
		public FoundUser[] newArray(int size) {
			return new FoundUser[size];
		}
	};

	/**
	 * True only when the JSON field fe is exactly "1".
	 */
	public boolean fileExist;
	public String login;
	public String firstName;
	public String lastName;
	public String userName;
	public String phoneNumber;
	String email;
	private String os;
	String country;
	String city;
	private String timeSpan;

	protected FoundUser(Parcel in) {
		login = in.readString();
		firstName = in.readString();
		lastName = in.readString();
		email = in.readString();
		userName = in.readString();
		os = in.readString();
		phoneNumber = in.readString();
		country = in.readString();
		city = in.readString();
		timeSpan = in.readString();
		// Any nonzero byte reads back as true; writeToParcel writes 1 or 0.
		fileExist = in.readByte() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(login);
		dest.writeString(firstName);
		dest.writeString(lastName);
		dest.writeString(email);
		dest.writeString(userName);
		dest.writeString(os);
		dest.writeString(phoneNumber);
		dest.writeString(country);
		dest.writeString(city);
		dest.writeString(timeSpan);
		dest.writeByte((byte) (fileExist ? 1 : 0));
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	public FoundUser(JSONObject jsonObject) throws JSONException {
		super();
		// getString throws JSONException when a key is missing, so every key from l through fe
		// must be present.
		login = jsonObject.getString("l");
		firstName = jsonObject.getString("fn");
		lastName = jsonObject.getString("ln");
		email = jsonObject.getString("em");
		userName = jsonObject.getString("un");
		os = jsonObject.getString("os");
		phoneNumber = jsonObject.getString("pn");
		country = jsonObject.getString("co");
		city = jsonObject.getString("ci");
		timeSpan = jsonObject.getString("ts");
		fileExist = "1".equals(jsonObject.getString("fe"));
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("FoundUser [login=").append(login)
				.append(", firstName=").append(firstName)
				.append(", lastName=").append(lastName).append(", email=")
				.append(email).append(", userName=").append(userName)
				.append(", os=").append(os).append(", phoneNumber=")
				.append(phoneNumber).append(", country=").append(country)
				.append(", city=").append(city).append(", timeSpan=")
				.append(timeSpan).append(", fileExist=").append(fileExist)
				.append("]");

		return builder.toString();
	}

	/**
	 * A null or empty number comes back unchanged, and a number already starting with + is kept;
	 * 48123 becomes +48123.
	 */
	public final String getPhoneNumberWithPlus() {
		if (TextUtils.isEmpty(this.phoneNumber)) {
			return this.phoneNumber;
		}
		if (this.phoneNumber.startsWith("+")) {
			return this.phoneNumber;
		}
		return "+" + this.phoneNumber;
	}
}
