/*
 * Builds voicemail events and handles them itself, without a per-type handler. Only send does
 * work: a voicemail in state 0 is marked read on the server through a blocking HTTP action, and
 * success moves it to state 1. The renderer, loader, finder and parser methods return null, and
 * prepare and notifyStatus do nothing, so callers must allow for null results from this factory.
 */
package unique.packagename.events.factory;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import unique.packagename.events.data.EventData;
import unique.packagename.events.data.VoicemailEventData;
import unique.packagename.events.data.parser.TextEventDataParser;
import unique.packagename.events.entry.EventEntry;
import unique.packagename.events.entry.VoicemailEntryHandler;
import unique.packagename.events.renderers.EventItemRenderer;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpActionTask;
import unique.packagename.http.MarkAsReadAction;

final class VoicemailEventFactory implements IEventFactory {

	@Override
	public final EventData newEvent() {
		return new VoicemailEventData();
	}
	
	@Override
	public final EventData newEventFromCursor(Cursor cursor) {
		return new VoicemailEventData(cursor);
	}
	
	@Override
	public final EventData copyEvent(EventData event) {
		return new VoicemailEventData(event);
	}

	@Override
	public final EventEntry createEntry() {
		return new VoicemailEntryHandler();
	}

	@Override
	public final EventItemRenderer createTask() {
		return null;
	}

	@Override
	public final List<EventData> loadEvents(ContentResolver resolver, EventData eventData) {
		return null;
	}

	@Override
	public final EventData findEvent(ContentResolver resolver, EventData eventData) {
		return null;
	}

	@Override
	public final void send(Context context, EventData event) {
		VoicemailEventData voicemail = (VoicemailEventData) event;
		if(voicemail.state == 0){
			List<String> ids = new ArrayList<String>();
			ids.add(Integer.toString(voicemail.sourceId));
			// The request carries one id, taken from sourceId. A non-OK status stores the response
			// code as the error and leaves state at 0.
			HttpActionResponse response = new HttpActionTask(context).executeSync(new MarkAsReadAction(ids));
			if (response.getStatus() == HttpActionResponse.Status.OK) {
				voicemail.state = 1;
				voicemail.markSynced(context);
			} else {
				voicemail.setError(context, Integer.toString(response.getCode()));
			}
		}else{
			// Any state other than 0 is only marked synced, with no server call.
			voicemail.markSynced(context);
		}
	}

	@Override
	public final void prepare(Context context, EventData event) {
	}

	@Override
	public final void notifyStatus(Context context, EventData eventData,
			Status status, int code) {
		
	}

	@Override
	public final TextEventDataParser createParser() {
		return null;
	}

}
