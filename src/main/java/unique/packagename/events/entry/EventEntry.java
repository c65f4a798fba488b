/*
 * Turns cursor rows of the event log into list rows in three view modes, and serves as the base
 * that type-specific entries such as FileEntry extend. A subclass's newView calls inflateView,
 * which builds the layout and tags it with an EntryHolder. bindView then reads that tag, rebuilds
 * the event from the cursor through the factory for its type and subtype, and binds name, date,
 * state, star and reply preview. For rows that need a contact, loadAvatar starts an asynchronous
 * lookup, and ContactLoadCallback later calls bindHeader to rebind the name, subtitle and avatar.
 */
package unique.packagename.events.entry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import betlic.fortis.yungo.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unique.packagename.VippieApplication;
import unique.packagename.contacts.ContactResolver;
import unique.packagename.contacts.ContactSourceHolder;
import unique.packagename.events.UnknownNumberLookup;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.ImageAttachmentEventData;
import unique.packagename.events.entry.callbacks.AttributeStore;
import unique.packagename.events.entry.callbacks.Releasable;
import unique.packagename.events.factory.EventFactories;
import unique.packagename.events.factory.IEventFactory;
import unique.packagename.events.renderers.EventItemRenderer;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.messages.StyleConfig;
import unique.packagename.util.DateFormatUtil;
import unique.packagename.util.imageloader.AppImageLoader;
import unique.packagename.widget.SendingProgressImageView;

public class EventEntry {

	ContactResolver contactStore = ContactSourceHolder.contactSource;
	public EntryClickListener listener;
	/**
	 * Created on first need by createDateFormat, then reused for every later bind through this
	 * entry.
	 */
	private SimpleDateFormat dateFormat;

	private EntryViewFactories holderFactories = new EntryViewFactories();

	/**
	 * Subclasses return their own holder subtype here, so their newView can cast the tag, as
	 * FileEntry does with FileEntryHolder.
	 */
	protected EntryHolder createHolder(Releasable entryContext) {
		return new EntryHolder(entryContext);
	}

	/**
	 * The base builds nothing and returns null; concrete entries override it and call inflateView
	 * with their own content layout.
	 */
	public View newView(LayoutInflater inflater, ViewGroup parent, Cursor cursor, IEntryTypeProvider.ViewMode viewMode, Releasable entryContext) {
		return null;
	}

