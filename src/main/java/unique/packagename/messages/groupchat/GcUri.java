package unique.packagename.messages.groupchat;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvatra.sip.SipFormattedUri;
import com.jalvatra.sip.SipUri;

public class GcUri extends SipUri implements Parcelable {

    public static final Creator<GcUri> CREATOR = new GcUriCreator();

    /**
     * Creates a group chat URI from its string representation.
     */
    public GcUri(final String uri) {
        super(uri);
        // This is set after super(uri), so it replaces whatever the parent constructor left in host.
        host = "gc";
    }

    private SipFormattedUri formattedUri;

    public GcUri(Parcel in) {
        super(in);
    }

    @Override
    public final SipFormattedUri getFormattedUri() {
        // The value is built on the first call and cached. Later calls return the same instance
        // even if pay changes.
        if (formattedUri == null) {
            formattedUri = new SipFormattedUri(this, pay);
        }
        return formattedUri;
    }
}
