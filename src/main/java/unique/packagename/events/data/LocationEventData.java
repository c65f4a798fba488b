/*
 * Models a shared location: longitude in data1, latitude in data2, zoom in data3 and descriptive
 * strings in data4 to data7. getHeader packs these into a Base64 JSON header for sending, and
 * getBody turns the coordinates into a static map image URL. createLocation builds a new event and
 * hands it, with the JSON payload, to LocationDataParser.
 */
package unique.packagename.events.data;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;
import android.util.Log;

import com.jalvatra.sip.SipFormattedUri;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.events.LocationContract;
import unique.packagename.events.data.parser.LocationDataParser;

public class LocationEventData extends EventData {
	
	public static final String logTag = LocationEventData.class.getSimpleName();	
	
    public static final Parcelable.Creator<LocationEventData> CREATOR = new LocationEventDataCreator();
	
	public static LocationEventData createLocation(SipFormattedUri to, String replayJson) {
		LocationEventData created = new LocationEventData(to, (new Date()).getTime());
		// Takes characters 2 to 7 of a random UUID string, which are always hex digits, so confId
		// is six hex characters; for "123e4567-..." it is "3e4567".
		created.confId = UUID.randomUUID().toString().substring(2, 8);
		(new LocationDataParser()).handleContent(created, replayJson, null);
		return created;
	}

	// empty constructor
	public LocationEventData() {
		super();
	}

	// copy constructor
	public LocationEventData(EventData event) {
		super(event);
	}

	public LocationEventData(Cursor cursor) {
		super(cursor);
	}
	
	// private constructor
	private LocationEventData(SipFormattedUri to, long date) {
		super(to, date, 0);
		this.subType = 1;
	}

    @Override
    public final EventData newEvent() {
        return new LocationEventData();
    }

    @Override
    protected final Uri getContentUri() {
        return LocationContract.CONTENT_URI;
    }
    
    @Override
    public final String getHeader() {
		String header = "";
        // Builds a two-element array: the first object carries the coordinates and text fields,
        // and the second carries only the zoom under "z".
        JSONArray dataArray = new JSONArray();
        try {
            JSONObject dataObject = new JSONObject();
            dataObject.put("la", getDoubleExtra("data2"));
            dataObject.put("lo", getDoubleExtra("data1"));
            dataObject.put("d", getExtra("data4"));
            dataObject.put("n", getExtra("data5"));
            dataObject.put("u", getExtra("data6"));
            dataObject.put("a", getExtra("data7"));
            dataArray.put(dataObject);
            JSONObject controlObject = new JSONObject();
            // A missing data3 yields zoom 0.0. A stored value that is not a float makes parseFloat
            // throw NumberFormatException, which the catch below does not handle.
            controlObject.put("z", extras.get("data3") != null ? Float.parseFloat(extras.get("data3")) : 0.0F);
            dataArray.put(controlObject);
            // NO_WRAP keeps the Base64 text on one line so it fits inside the quoted header; any
            // caught failure leaves the header as the empty string.
            String encodedReplay = Base64.encodeToString(dataArray.toString().getBytes("UTF-8"), Base64.NO_WRAP);
            header = String.format("~[LOC J:'%s']", encodedReplay);
        } catch (JSONException | UnsupportedEncodingException e) {
            Log.e(logTag, "Error when creating JSONArray from location markers", e);
        }
		return header;
    }
    
    /*
     * static map url of this location
     */
    @Override
    public final String getBody() {
    	//data 1 is longitude
    	//data 2 is latitude
        return buildMapUrl(getDoubleExtra("data2"), getDoubleExtra("data1"), 400, 400);
    }

    
    /**
     * Formats with Locale.US so coordinates use a dot as decimal separator, with fixed zoom 14 and
     * scale 2, and %%7C emits a literal %7C between marker color and position. For (52.5, 13.4,
     * 400, 400) the center is 52.500000,13.400000 and the size is 400x400.
     */
    public static String buildMapUrl(double latitude, double longitude, final int width, final int height) {
        String url = String.format(Locale.US, "http://maps.googleapis.com/maps/api/staticmap?center=%f,%f&zoom=%d&size=%dx%d&scale=%d&markers=color:purple%%7C%f,%f&sensor=true&visual_refresh=true",
                latitude,
                longitude,
                14,
                width,
                height,
                2,
                latitude,
                longitude
        );
        return url;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected LocationEventData(Parcel in) {
        super(in);
    }

}
