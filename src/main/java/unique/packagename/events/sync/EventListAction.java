/*
 * Requests a page of events with the getList command and turns the JSON array reply into an
 * EventIndex. Each element goes first to the primary parsers and, if none accepts it, to the
 * fallback parsers. A primary-parsed event may be re-typed by the first secondary factory whose
 * parser accepts the JSON. The total record count comes from the Content-Range header, and
 * setRange and ifModifiedSince must be set before the headers are built.
 */
package unique.packagename.events.sync;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.events.data.EventData;
import unique.packagename.events.data.parser.EventDataParser;
import unique.packagename.events.data.parser.TextEventDataParser;
import unique.packagename.events.factory.EventFactories;
import unique.packagename.events.factory.IEventFactory;
import unique.packagename.http.HttpActionResponse;

public class EventListAction extends SyncAction {
	private static final String TAG2 = EventListAction.class.getSimpleName();

	private int rangeStart;
	private int rangeEnd;
	String ifModifiedSince;

	public EventListAction() {
		super("getList");
	}

	@Override
	public HttpActionResponse getActionResponse(String response, Map<String, String> headers) {
		try {
			// A length above 2 means more than an empty "[]". Exactly "[]" returns OK with no
			// index, and any other shorter reply fails.
			boolean hasBody = response.length() > 2;
			if (hasBody) {
				JSONArray root = new JSONArray(response);
				int len = root.length();
				EventIndex index = new EventIndex();
				for (int i = 0; i < len; ++i) {
					JSONObject jsonObject = root.getJSONObject(i);
					EventData data = null;

					// events filter
					for (EventDataParser parser : EventFactories.getParsers()) {
						if (parser.accepts(jsonObject)) {
							data = parser.parse(jsonObject);
							break;
						}
					}

					if (data != null) {
						// Events without a subtype are dropped. Events with an unset type are
						// indexed as parsed and skip the secondary-factory step.
						if (!data.hasSubType()) {
							continue;
						}
						if (data.isTypeUnset()) {
							index.add(data);
							continue;
						}
					}

					if (data == null) {
						for (EventDataParser parser : EventFactories.getFallbackParsers()) {
							if (parser.accepts(jsonObject)) {
								data = parser.parse(jsonObject);
								break;
							}
						}
					} else {
						for (IEventFactory factory : EventFactories.getSecondaryFactories()) {
							TextEventDataParser parser = factory.createParser();
							if (parser.accepts(jsonObject)) {
								// The footer is read before copyEvent and is re-handled by the new
								// factory's parser on the copy.
								String content = data.getFooter();
								data = factory.copyEvent(data);
								parser.handleContent(data, content, null);
								break;
							}
						}
					}

					if (data == null) {
						Log.e(TAG2, "cannot parse json:" + jsonObject);
					} else if (data.hasSubType()) {
						index.add(data);
					}
				}

				String count = "";
				String value = headers.get("Content-Range");
				if (value != null) {
					// For example, "records 0-49/120" gives a count of "120". A header without
					// exactly one slash leaves the count empty.
					String[] parts = value.split("/");
					if (parts.length == 2) {
						count = parts[1];
					}
				}

				return new HttpActionResponse(HttpActionResponse.Status.OK, headers, new String[]{count}, index);
			} else if ("[]".equals(response)) {
				return new HttpActionResponse(HttpActionResponse.Status.OK, headers, null, null);
			}
		} catch (JSONException ignored) {
		}
		// Reached on a JSON error or on a short reply other than "[]".
		IllegalArgumentException error = new IllegalArgumentException();
		HttpActionResponse result = new HttpActionResponse(HttpActionResponse.Status.FAIL, "Failed to fetch data", error);
		return result;
	}

	@Override
	public Map<String, String> getHeaders(Context context) {
		Map<String, String> map = super.getHeaders(context);
		// http headers
		if (!TextUtils.isEmpty(ifModifiedSince)) {
			map.put("If-Modified-Since", ifModifiedSince);
		}
		map.put("X-Check-Threads", "true");
		// For example, setRange(0, 49) sends "Range: records=0-49".
		map.put("Range", "records=" + rangeStart + "-" + rangeEnd);
		return map;
	}

	public final void setRange(int start, int end) {
		rangeStart = start;
		rangeEnd = end;
	}
}
