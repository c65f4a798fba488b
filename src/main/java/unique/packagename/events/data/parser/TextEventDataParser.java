/*
 * Adds body-level steps: matchesBody tests message text, and handleContent fills an EventData and
 * returns the body to keep.
 */
package unique.packagename.events.data.parser;

import com.jalvatra.sip.SipUri;

import unique.packagename.events.data.EventData;

public interface TextEventDataParser extends EventDataParser {

    boolean matchesBody(String data);

    String handleContent(EventData eventData, String messageBody, SipUri from);
}
