/*
 * Shared base for the event parsers: it fills the fields found in every server event JSON and
 * offers static helpers for dates, direction, delivery state and the JSON metadata that may be
 * appended to message bodies. parse creates a plain EventData and runs parseCommon on it.
 * Subclasses either build on super.parse or fill the fields themselves and reuse the helpers.
 * accepts returns false here, so a subclass that does not override it claims no JSON at all.
 */
package unique.packagename.events.data.parser;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.text.ParseException;

import org.json.JSONObject;

import unique.packagename.events.data.EventData;
import unique.packagename.events.json.EventPayload;
import unique.packagename.events.json.MetadataReplay;
import unique.packagename.util.DateFormats;

public abstract class BaseEventDataParser implements EventDataParser {

    private static final String TAG = BaseEventDataParser.class.getSimpleName();

    @Override
    public boolean accepts(JSONObject json) {
        return false;
    }

    @Override
    public EventData parse(JSONObject json) {
        EventData eventData = new EventData();
        parseCommon(eventData, json);
        return eventData;
    }

    /**
     * direction is assigned before the display-name check because isIncoming reads it. A missing
     * key gives "" or 0 from the opt getters, not an exception.
     */
    protected static EventData parseCommon(EventData eventData, JSONObject json) {
        eventData.sourceId = json.optInt("id");
        eventData.setFormattedNumber(json.optString("rs"));
        eventData.direction = isIncoming(json.optString("sb"));
        // pay is true unless "sn" is exactly "on", so a missing key counts as paid.
        eventData.pay = !"on".equals(json.optString("sn"));
        // A date that cannot be parsed leaves the timestamp at 0.
        eventData.timestamp = parseDate(json.optString("sdt"));
        eventData.isStar = json.optInt("fs");
        eventData.isDeleted = json.optInt("fd");

        // display name is read for incoming events only
        if (eventData.isIncoming()) {
            eventData.setDisplayName(json.optString("dn"));
        }
        return eventData;
    }

    /**
     * The ParseException is swallowed, so callers can't tell a bad date from the epoch; both
     * return 0.
     */
    static long parseDate(String datetime) {
        long timestamp = 0;
        try {
            timestamp = DateFormats.dateFormat.parse(datetime).getTime();
        } catch (ParseException ignored) { }
        return timestamp;
    }

    // 1 for "in", 0 otherwise
    protected static int isIncoming(String type) {
        return "in".equals(type) ? 1 : 0;
    }

    /**
     * With no message id, incoming events get state 2 and outgoing ones state 3. With an id, the
     * "ms" code is mapped per direction: incoming s→0 (new and dirty), r→2 (not new), d→1 (new);
     * outgoing s→1, r→3, d→2. An unknown code, or a direction other than 0 or 1, leaves state
     * untouched.
     */
    protected void updateStatus(EventData eventData, String ms, String mid) {
        if (TextUtils.isEmpty(mid)) {
            if (eventData.direction == 1) {
                eventData.state = 2;
            } else if (eventData.direction == 0) {
                eventData.state = 3;
            }
        } else if (eventData.direction == 1) {
            switch (ms) {
                case "s":
                    eventData.state = 0;
                    eventData.setNew(true);
                    eventData.dirty = 1;
                    break;
                case "r":
                    eventData.state = 2;
                    eventData.setNew(false);
                    break;
                case "d":
                    eventData.state = 1;
                    eventData.setNew(true);
                    break;
            }
        } else if (eventData.direction == 0) {
            switch (ms) {
                case "s":
                    eventData.state = 1;
                    break;
                case "r":
                    eventData.state = 3;
                    break;
                case "d":
                    eventData.state = 2;
                    break;
            }
        }
    }

    /**
     * Returns "" for null input or malformed JSON, and otherwise the reply's eventId, which may
     * itself be null. Callers test the result with isEmpty.
     */
    protected static String extractReplayText(String meta) {
        String replayId = "";
        if (meta == null) {
            return replayId;
        }
        try {
            final GsonBuilder builder = new GsonBuilder();
            final Gson gson = builder.create();
            EventPayload payload = gson.fromJson(meta, EventPayload.class);
            if (payload != null) {
                MetadataReplay replyTo = payload.replyTo;
                if (replyTo != null) {
                    return replyTo.eventId;
                }
            }
        } catch (JsonSyntaxException jsonEx) {
        }
        return replayId;
    }

    /**
     * Returns null when meta is null or cannot be parsed; a parse failure is logged with the
     * offending text.
     */
    protected static EventPayload parseMetadata(String meta) {
        EventPayload metaObject = null;
        try {
            if (meta == null) {
                return metaObject;
            }
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            metaObject = gson.fromJson(meta, EventPayload.class);
        } catch (JsonSyntaxException ex) {
            Log.e(TAG, "parseMetadataJson cannot parse json from:" + meta + " exception:" + ex.getMessage());
        }
        return metaObject;
    }

}
