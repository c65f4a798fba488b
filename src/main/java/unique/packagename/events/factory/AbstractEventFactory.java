/*
 * Sends event work to a handler chosen by the event's type. getFactory asks EventFactories for an
 * AttachmentEventFactory matching the event's type, and loading, finding, sending, preparing and
 * status reports are passed to it unchanged. Subclasses supply construction and parsing and may
 * override send and prepare to do work before passing the event on, while loadEvents, findEvent
 * and notifyStatus are final. Shared helpers do a blocking download of the original file and check
 * the auto-download setting against the current connection.
 */
package unique.packagename.events.factory;

import android.content.ContentResolver;
import android.content.Context;

import java.util.List;

import unique.packagename.VippieApplication;
import unique.packagename.attachement.AttachmentDownloader;
import unique.packagename.attachement.ChunkPosition;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.ImageAttachmentEventData;
import unique.packagename.events.renderers.EventItemRenderer;
import unique.packagename.settings.preference.AutoDownloadPreference;

public abstract class AbstractEventFactory implements IEventFactory{

	/**
	 * The handler is looked up again on every call from the event's current type; it is not
	 * cached.
	 */
	protected static AttachmentEventFactory getFactory(EventData eventData){
		return EventFactories.getHandler(eventData.getType());
	}
	
	@Override
	public final List<EventData> loadEvents(ContentResolver resolver, EventData eventData) {
        return getFactory(eventData).loadEvents(resolver, eventData);
	}

	@Override
	public final EventData findEvent(ContentResolver resolver, EventData eventData) {
		return getFactory(eventData).findEvent(resolver, eventData);
	}

	
	@Override
	public void send(Context context, EventData event) {
		getFactory(event).send(context, event);
	}

	@Override
	public void prepare(Context context, EventData event) {
		getFactory(event).prepare(context, event);
	}

	@Override
	public final void notifyStatus(Context context, EventData eventData,
			Status status, int code) {
         getFactory(eventData).notifyStatus(context, eventData, status, code);
	}
	
	/**
	 * Blocks until the download ends. The bytes received (offset) are added to the event's running
	 * transferredBytes, and the chunk index is returned as the result, the same field
	 * VideoEventFactory compares with 200.
	 */
	static int downloadOriginal(Context context, ImageAttachmentEventData event) {
		final AttachmentDownloader downloader = new AttachmentDownloader(context, AttachmentDownloader.Type.ORIG, event.getDataOnePath(), event.getExtra("data1"), event);
        final ChunkPosition pos = downloader.downloadSync();
        event.transferredBytes += pos.offset;
        return pos.index;
	}
	
	@Override
	public EventItemRenderer createTask() {
		return new EventItemRenderer();
	}

	/**
	 * Any preference type other than the two listed returns false, so auto-download stays off.
	 */
	protected static boolean isAutoDownloadAllowed(AutoDownloadPreference.Type autoDownloadType){
		switch (autoDownloadType) {
			case AUTODOWNLOAD_WIFI_AND_3G:
				return (VippieApplication.isMobileConnected() || VippieApplication.isWifiConnected()) ? true : false;
			case AUTODOWNLOAD_WIFI:
				return VippieApplication.isWifiConnected() ? true : false;
			default:
				return false;
		}
	}
}
