/*
 * Holds a profile snapshot that can be built from a server JSON reply or a Parcel and passed
 * between components as a Parcelable. writeToParcel and the Parcel constructor must read and write
 * the same fields in the same order; phone and anyFetchDone are not part of that sequence.
 * Birthdays use a 1900-01-01 placeholder for an empty date, which parseDate produces and
 * isDefaultDate recognises.
 */
package unique.packagename.features.profile;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.util.Date;

import unique.packagename.util.DateFormatter;
import unique.packagename.util.DateFormatUtil;

/**
 * This class is deprecated.
 */
@Deprecated
public class UserProfile implements Parcelable {

    public static final Boolean DEFAULT_SHARE_PHONE = Boolean.FALSE;
    public static final int sharePhoneOff = 0;

    private String login = "";
    private String firstName = "";
    private String lastName = "";
    private String email = "";
    private String phone = "";
    private String countryIso = "";
    private String prefix = "";
    private String sex;
    private String city;
    private int timeZone;
    private Date birthday;

    private Boolean sharePhone = DEFAULT_SHARE_PHONE;
    private boolean anyFetchDone = false;
    private boolean performUpload = false;

    public UserProfile(Parcel in) {
        super();
        // These defaults are all overwritten by the reads below.
        timeZone = 0;
        birthday = null;
        sex = "";
        city = "";
        // Read order must match writeToParcel exactly: six strings, the time-zone int, birthday
        // millis, the share-phone byte, city, sex, then the upload byte.
        login = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
        countryIso = in.readString();
        prefix = in.readString();
        timeZone = in.readInt();
        birthday = new Date(in.readLong());
        // A byte of 1 means true; any other value means false.
        sharePhone = in.readByte() == (byte) 1 ? true : false;
        city = in.readString();
        sex = in.readString();
        performUpload = in.readByte() == (byte) 1 ? true : false;
    }

    /**
     * Reads the fields of a /profile.ashx reply, with the same keys and defaults as
     * ProfileFetchAction.
     */
    UserProfile(JSONObject response) throws JSONException, ParseException {
        // Missing optional keys yield "" for strings and 0 for ints.
        firstName = response.optString("fn");
        lastName = response.optString("ln");
        email = response.optString("em");
        countryIso = response.optString("co");
        prefix = response.optString("cc");
        city = response.optString("ci");
        sex = response.optString("sx");
        timeZone = response.optInt("tz");
        // "bd" is required: a missing key throws JSONException, while an empty value becomes the
        // 1900-01-01 placeholder.
        birthday = parseDate(response.getString("bd"));
        // Only sp equal to 1 shares the phone; 0 or a missing key does not.
        sharePhone = 1 == response.optInt("sp");
        phone = response.optString("pn");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(login);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
        dest.writeString(countryIso);
        dest.writeString(prefix);
        dest.writeInt(timeZone);
        // Birthday must be non-null here; both constructors set it.
        dest.writeLong(birthday.getTime());
        dest.writeByte((byte) (sharePhone ? 1 : 0));
        dest.writeString(city);
        dest.writeString(sex);
        dest.writeByte((byte) (performUpload ? 1 : 0));
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getSexString() {
        return sex;
    }

    public String getBirthdayString(Context context) {
        return DateFormatUtil.formatDate(context, birthday);
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return countryIso;
    }

    /**
     * Required by Parcelable to rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<UserProfile> CREATOR = new Parcelable.Creator<UserProfile>() {

        @Override
        public UserProfile createFromParcel(Parcel source) {
            return new UserProfile(source);
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };

    public static Date parseDate(String date) throws ParseException {
        final DateFormatter format = new DateFormatter("yyyy-MM-dd");
        // An empty string maps to 1900-01-01, so "" and "1900-01-01" parse to the same day; other
        // strings use the yyyy-MM-dd pattern.
        return "".equals(date) ? format.parse("1900-01-01") : format.parse(date);
    }

    public static boolean isDefaultDate(Date birthday) {
        boolean result = false;
        try {
            // True when the date falls on the placeholder day. If the constant fails to parse, the
            // stack trace is printed and false is returned.
            result = DateFormatUtil.isSameDay(birthday, parseDate("1900-01-01"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

}
