/*
 * Shows one group-chat thread as a row in the thread list. newView builds an emoticon image getter
 * and stores the body, unread-count and archived views on the holder. bindView sets the unread
 * badge and date colour, a fallback name, the archived state and an avatar tap that opens the
 * group badge screen. It then picks a body preview from the event subtype. loadAvatar shows the
 * saved group avatar and animates a play icon while the thread is not muted, and bindHeader
 * replaces gcFrom in the bound body text with the display name.
 */
package unique.packagename.events.entry;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import java.io.File;

import unique.packagename.contacts.dialog.GroupChatBadgeFragmentActivity;
import unique.packagename.events.EventsContract;
import unique.packagename.events.GroupChatNotificationText;
import unique.packagename.events.data.thread.ThreadData;
import unique.packagename.events.entry.callbacks.Releasable;
import unique.packagename.messages.EmotIconsImageGetter;
import unique.packagename.messages.MessageFormatter;
import unique.packagename.messages.MessageHtmlFormatter;
import unique.packagename.messages.StyleConfig;
import unique.packagename.messages.groupchat.GroupChatMuteManager;
import unique.packagename.util.AttachmentType;
import unique.packagename.util.DateFormatUtil;
import unique.packagename.util.StorageUtils;

public final class GroupChatThreadEntry extends EventEntry {

	/**
	 * A single field shared by all rows; each newView replaces it, so every bind uses the getter
	 * built from the most recently inflated row's context.
	 */
	private EmotIconsImageGetter helper;

    @Override
    protected final EntryHolder createHolder(Releasable releasable) {
        return new GroupChatThreadHolder(releasable);
    }

    @Override
    public final View newView(final LayoutInflater inflater, final ViewGroup parent, final Cursor cursor, final IEntryTypeProvider.ViewMode mod, Releasable releasable) {
    	helper = new EmotIconsImageGetter(inflater.getContext());
        View view = inflateView(inflater, cursor, R.layout.messages_threads_list_row, mod, releasable);
        final GroupChatThreadHolder holder = (GroupChatThreadHolder) view.getTag();
        holder.body = (TextView) view.findViewById(R.id.body);
        holder.number = (TextView) view.findViewById(R.id.messages_threads_list_number);
        holder.archived = (TextView) view.findViewById(R.id.messages_thread_archived);
        return view;
    }

