/*
 * Handles JSON whose "s" is "v". It runs the base parse, then sets type 2, isNew from "new" (0
 * when absent), data1 from "cd" and data2 from "mid".
 */
package unique.packagename.events.data.parser;

import org.json.JSONObject;

import unique.packagename.events.data.EventData;

public final class VoiceMailDataParser extends BaseEventDataParser {

    public VoiceMailDataParser() {
    }

    @Override
    public EventData parse(JSONObject json) {
        EventData eventData = super.parse(json);
        eventData.isNew = json.optInt("new");
        eventData.type = 2;

        // The event returned is whatever the chained putExtra calls return.
        return eventData.putExtra("data1", json.optString("cd")).putExtra("data2", json.optString("mid"));
    }

    @Override
    public boolean accepts(JSONObject json) {
        return "v".equals(json.optString("s"));
    }
}
