/*
 * Contract for parsers that decide via accepts() whether they handle a JSON event, then turn it
 * into an EventData.
 */
package unique.packagename.events.data.parser;

import org.json.JSONObject;

import unique.packagename.events.data.EventData;

public interface EventDataParser {
    boolean accepts(JSONObject json);

    EventData parse(JSONObject json);
}
