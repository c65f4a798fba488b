package unique.packagename.registration.signup.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Username sign-up form values, passed to the requester and, as a Parcelable, to the summary
 * screen. valid is set only by a validating collect; until then it is false.
 */
public class RegistrationParameters implements Parcelable {

    public final String userName;
    public final String password;
    public final String confirmPassword;
    public final String email;
    public boolean valid;

    public RegistrationParameters(final String userName, final String password, final String confirmPassword, final String email) {
        this.userName = userName;
        this.password = password;
        this.confirmPassword = confirmPassword;
        this.email = email;
    }

    protected RegistrationParameters(final Parcel in) {
        this.userName = in.readString();
        this.password = in.readString();
        this.confirmPassword = in.readString();
        this.email = in.readString();
        this.valid = in.readByte() != 0x00;
    }

    public final void setValid(final boolean valid) {
        this.valid = valid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.userName);
        dest.writeString(this.password);
        dest.writeString(this.confirmPassword);
        dest.writeString(this.email);
        dest.writeByte((byte) (this.valid ? 0x01 : 0x00));
    }

    public static final Creator<RegistrationParameters> CREATOR = new Creator<RegistrationParameters>() {
        @Override
        public RegistrationParameters createFromParcel(final Parcel in) {
            return new RegistrationParameters(in);
        }

        @Override
        public RegistrationParameters[] newArray(final int size) {
            return new RegistrationParameters[size];
        }
    };
}