	/**
	 * In IN_THREAD and STARRED modes the given layout is inflated into the component frame of a
	 * bubble row chosen by cursor column 12 (value 1 picks the incoming layout). In COMMON mode
	 * the given layout is the whole row. A child view missing from the layout leaves its holder
	 * field null.
	 */
	protected final View inflateView(LayoutInflater inflater, final Cursor cursor, int layoutResource, IEntryTypeProvider.ViewMode viewMode, Releasable entryContext) {
		View v;
		switch (viewMode) {
		case IN_THREAD:
			EntryHolder holder = createHolder(entryContext);

			if (cursor.getInt(12) == 1) {
				v = inflater.inflate(R.layout.messages_incoming, null);
			} else {
				v = inflater.inflate(R.layout.messages_outgoing, null);
			}

			holder.component = (FrameLayout) v.findViewById(R.id.component);
			inflater.inflate(layoutResource, holder.component);
			holder.avatarView = (ImageView) v.findViewById(R.id.avatar_image);
			holder.imageLoader = AppImageLoader.getInstance();

			v.setTag(holder);

			View view = v.findViewById(R.id.date);
			if (view != null) {
				holder.dateView = (TextView) view;
			}
			view = v.findViewById(R.id.star);
			if (view != null) {
				holder.starView = (ImageView) view;
			}
			view = v.findViewById(R.id.state);
			if (view != null) {
				holder.stateView = (SendingProgressImageView) view;
			}
			view = v.findViewById(R.id.share_message);
			if (view != null) {
				holder.shareView = (ImageView) view;
			}
			// The sender name shows only when column 12 is 1 and column 6, the value bindView logs
			// as the type, is 4.
			if (cursor.getInt(12) == 1 && 4 == cursor.getInt(6)) {
				view = v.findViewById(R.id.name);
				if (view != null) {
					holder.nameView = (TextView) view;
					holder.nameView.setVisibility(View.VISIBLE);
				}
			}

			AvatarManager.getInstance();
			// Own profile avatar path; loadAvatar and bindHeader show it for outgoing rows in this
			// mode instead of a contact's avatar.
			holder.avatarKey = AvatarManager.getMyProfileAvatarPath();
			holder.viewMode = IEntryTypeProvider.ViewMode.IN_THREAD;
			break;
		case STARRED:
			holder = createHolder(entryContext);
			if (cursor.getInt(12) == 1) {
				// incoming
				v = inflater.inflate(R.layout.message_starred_row_incoming, null);
			} else {
				v = inflater.inflate(R.layout.message_starred_row_outgoing, null);
			}
			holder.avatarView = (ImageView) v.findViewById(R.id.avatar_image);
			holder.imageLoader = AppImageLoader.getInstance();

			v.setTag(holder);

			FrameLayout componentFrameLayout = (FrameLayout) v.findViewById(R.id.component);
			inflater.inflate(layoutResource, componentFrameLayout);

			view = v.findViewById(R.id.date);
			if (view != null) {
				holder.dateView = (TextView) view;
			}
			view = v.findViewById(R.id.state);
			if (view != null) {
				holder.stateView = (SendingProgressImageView) view;
			}
			view = v.findViewById(R.id.star);
			if (view != null) {
				holder.starView = (ImageView) view;
			}
			// Starred rows use the from_to view as the name line, which bindNameText fills with a
			// sentence from the starred string resources.
			view = v.findViewById(R.id.from_to);
			if (view != null) {
				holder.nameView = (TextView) view;
				holder.nameView.setVisibility(View.VISIBLE);
			}

			AvatarManager.getInstance();
			holder.avatarKey = AvatarManager.getMyProfileAvatarPath();
			holder.viewMode = IEntryTypeProvider.ViewMode.STARRED;
			break;

		case COMMON:
		default:
			// No bubble wrapper and no avatarKey here; COMMON rows always get their avatar through
			// the contact lookup.
			v = inflater.inflate(layoutResource, null);
			holder = createHolder(entryContext);
			view = v.findViewById(R.id.name);
			if (view != null) {
				holder.nameView = (TextView) view;
			}
			view = v.findViewById(R.id.date);
			if (view != null) {
				holder.dateView = (TextView) view;
			}
			view = v.findViewById(R.id.state);
			if (view != null) {
				holder.stateView = (SendingProgressImageView) view;
			}
			view = v.findViewById(R.id.avatar_image);
			if (view != null) {
				holder.avatarView = (ImageView) view;
			}
			holder.imageLoader = AppImageLoader.getInstance();
			v.setTag(holder);
			holder.viewMode = IEntryTypeProvider.ViewMode.COMMON;
			break;
		}

		return v;
	}

