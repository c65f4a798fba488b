/*
 * Builds message events, reads the events of a conversation from the messages content provider,
 * and moves events through their numeric state values. send and prepare each look at the state and
 * either report the event to the SIP service through finish or only mark it synced. notifyStatus
 * later advances the state or stores an error code. It also uploads attachment files and adds the
 * byte counts to transferredBytes.
 */
package unique.packagename.events.factory;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import unique.packagename.VippieApplication;
import unique.packagename.attachement.AttachmentUploader;
import unique.packagename.attachement.UploadRequest;
import unique.packagename.events.EventsColumns;
import unique.packagename.events.MessagesContract;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.MessageEventData;
import unique.packagename.events.data.parser.MessageDataParser;
import unique.packagename.events.data.parser.TextEventDataParser;
import unique.packagename.events.entry.EventEntry;
import unique.packagename.events.entry.PlainMessageEntry;
import unique.packagename.events.renderers.EventItemRenderer;
import unique.packagename.service.ServiceDispatcher;
import unique.packagename.service.ServiceTask;
import unique.packagename.service.SipService;

public class MessageEventFactory implements AttachmentEventFactory{

	private static final String TAG = MessageEventFactory.class.getSimpleName();
	
	private static final MessageDataParser PARSER = new MessageDataParser();

	@Override
	public final EventData newEvent() {
		return new MessageEventData();
	}
	
	@Override
	public final EventData newEventFromCursor(Cursor cursor) {
		return new MessageEventData(cursor);
	}

	@Override
	public final EventData copyEvent(EventData event) {
		return new MessageEventData(event);
	}

	@Override
	public EventEntry createEntry() {
		return new PlainMessageEntry();
	}

	@Override
	public final EventItemRenderer createTask() {
		return new EventItemRenderer();
	}

	@Override
	public final List<EventData> loadEvents(ContentResolver resolver,
			EventData eventData) {
		List<EventData> events = null;

		// With no confId nothing is queried and null is returned. With a confId but a null cursor,
		// the result is an empty list.
		if (!TextUtils.isEmpty(eventData.confId)) {
			Cursor cursor = null;
			// A sourceId of -1 means no source filter. Otherwise rows from that source and rows
			// stored with source_id -1 both match: sourceId 5 returns rows whose source_id is 5 or
			// -1.
			if (eventData.sourceId == -1) {
				cursor = resolver.query(MessagesContract.messagesUri,
						EventsColumns.eventsProjection,
						"type=3 AND conf_id=? AND direction=?",						
						new String[] { eventData.confId,
								Integer.toString(eventData.direction) }, null);				
			} else {
				cursor = resolver.query(MessagesContract.messagesUri,
						EventsColumns.eventsProjection,
						"type=3 AND conf_id=? AND direction=? AND (source_id=? OR source_id=-1)",						
						new String[] { eventData.confId,
								Integer.toString(eventData.direction),
								Integer.toString(eventData.sourceId) }, null);				
			}
			events = new ArrayList<EventData>();
			if(null != cursor){
				while (cursor.moveToNext()) {
					
					// Columns 6 and 7 of the projection choose the factory, so each row becomes
					// the event class for its own type. Rows with no factory are skipped.
					final IEventFactory factory = EventFactories.getFactory(cursor.getInt(6),cursor.getInt(7));
					if(null != factory){
						final EventData event = factory.newEventFromCursor(cursor);
						events .add(event);
					}
				}
				cursor.close();
			}
		}
		return events;
	}

	@Override
	public final EventData findEvent(ContentResolver resolver, EventData eventData) {
		String tag = eventData.tag;
		EventData event = null;
		if (!TextUtils.isEmpty(tag)) {
			Cursor cursor = resolver.query(MessagesContract.messagesUri,
					EventsColumns.eventsProjection, "conf_id==?",
					new String[] { tag }, null);
			if(null != cursor){
				// Each matching row overwrites event, so the last row with a factory wins. The
				// result is null when tag is empty or nothing matches.
				while (cursor.moveToNext()) {
					IEventFactory factory = EventFactories.getFactory(cursor.getInt(6),cursor.getInt(7));
					if(null != factory)
					event = factory.newEventFromCursor(cursor);
				}
				cursor.close();
			}
		}
		return event;
	}