    @Override
    public final void bindView(View view, final Context context, final Cursor cursor, final StyleConfig styleConfig, Releasable releasable) {
        super.bindView(view, context, cursor, styleConfig, releasable);
        final GroupChatThreadHolder tag = (GroupChatThreadHolder) view.getTag();
        
        // The count view may be absent from the layout, so the badge logic runs only when it
        // exists.
        if (tag.number != null) {
            // isNew holds the unread count; a value of 3 shows "3" and colours the date purple,
            // and 0 hides the badge.
            final int unreadCount = tag.eventData.isNew;
            if (unreadCount > 0) {
                tag.number.setVisibility(View.VISIBLE);
                tag.number.setText(Integer.toString(unreadCount));
                tag.dateView.setTextColor(context.getResources().getColor(R.color.yungo_purple));
            } else {
                tag.number.setVisibility(View.GONE);
                tag.dateView.setTextColor(context.getResources().getColor(
                        R.color.vippie_dark_gray));
            }
        }
        
        // A thread with an empty name gets the generic group-chat label.
        if (tag.nameView != null && TextUtils.isEmpty(tag.eventData.thread.name)) {
            tag.nameView.setText(R.string.msg_threads_group_chat);
        }
        
        // An archived thread shows the archived label in place of the state view.
        if (tag.eventData.thread.archived) {
            tag.archived.setVisibility(View.VISIBLE);
            tag.stateView.setVisibility(View.GONE);
        }
        
        // The listener reads tag.eventData when tapped, so it opens whatever group the reused
        // holder holds at that moment.
        tag.avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(final View view) {
				final Intent intent = GroupChatBadgeFragmentActivity.createIntent(context, tag.eventData.number);
				context.startActivity(intent);
			}
		});
        
        // A subtype recognised as a group notification takes precedence over the attachment cases
        // below.
        if (EventsContract.GroupChatNotification.SubType
                .fromSubtype(tag.eventData.subType) != null) {
            tag.body.setText(GroupChatNotificationText.getNotificationText(context, tag.eventData,
                    getDisplayName(tag)));
        } else {
            // Subtypes 1 to 6 and 8 are attachment previews; any other subtype, including 7, is
            // shown as formatted message text.
            switch (tag.eventData.subType) {
                case 1:
                    tag.body.setText(AttachmentType.describeAttachment(context,
                            1));
                    break;
                case 2:
                    tag.body.setText(AttachmentType.describeAttachment(context,
                            2));
                    break;
                // Cases 3 and 4 add a duration formatted from data4 after the attachment
                // description.
                case 3:
                    tag.body.setText(AttachmentType.describeAttachment(context,
                            3)
                            + " " + DateFormatUtil.formatDuration(tag.eventData.getExtra("data4")));
                    break;
                case 4:
                    tag.body.setText(AttachmentType.describeAttachment(context,
                            4)
                            + " " + DateFormatUtil.formatDuration(tag.eventData.getExtra("data4")));
                    break;
                // Case 5 adds data2 and case 6 adds data5 after the description.
                case 5:
                    tag.body.setText(AttachmentType.describeAttachment(context,
                            5)
                            + " " + tag.eventData.getExtra("data2"));
                    break;
                case 6:
                    tag.body.setText(AttachmentType.describeAttachment(context,
                            6)
                            + " "
                            + tag.eventData.getExtra("data5"));
                    break;
                case 8:
                    tag.body.setText(AttachmentType.describeAttachment(context,
                            8));
                    break;
                default:
                    // The footer is turned into HTML and parsed with the emoticon getter into
                    // styled text, then formatted and highlighted using the holder's search term.
                    final Spanned spanned = Html.fromHtml(MessageHtmlFormatter.formatMessage(tag.eventData.getFooter()), helper, null);
					setHighlightedText(tag.body, MessageFormatter.format(spanned), tag.searchHighlight);
                    
                    break;
            }
        }
    }
    
    @Override
    protected final void loadAvatar(final EntryHolder holder) {
    	super.loadAvatar(holder);
    	// The avatar path is the hidden "avatars/" directory plus the thread number and ".jpg", so
    	// number 123 maps to ".../avatars/123.jpg".
    	final String avatarPath = StorageUtils.getHiddenPath("avatars/") + holder.eventData.number + ".jpg";
    	final String name = holder.eventData.thread.name;
    	if (new File(avatarPath).exists()) {
			holder.imageLoader.displayGroupAvatar(avatarPath, holder.avatarView, name);
		} else {
			// When no saved file exists, a null path is passed together with the group name.
			holder.imageLoader.displayGroupAvatar(null, holder.avatarView, name);
		}
    	
    	// Play-icon handling runs only when the holder has a play icon.
    	if (((GroupChatThreadHolder) holder).playIcon != null) {
			final GroupChatThreadHolder threadHolder = ((GroupChatThreadHolder) holder);
			final ThreadData threadData = threadHolder.eventData.thread;
			if (threadData != null) {
				// A non-empty th_data6 shows the icon, and the same value is the key used to check
				// mute state.
				if (!TextUtils.isEmpty(threadData.getData("th_data6"))) {
					threadHolder.playIcon.setVisibility(View.VISIBLE);
					final Context context = threadHolder.playIcon.getContext();
					final String threadNumber = threadHolder.eventData.thread.getData("th_data6");
					// When not muted, the old animation is cleared before a new one starts, so
					// rebinding restarts it instead of stacking animations.
					if (!GroupChatMuteManager.getInstance().isMuted(threadNumber)) {
						threadHolder.playIcon.clearAnimation();
						threadHolder.animation = AnimationUtils.loadAnimation(context, R.anim.profile_video_play);
						threadHolder.playIcon.startAnimation(threadHolder.animation);
	                } else {
	                	// When muted, the stored animation is cancelled only if one was started
	                	// earlier on this holder.
	                	if (threadHolder.animation != null) {
	                		threadHolder.animation.cancel();
							threadHolder.playIcon.clearAnimation();
						}
	                }
				} else {
					// The animation is cleared when the icon is hidden, so a reused row does not
					// keep animating.
					threadHolder.playIcon.setVisibility(View.GONE);
					threadHolder.playIcon.clearAnimation();
				}
			} else {
				threadHolder.playIcon.setVisibility(View.GONE);
				threadHolder.playIcon.clearAnimation();
			}
		}
    }
    
    @Override
    protected final void bindHeader(final EntryHolder holder) {
    	// Works on the text already in the body view, so it only has an effect after bindView has
    	// set the body.
    	String body = ((GroupChatThreadHolder)holder).body.getText().toString();
    	if (!TextUtils.isEmpty(((GroupChatThreadHolder)holder).eventData.gcFrom)) {
			if (body.contains(((GroupChatThreadHolder)holder).eventData.gcFrom)) {
				// Every occurrence is replaced; with gcFrom "u42", the body "u42 joined" becomes
				// "<display name> joined".
				body = body.replace(((GroupChatThreadHolder)holder).eventData.gcFrom, getDisplayName(holder));
				((GroupChatThreadHolder)holder).body.setText(body);
			}
		}
    }
    
}
