/*
 * Handles video attachment events on top of the per-type handler from
 * AbstractEventFactory.getFactory. send first makes sure the thumbnail is on disk, and also the
 * full video when auto-download applies, then runs the handler's send; a failed download stores
 * its status as the event's error. prepare branches on state: it uploads local files and moves
 * them to their final paths, runs the recipient step, or makes sure the thumbnail exists before
 * delegating. Downloads block and add the bytes received to transferredBytes.
 */
package unique.packagename.events.factory;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.File;

import unique.packagename.VippieApplication;
import unique.packagename.attachement.AttachmentDownloader;
import unique.packagename.attachement.ChunkPosition;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.ImageAttachmentEventData;
import unique.packagename.events.data.VideoAttachmentEventData;
import unique.packagename.events.data.parser.ReplayAttachmentDataParser;
import unique.packagename.events.data.parser.TextEventDataParser;
import unique.packagename.events.entry.EventEntry;
import unique.packagename.events.entry.VideoEntryHandler;
import unique.packagename.events.renderers.EventItemRenderer;
import unique.packagename.events.renderers.VideoRenderer;
import unique.packagename.util.StorageUtils;

final class VideoEventFactory extends AbstractEventFactory{

	private static final ReplayAttachmentDataParser PARSER = new ReplayAttachmentDataParser();
	
	@Override
	public final EventData newEvent() {
		return new VideoAttachmentEventData();
	}
	
	@Override
	public final EventData newEventFromCursor(Cursor cursor) {
		return new VideoAttachmentEventData(cursor);
	}

	@Override
	public final EventData copyEvent(EventData event) {
		return new VideoAttachmentEventData(event);
	}

	@Override
	public final EventEntry createEntry() {
		return new VideoEntryHandler();
	}

	@Override
	public final EventItemRenderer createTask(){
		return new VideoRenderer();
	}

	@Override
	public final TextEventDataParser createParser() {
		return PARSER;	
	}
		
	@Override
	public final void send(Context context, EventData event) {
		int code;
		// When the thumbnail is already present, the handler's send runs first. downloadVideo may
		// then call it again, after fetching the video or when the file is already on disk.
		if (new File(((VideoAttachmentEventData) event).getDataOneThumbPath()).exists()) {
			AbstractEventFactory.getFactory(event).send(context, event);	
			if(shouldAutoDownload((VideoAttachmentEventData) event)){
				downloadVideo(context, (VideoAttachmentEventData) event);
			}			
		} else {
			// A thumbnail status other than 200 ends here, with that status stored as the error.
			code = downloadThumb(context, (VideoAttachmentEventData) event);
			if (code == 200) {
				if(shouldAutoDownload((VideoAttachmentEventData) event)){
					downloadVideo(context, (VideoAttachmentEventData) event);
				}else{
					AbstractEventFactory.getFactory(event).send(context, event);	
				}
			} else {
				((VideoAttachmentEventData) event).setError(context, Integer.toString(code));
			}
		}
	}

	private static boolean shouldAutoDownload(VideoAttachmentEventData event){
		// The event's own auto-download flag takes precedence. Otherwise the app setting is
		// checked against the current connection.
		return event.isAutoDownload() ?  true : isAutoDownloadAllowed(VippieApplication.getInstance().getAutoDownloadType());
	}
	
	private static void downloadVideo(Context context, VideoAttachmentEventData event){
		
		// An existing video file skips the download, so a repeated send does not fetch it again.
		if(new File(event.getDataOnePath()).exists()){
			AbstractEventFactory.getFactory(event).send(context, event);
		}else{
			AttachmentDownloader downloader = new AttachmentDownloader(context,
					AttachmentDownloader.Type.ORIG, event.getDataOnePath(),
					event.getExtra("data1"), event);
			ChunkPosition pos = downloader.downloadSync();
			event.transferredBytes += pos.offset;
			
			int code = pos.index;
			if (code == 200) {
				AbstractEventFactory.getFactory(event).send(context, event);
			} else {
				event.setError(context, Integer.toString(code));
			}
		}
	}
	
	private static int downloadThumb(Context context, ImageAttachmentEventData event){

        // The thumbnail downloader is given a null event, unlike the video download, but the bytes
        // received are still added to transferredBytes here.
        final AttachmentDownloader downloader = new AttachmentDownloader(context, AttachmentDownloader.Type.THUMB, event.getDataOneThumbPath(), event.getExtra("data1"), null);

        final ChunkPosition pos = downloader.downloadSync();

        event.transferredBytes += pos.offset;
        return pos.index;
    }

	@Override
	public final void prepare(Context context, EventData event) {		
		
		// The event must be an ImageAttachmentEventData, or this cast throws.
		ImageAttachmentEventData imageEvent = (ImageAttachmentEventData) event;		
		
		final int state = event.state;
		switch (state) {
			case -2: {
				AbstractEventFactory.getFactory(imageEvent).prepare(context, imageEvent);
				break;
			}
				
			case -1:{
				// Without data1, state is reset to 0 and saved, so the next prepare takes the
				// upload path.
				if(TextUtils.isEmpty(imageEvent.getExtra("data1"))){
					imageEvent.state = 0;
					imageEvent.markDirty(context);
					break;
				}
				int code = AbstractEventFactory.getFactory(event).downloadAttachment(context, imageEvent.getExtra("data1"), imageEvent.number);
				if(code == 200){
					AbstractEventFactory.getFactory(event).finish(imageEvent, context);
				} else{
					imageEvent.setError(context, String.valueOf(code));
				}
				break;
			}
				
			case 0:{
				if (TextUtils.isEmpty(imageEvent.getExtra("data1"))) {
					
						// Uploads from the data2 paths. A response longer than three characters is
						// taken as the uploaded file name; a shorter one is stored as the error.
						String response = AbstractEventFactory.getFactory(event).uploadData(context, imageEvent.number,
								imageEvent.getDataTwoPath(), imageEvent.getMimeType(),
								imageEvent.getDataTwoThumbPath(), imageEvent);
						
						if(response.length() > 3){						
							imageEvent.withData1(response);
							// After the upload, the thumbnail and video are renamed to the data1
							// paths and data2 is cleared, so a repeated prepare finds data1 and
							// goes straight to finish.
							StorageUtils.renameFile(imageEvent.getDataTwoThumbPath(), imageEvent.getDataOneThumbPath());
							StorageUtils.renameFile(imageEvent.getDataTwoPath(), imageEvent.getDataOnePath());
							imageEvent.withData2("");
							imageEvent.markDirty(context);							
							AbstractEventFactory.getFactory(event).finish(imageEvent,context);						
						}else{
							imageEvent.setError(context, response);
						}					
				}else{
					AbstractEventFactory.getFactory(imageEvent).finish(imageEvent, context);
				}
				break;
			}
				
			default:{				
				// Other states only need the thumbnail locally. It is downloaded when missing, and
				// the handler's prepare runs only after a 200 status.
				if (new File(imageEvent.getDataOneThumbPath()).exists()
						) {
					AbstractEventFactory.getFactory(imageEvent).prepare(context, imageEvent);
				} else {
					int code = downloadThumb(context,imageEvent);
					if(code == 200){
						AbstractEventFactory.getFactory(imageEvent).prepare(context, imageEvent);
					}else{
						imageEvent.setError(context, Integer.toString(code));
					}
				}
			}
				
		}

	}
}