	/**
	 * Binds the view to the event at the cursor's current position.
	 */
	public void bindView(View view, Context context, final Cursor cursor, StyleConfig searchHighlight, Releasable entryContext) {
		// The holder is reused across cursor positions, so each field set below overwrites the
		// value of the row shown before.
		EntryHolder holder = (EntryHolder) view.getTag();

		@SuppressWarnings("rawtypes")
		IEventFactory eventFactory = EventFactories.getFactory(cursor.getInt(6), cursor.getInt(7));
		holder.searchHighlight = searchHighlight;
		// Without a factory the row still binds, using a plain EventData built from the cursor.
		if (eventFactory == null) {
			Log.w("EventEntry", "Cannot bind a factory to type:" + cursor.getInt(6) + " and subtype:" + cursor.getInt(7));
			holder.eventData = new EventData(cursor);
		} else {
			holder.eventData = eventFactory.newEventFromCursor(cursor);
		}
		// Cleared before loadAvatar, so the previous event's contact is not shown while the new
		// lookup runs. ContactLoadCallback captures holder.eventData when it is created, so
		// eventData must be assigned before loadAvatar.
		holder.contact = null; 
		if (holder.nameView != null && holder.eventData.thread != null) {
			// First pass from the thread name; bindNameText may replace it once a contact is
			// known.
			setHighlightedText(holder.nameView, holder.eventData.thread.name, searchHighlight);
		}

		loadAvatar(holder);
		bindDate(holder);
		bindDateView(holder.dateView);
		bindState(holder.stateView, holder.eventData);
		ImageView star = holder.starView;
		if (star != null) {
			EventData event = holder.eventData;
			if (event.isStarred()) {
				star.setVisibility(View.VISIBLE);
				if (event.isIncoming()) {
				}
			} else {
				star.setVisibility(View.GONE);
			}
		}

		// Only layouts with an attachment container show a reply preview. The container is hidden
		// when there is no reply, or the reply is null or of a type without a factory.
		if (holder.attachmentContainer != null) {
			if (holder.eventData.hasReplay()) {
				EventData replay = holder.eventData.getReplay();
				// copyEvent gives the preview its own event object, which the click listener below
				// hands to the listener.
				IEventFactory replayFactory = replay != null ? EventFactories.getFactory(replay.getType(), replay.subType) : null;
				if (replayFactory != null) {
					final EventData replayData = replayFactory.copyEvent(replay);

					boolean subtypeChanged = replayData.subType == 8 ? true : false;

					holder.entryViewHolder = EntryViewFactories.getViewFactory(replayData.subType);
					// The preview view is inflated once per holder and reused on later binds. When
					// the reply's subtype is 8, the container is emptied and the preview inflated
					// again.
					if (holder.extraView == null) {
						holder.extraView = EventItemRenderer.inflate(LayoutInflater.from(holder.attachmentContainer.getContext()), holder.attachmentContainer);
					} else if (subtypeChanged) {
						holder.attachmentContainer.removeAllViewsInLayout();
						holder.extraView = EventItemRenderer.inflate(LayoutInflater.from(holder.attachmentContainer.getContext()), holder.attachmentContainer);
					}

					holder.extraView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (listener != null) {
								listener.onEventClick(replayData);
							}
						}
					});

					holder.attachmentContainer.setVisibility(View.VISIBLE);
					holder.entryViewHolder.bind(holder.extraView, replayData);
					// Returning here skips the hide below, which runs in every other case.
					return;
				}
			}
			holder.attachmentContainer.setVisibility(View.GONE);
		}

	}

	public void onEntryClick(View view, Activity activity) {

	}

	/**
	 * Hook for subclasses; the base does nothing because bindDate has already set the date text.
	 */
	protected void bindDateView(TextView view) {

	}

	/**
	 * Shows the own avatar for outgoing entries, otherwise starts resolving the contact.
	 * 
	 * @param holder
	 *            EntryHolder
	 */
	protected void loadAvatar(EntryHolder holder) {

		// A holder without a view mode gets no avatar and no contact request, so bindHeader never
		// runs for it.
		if (holder.viewMode != null) {
			switch (holder.viewMode) {
			case IN_THREAD:
				if (!holder.eventData.isIncoming()) {
					if (holder.avatarView != null) {
						holder.imageLoader.displayAvatarWithSize(holder.avatarKey, holder.avatarView, getDisplayName(holder), holder.viewMode.getPhotoInitialFontSizeDimen());
					}
					return;
				}
				break;
			case STARRED:
				// Type 4 outgoing rows show the own avatar and bind the name at once. Type 4
				// incoming rows and type 3 rows fall through to the contact request. Any other
				// type returns with nothing requested.
				if (holder.eventData.getType() == 4) {
					if (!holder.eventData.isIncoming()) {
						holder.imageLoader.displayAvatarWithSize(holder.avatarKey, holder.avatarView, getDisplayName(holder), holder.viewMode.getPhotoInitialFontSizeDimen());
						bindNameText(holder);
						return;
					}
				} else if (holder.eventData.getType() != 3) {
					return;
				}
				break;
			default:
				break;
			}
			// the contact is resolved asynchronously and bound in bindHeader
			ContactSourceHolder.contactSource.requestContactForEvent(holder.eventData, new ContactLoadCallback(this, holder));
		}
	}

	/**
	 * Group chat rows are keyed by gcFrom, others by number; the key serves as the fallback
	 * display name and the subtitle cache key.
	 */
	private static String getContactKey(EntryHolder holder) {
		if (holder.eventData.isGroupChat()) {
			return holder.eventData.gcFrom;
		} else {
			return holder.eventData.number;
		}
	}

	/**
	 * Overridable pattern of day, month and four-digit year, used for dates not shown as a time of
	 * day.
	 */
	protected SimpleDateFormat createDateFormat() {
		return new SimpleDateFormat("dd.MM.yyyy");
	}

	/**
	 * Bind the date
	 * 
	 * @param holder
	 *            EntryHolder
	 */
	protected void bindDate(EntryHolder holder) {
		EventData event = holder.eventData;
		if (holder.dateView != null) {
			String date = "";

			// STARRED and IN_THREAD put only the time in dateView, and STARRED also writes the day
			// label (today, yesterday or the formatted date) to senderView. Other modes show the
			// time for today and the formatted date otherwise.
			switch (holder.viewMode) {
			case STARRED:
				date = DateFormat.getTimeFormat(holder.dateView.getContext()).format(new Date(event.timestamp));
				String dateLabel;
				if (DateFormatUtil.isToday(event.timestamp)) {
					dateLabel = holder.dateView.getContext().getString(R.string.date_today);
				} else if (DateFormatUtil.isYesterday(event.timestamp)) {
					dateLabel = holder.dateView.getContext().getString(R.string.date_yesterday);
				} else {
					if (dateFormat == null) {
						dateFormat = createDateFormat();
					}
					dateLabel = dateFormat.format(event.timestamp);
				}
				if (holder.senderView != null) {
					holder.senderView.setText(dateLabel);
				}
				break;
			case IN_THREAD:
				date = DateFormat.getTimeFormat(holder.dateView.getContext()).format(new Date(event.timestamp));
				break;
			default:
				// Uses the platform's today check, whereas STARRED uses DateFormatUtil.
				if (DateUtils.isToday(event.timestamp)) {
					date = DateFormat.getTimeFormat(holder.dateView.getContext()).format(new Date(event.timestamp));
				} else {
					if (dateFormat == null) {
						dateFormat = createDateFormat();
					}
					date = dateFormat.format(event.timestamp);
				}
			}
			holder.dateView.setText(date);

		}
	}

	/**
	 * Shows the sending state of outgoing events; it is hidden for incoming ones.
	 * 
	 * @param stateView
	 * @param event
	 */
	protected void bindState(SendingProgressImageView stateView, EventData event) {
		if (stateView != null) {
			if (event.isIncoming()) {
				stateView.setVisibility(View.GONE);
			} else {
				stateView.setVisibility(View.VISIBLE);
				// Type 4 rows always pass true as the third setState argument; other types follow
				// the delivery report setting.
				if (event.getType() == 4) {
					stateView.setState(event.state, event.error, true);
				} else {
					stateView.setState(event.state, event.error, VippieApplication.getSettings().isDeliveryReportEnabled());
				}
			}
		}
	}

	/**
	 * Binds the name, the group chat subtitle and the avatar once the contact is known
	 * 
	 * @param holder
	 */
	protected void bindHeader(EntryHolder holder) {

		// Rebinding the name first lets it use the contact now stored on the holder.
		bindNameText(holder);

		// The subtitle is set only for incoming group chat rows whose holder has both an entry
		// context and a subtitle view.
		if (holder.entryContext != null && holder.subtitleView != null && holder.eventData.isGroupChat() && holder.eventData.isIncoming()) {
			if (holder.contact == null) {
				if (holder.entryContext instanceof AttributeStore) {
					AttributeStore as = (AttributeStore) holder.entryContext;
					String senderName = holder.eventData.displayName;
					String key = getContactKey(holder);
					Context context = holder.nameView.getContext();
					String label;
					// labels of unknown senders are cached per contact key
					if (as.attributes.containsKey(key)) {
						label = as.attributes.get(key);
					} else {
						// Each key is looked up once per AttributeStore; a later row from the same
						// sender reads the stored label.
						label = new UnknownNumberLookup(context, as.listener).lookupName(senderName, key);
						as.attributes.put(key, label);
					}
					holder.subtitleView.setText("~ " + label);
				}
			} else {
				holder.subtitleView.setText("");
			}
		}

		if (holder.viewMode != null) {
			switch (holder.viewMode) {
			case IN_THREAD:
			case STARRED:
				// Outgoing bubble rows keep the own avatar from avatarKey rather than a contact's.
				if (!holder.eventData.isIncoming()) {
					holder.imageLoader.displayAvatarWithSize(holder.avatarKey, holder.avatarView, getDisplayName(holder), holder.viewMode.getPhotoInitialFontSizeDimen());
					return;
				}
				break;
			default:
				break;
			}
			// contact avatar, or the initials when there is none
			if (holder.avatarView != null) {
				if (holder.contact != null && holder.contact.getAvatar() != null) {
					holder.imageLoader.displayAvatar(holder.contact.getAvatar(), holder.avatarView, getDisplayName(holder));
					holder.avatarView.setVisibility(View.VISIBLE);
				} else {
					holder.imageLoader.displayAvatarWithSize(null, holder.avatarView, getDisplayName(holder), holder.viewMode.getPhotoInitialFontSizeDimen());
				}
			}
		}
	}

	/**
	 * bind the name text to the right endpoint
	 * 
	 * @param holder
	 *            EntryHolder
	 */
	private static void bindNameText(EntryHolder holder) {
		if (holder.nameView != null) {

			switch (holder.viewMode) {
			case STARRED:
				if (holder.eventData.getType() == 4) {
					// group chat
					if (holder.eventData.thread != null) {
						String defaultGcName = holder.eventData.thread.name;
						if (holder.eventData.isIncoming()) {
							holder.nameView.setText(holder.nameView.getContext().getString(R.string.starred_he_to_gc, getDisplayName(holder), defaultGcName));
						} else {
							holder.nameView.setText(holder.nameView.getContext().getString(R.string.starred_you_to_he, defaultGcName));
						}
					}

				} else {
					if (holder.eventData.isIncoming()) {
						holder.nameView.setText(holder.nameView.getContext().getString(R.string.starred_he_to_you, getDisplayName(holder)));
					} else {
						holder.nameView.setText(holder.nameView.getContext().getString(R.string.starred_you_to_he, getDisplayName(holder)));
					}
				}
				break;
			default:
				// Other modes show the plain display name, highlighting the search match if there
				// is one.
				setHighlightedText(holder.nameView, getDisplayName(holder), holder.searchHighlight);
				break;
			}
		}
	}

	/**
	 * Order of preference: the contact's name, else the contact key. Without a contact: the thread
	 * name in COMMON mode, else the event's displayName, else the key. Example: a row with no
	 * contact and a named thread shows the thread name in COMMON mode, but displayName in
	 * IN_THREAD mode.
	 */
	protected static String getDisplayName(EntryHolder holder) {
		String displayName = "";
		if (holder.contact != null) {
			if (TextUtils.isEmpty(holder.contact.name)) {
				displayName = getContactKey(holder);
			} else {
				displayName = holder.contact.name;
			}
		} else {
			if (holder.eventData != null) {
				if (IEntryTypeProvider.ViewMode.COMMON.equals(holder.viewMode) && holder.eventData.thread != null && !TextUtils.isEmpty(holder.eventData.thread.name)) {
					displayName = holder.eventData.thread.name;
				} else {
					displayName = holder.eventData.displayName;
					if (TextUtils.isEmpty(displayName)) {
						displayName = getContactKey(holder);
					}
				}
			}
		}
		return displayName;
	}

	/**
	 * Highlights the first case-insensitive occurrence of searchHighlight.label. Example: name
	 * "Blue Harbor" and label "har" give match 5 and end 8, so the spans cover "Har". A null or
	 * empty label, or no match, sets the text without styling.
	 */
	protected static void setHighlightedText(TextView nameView, CharSequence displayName, @Nullable StyleConfig searchHighlight) {
		if (searchHighlight != null && displayName != null) {
			// the string where to search for the match
			String nameString = displayName.toString();
			int match = -1;
			String label = searchHighlight.label;
			// if the search String exists we search for a match
			if (!TextUtils.isEmpty(label)) {
				match = nameString.toLowerCase(Locale.getDefault()).indexOf(label.toLowerCase(Locale.getDefault()));
			}
			// no match found, set text normal and return
			if (match == -1) {
				nameView.setText(displayName);
			} else {
				int end = match + searchHighlight.label.length();
				SpannableString str = new SpannableString(displayName);
				// Each span is optional; if neither resource is set, the text shows with no
				// visible change.
				if (searchHighlight.styleRes != null) {
					str.setSpan(new TextAppearanceSpan(nameView.getContext(), searchHighlight.styleRes), match, end, 0);
				}
				if (searchHighlight.colorRes != null) {
					str.setSpan(new BackgroundColorSpan(nameView.getContext().getResources().getColor(searchHighlight.colorRes)), match, end, 0);
				}
				nameView.setText(str);
			}
		} else {
			nameView.setText(displayName);
		}
	}

	public Releasable getEntryContext() {
		return null;
	}

	/**
	 * Only rows whose layout has a share view get a button. The click handler reads
	 * holder.eventData at click time, so it acts on the event bound most recently.
	 */
	protected final void bindShareButton(final EntryHolder holder, final Context context) {
		if (holder.shareView == null)
			return;
		holder.shareView.setVisibility(View.VISIBLE);
		holder.shareView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ImageAttachmentEventData event = null;

				// Only image attachments are shared, as a file path with the event's mime type;
				// any other event shows the share-failed toast.
				if (holder.eventData instanceof ImageAttachmentEventData) {
					event = (ImageAttachmentEventData) holder.eventData;
				}

				if (event != null) {
					// if attachment is available, share
					Intent sharerIntent = new Intent(Intent.ACTION_SEND);
					sharerIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + event.getDataOnePath()));
					sharerIntent.setType(event.getMimeType());
					context.startActivity(Intent.createChooser(sharerIntent, context.getResources().getText(R.string.menu_quit)));
				} else {
					// attachment not available...
					Toast.makeText(context, context.getResources().getString(R.string.share_document_failed), Toast.LENGTH_LONG).show();
				}

			}
		});
	}

}