	@Override
	public final void send(Context context, EventData event){
		
		new StringBuilder().append("dispatchIncomingEvent:").append(event);
		updateSize(event);
		// State 0, or state 1 on an event that is not new, is reported through finish. Any other
		// state is only marked synced.
		if (!TextUtils.isEmpty(event.confId)) {
			int state = event.state;
			if (state == 0) {				
				finish(event, context);
			} else if (state == 1 && !event.isNew()) {
				finish(event, context);
			} else {
				event.markSynced(context);
			}
		}
	}

	@Override
	public final void prepare(Context context, EventData event) {		
		
		new StringBuilder().append("dispatchOutgoingEvent:").append(event);
		updateSize(event);
		if (!TextUtils.isEmpty(event.confId)) {
			
			final int state = event.state;
			// States -1 and 0 are reported. -2 and all other values are only marked synced.
			switch (state) {
			case -2:
				event.markSynced(context);
				break;

			case -1:
			case 0:
				finish(event, context);
				break;

			default:
				event.markSynced(context);
				break;
			}
		}		
	}

	private static void updateSize(EventData event) {
		if (event.subType == 0) {
			// For subType 0 the count becomes the footer's length in bytes in the platform default
			// charset, replacing any earlier value.
			event.transferredBytes = event.getFooter().getBytes().length;
		}
	}

	@Override
	public final void notifyStatus(Context context, EventData eventData,
									IEventFactory.Status status, int code) {
		new StringBuilder().append("dispatchEventConf:").append(eventData);
		
		// For incoming events, success moves state 0 to 1, or 1 to 2 when the event is not new,
		// and then syncs. For outgoing events, success sets state 1 whatever it was. On either
		// side, failure stores code as the error.
		if(eventData.isIncoming()){
			if (!TextUtils.isEmpty(eventData.confId)) {
				if (IEventFactory.Status.OK.equals(status)) {
					int state = eventData.state;
					if (state == 0) {
						eventData.state = 1;		
					} else if (state == 1 && !eventData.isNew()) {
						eventData.state = 2;		
					} 
					eventData.markSynced(context);
				} else {
					eventData.setError(context, Integer.toString(code));
				}
			}
		}else{
			if (!TextUtils.isEmpty(eventData.confId)) {
				if (IEventFactory.Status.OK.equals(status)) {
					eventData.state = 1;
					eventData.markSynced(context);
				} else {
					eventData.setError(context, Integer.toString(code));
				}
			}
		}
	}
	
	@Override
	public final void finish(final EventData eventData, final Context context){
		// The report runs later inside the dispatched task, so finish returns before it happens. A
		// non-zero result from reportEvent is stored as the event's error.
		ServiceDispatcher.getInstance().dispatch(new ServiceTask() {
			
			@Override
			public void execute(SipService service) {
				int code = SipService.reportEvent(eventData);
				if (code != 0) {
					eventData.setError(context, Integer.toString(code));
				}
				
			}
		});
	}
	
	@Override
	public final TextEventDataParser createParser() {
		return PARSER;	
	}


	@Override
	public final String uploadData(Context context, String number, String dataPath,
			String mimeType, String thumbPath, EventData event) {	
		
		// The upload key is the user id and the number joined by a semicolon. fileSize is added to
		// transferredBytes, and the returned fileName becomes the result.
		UploadRequest request =	AttachmentUploader.upload(dataPath,
						VippieApplication.getSettings().getUserId() + ";" + number, mimeType,thumbPath, event);
		
		event.transferredBytes += request.fileSize;
		return request.fileName;	
	}

	@Override
	public final int downloadAttachment(Context context, String extra1, String number) {
		// Returns the status from AttachmentUploader.uploadRecipients for this number and extra1;
		// VideoEventFactory treats 200 as success.
		return AttachmentUploader.uploadRecipients(number, extra1);
	}

}
