/*
 * Handles JSON whose "s" is "s". It builds a bare EventData itself rather than through the base
 * parse, with type -1, sourceId from "id" (0 when absent) and the raw "mb" text as data1.
 */
package unique.packagename.events.data.parser;

import org.json.JSONObject;

import unique.packagename.events.data.EventData;

public final class SimpleDataParser extends BaseEventDataParser {

    public SimpleDataParser() {
    }

    @Override
    public EventData parse(JSONObject json) {
        EventData eventData = new EventData();
        eventData.sourceId = json.optInt("id");
        eventData.putExtra("data1", json.optString("mb"));
        eventData.type = -1;

        return eventData;
    }

    @Override
    public boolean accepts(JSONObject json) {
        return json.optString("s").equals("s");
    }
}
