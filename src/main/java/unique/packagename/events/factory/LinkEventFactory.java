/*
 * Builds link events and, before they are sent or prepared, adds a preview of the linked page: its
 * title, description and image URL are stored as extras data3, data4 and data5. Both send and
 * prepare run the fetch only while data3 is empty, then pass the event to the per-type handler
 * from AbstractEventFactory.getFactory. The page is fetched over the network with Jsoup, so these
 * calls block the calling thread.
 */
package unique.packagename.events.factory;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import unique.packagename.events.data.EventData;
import unique.packagename.events.data.LinkEventData;
import unique.packagename.events.data.parser.LinkDataParser;
import unique.packagename.events.data.parser.TextEventDataParser;
import unique.packagename.events.entry.EventEntry;
import unique.packagename.events.entry.LinkAttachmentEntry;
import unique.packagename.events.renderers.EventItemRenderer;
import unique.packagename.events.renderers.LinkRenderer;

class LinkEventFactory extends AbstractEventFactory{

	private static final String TAG = LinkEventFactory.class.getSimpleName();
	/**
	 * Static, so every createParser call on any instance returns this same parser.
	 */
	private static final LinkDataParser PARSER = new LinkDataParser();

	@Override
	public final EventData newEvent() {
		return new LinkEventData();
	}
	
	@Override
	public final EventData newEventFromCursor(Cursor cursor) {
		return new LinkEventData(cursor);
	}

	@Override
	public final EventData copyEvent(EventData event) {
		return new LinkEventData(event);
	}

	@Override
	public final EventEntry createEntry() {
		return new LinkAttachmentEntry();
	}

	@Override
	public final EventItemRenderer createTask() {
		return new LinkRenderer();
	}

	@Override
	public final TextEventDataParser createParser() {
		return PARSER;	
	}


	@Override
	public final void prepare(Context context, EventData event) {
		LinkEventData linkEvent = (LinkEventData) event;
		// data3 serves as the done marker. After any fetch attempt on a non-empty body it holds
		// either the title or the body, so later calls skip the network.
		if(TextUtils.isEmpty(linkEvent.getExtra("data3"))){
			fillHeadlineAndDescription(linkEvent);	
		}
		AbstractEventFactory.getFactory(event).prepare(context, linkEvent);
	}
	
	@Override
	public final void send(Context context, EventData event){
		LinkEventData linkEvent = (LinkEventData) event;
		if(TextUtils.isEmpty(linkEvent.getExtra("data3"))){
			fillHeadlineAndDescription(linkEvent);
		}
		AbstractEventFactory.getFactory(event).send(context, linkEvent);
	}
	
	
	// Fetches the linked page and stores its title, description and preview image in the event extras.
	private static void fillHeadlineAndDescription(LinkEventData event){
		Map<String, String> userData = new HashMap<String, String>();
		try {
			String url = event.getBody();
			
			if (!TextUtils.isEmpty(url)
					){
				if (!url.toLowerCase().startsWith("http")) {
					url = "http://" + url;
				}
				
				// Only IOException is caught below. The request is sent with the fixed referrer
				// and desktop user agent shown.
				Document doc = Jsoup.connect(url)
						.referrer("http://www.google.com")
						.userAgent(
								"Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2922.0 Safari/537.36")
						.get();
				
				Elements titleSection = doc.select("title");
				if (titleSection.size() > 0) {
					userData.put("title", titleSection.get(0).text());
				}
				
				Elements descriptionSection = doc
						.select("meta[name=description]");
				if (descriptionSection.size() > 0) {
					userData.put("description", descriptionSection.get(0)
							.attr("content"));
				}
				
				// check for "v" query parameter in YouTube url
				String youtubeID = Uri.parse(url).getQueryParameter("v");
				// When the host matches and the v parameter is present, the image URL is built
				// from that id. Otherwise the first meta tag whose property ends in :image is
				// used, resolved to an absolute URL.
				if (url.contains(".youtube.") && ! TextUtils.isEmpty(youtubeID)) {
					userData.put("image", "http://img.youtube.com/vi/"+youtubeID+"/0.jpg" );
				} else {
					Element imageSection = doc
							.select("meta[property$=:image]").first();
					if (imageSection != null) {
						userData.put("image", imageSection.absUrl("content"));
					}
				}
				
				// Without a title, the description and image are discarded, data3 falls back to
				// the raw body, and data4 and data5 are left as they were.
				if (TextUtils.isEmpty(userData.get("title"))){
					event.putExtra("data3", event.getBody());
				}else{
					event.putExtra("data4", userData.get("description"));
					event.putExtra("data3", userData.get("title"));
					event.putExtra("data5", userData.get("image"));
				}
			}
		} catch (IOException e) {
			// A failed fetch also sets data3 to the body, so the next send or prepare does not
			// fetch again.
			Log.w(TAG, "setHeadlineAndDescription cannot parse url:" + e.getMessage());
			event.putExtra("data3", event.getBody());
		}
		
	}
	
}
