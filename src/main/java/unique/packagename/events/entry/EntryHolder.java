/*
 * Per-row state kept as a view's tag: the child views looked up once, the event now bound, the
 * resolved contact, and avatar and highlight settings. EventEntry fills the view fields when it
 * inflates a row, and replaces eventData and contact on every bind. Any view field stays null when
 * the layout lacks that view, so readers check before use.
 */
package unique.packagename.events.entry;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvatra.contacts.Contact;

import unique.packagename.events.data.EventData;
import unique.packagename.events.entry.callbacks.Releasable;
import unique.packagename.events.renderers.EventItemRenderer;
import unique.packagename.messages.StyleConfig;
import unique.packagename.util.imageloader.AppImageLoader;
import unique.packagename.widget.SendingProgressImageView;

public class EntryHolder {

	public EventItemRenderer entryViewHolder;
	public TextView dateView;
	public TextView nameView;
	public TextView subtitleView;
	public TextView senderView;

	public FrameLayout attachmentContainer;
	public SendingProgressImageView stateView;
	public ImageView starView;
	public ImageView shareView;
	public FrameLayout component;
	public EventData eventData;

	public AppImageLoader imageLoader;
	public String avatarKey;
	public ImageView avatarView;

	public IEntryTypeProvider.ViewMode viewMode;
	public Contact contact;
	public Releasable entryContext;
	public StyleConfig searchHighlight;

	public View extraView;

	public EntryHolder(Releasable entryContext) {
		this.entryContext = entryContext;
	}

}
