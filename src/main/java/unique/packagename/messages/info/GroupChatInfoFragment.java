/*
 * Shows, for one group chat message, which members have read it and which only received it.
 * onCreateView loads the thread's member map from GroupChatRepository and runs GetMessageInfo
 * through an HttpActionTask. When an OK result arrives while the fragment is still added, the JSON
 * array becomes a GroupMessageInfoResponse, split into a read list and a delivered-but-unread
 * list. populateRows fills one card per list, taking names and avatars from memberData and using
 * the static visibility helpers for tap-to-toggle detail. rootView and memberData are set before
 * the task starts, since the callback needs both.
 */
package unique.packagename.messages.info;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import com.jalvatra.contacts.Contact;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import unique.packagename.events.ContactNameSaver;
import unique.packagename.events.UnknownNumberLookup;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.thread.params.GroupChatMemberData;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpActionTask;
import unique.packagename.messages.groupchat.GroupChatRepository;
import unique.packagename.messages.groupchat.actions.GetMessageInfo;
import unique.packagename.util.DateFormatUtil;
import unique.packagename.util.imageloader.AppImageLoader;

public class GroupChatInfoFragment extends Fragment {

	static final String TAG = GroupChatInfoFragment.class.getSimpleName();
	/**
	 * Thread members keyed by login; populateRows calls resolveContact on the entry for each
	 * MemberInfo.login, so each login in the reply needs an entry here.
	 */
	Map<String, GroupChatMemberData> memberData;
	/**
	 * Kept so populateRows, called later from the network callback, can find the two cards.
	 */
	private View rootView;

	public static GroupChatInfoFragment newInstance(EventData eventData) {
		GroupChatInfoFragment groupChatInfoFragment = new GroupChatInfoFragment();
		Bundle args = new Bundle();
		args.putParcelable("msg", eventData);
		groupChatInfoFragment.setArguments(args);
		return groupChatInfoFragment;
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.message_info_gc_data, container, false);
		// The "msg" key matches newInstance; the event's number selects the thread and, together
		// with confId, the message to query.
		EventData eventData = getArguments().getParcelable("msg");
		memberData = GroupChatRepository.getInstance().findThreadByNumber(getContext(), eventData.number).membersMap;

		GetMessageInfo groupMessageInfo = new GetMessageInfo(eventData.number, eventData.confId);

		new HttpActionTask(getContext()) {
			@Override
			public final void onResult(HttpActionResponse response) {
				HttpActionResponse.Status status = response.getStatus();
				// isAdded keeps the callback from touching views or getContext after the fragment
				// was detached while the request ran; non-OK responses leave both cards as
				// inflated.
				if (status == HttpActionResponse.Status.OK && isAdded()) {
					try {
						GroupMessageInfoResponse componentList = new GroupMessageInfoResponse(GroupChatInfoFragment.this,
										(JSONArray) response.getData());
						// With no known members nothing is filled in, since every row needs a
						// member map entry.
						if (!memberData.isEmpty()) {
							List<MemberInfo> readList = new ArrayList<>();

							// Example: A read, B confirmed but unread, C neither; A goes to the
							// read-by card, B to the delivered-to card via getConfirmedUnread, and
							// C appears in neither.
							for (MemberInfo memberInfo : componentList.members) {
								if (memberInfo.isRead()) {
									readList.add(memberInfo);
								}
							}

							populateRows(readList, R.id.messages_readby_cardview, R.id.messages_gc_readby_rows);
							List<MemberInfo> confirmedUnreadList = componentList.getConfirmedUnread();
							populateRows(confirmedUnreadList, R.id.messages_deliveredto_cardview, R.id.messages_gc_deliveredto_rows);
						}
					} catch (JSONException | ParseException e) {
						Log.e(TAG, "Parse groupchat message info failed", e);
					}
				}
			}
		}.execute(groupMessageInfo);

		return rootView;

	}

	/**
	 * Builds one row per member into the given card and hides the card when the list is empty.
	 * Read rows start with only the read date shown and toggle the delivered date and both labels
	 * on tap; confirmed-only rows start with the delivered date and toggle its label.
	 */
	private void populateRows(List<MemberInfo> memberInfoList, int cardviewId, int rowsLayoutId) {
		View cardview = rootView.findViewById(cardviewId);
		cardview.setVisibility(memberInfoList.isEmpty() ? View.GONE : View.VISIBLE);
		final LinearLayout rowsLayout = (LinearLayout) cardview.findViewById(rowsLayoutId);
		// Cleared first so a second fill does not stack new rows on old ones.
		rowsLayout.removeAllViews();
		for (MemberInfo memberInfo : memberInfoList) {
			final View row = getLayoutInflater(null).inflate(R.layout.message_info_gc_row, null);

			if (memberInfo.isConfirmed()) {
				setDateText(R.id.message_info_gc_delivered_date, memberInfo.confirmedDate, row);
			}
			if (memberInfo.isRead()) {
				setDateText(R.id.message_info_gc_read_date, memberInfo.readDate, row);
			} else {
				// Unread members hide both the read date and its label.
				setReadVisible(row, false);
			}

			TextView displayNameView = (TextView) row.findViewById(R.id.message_info_gc_displayname);
			displayNameView.setText(memberData.get(memberInfo.login).resolveContact().getDisplayName());

			ImageView avatarView = (ImageView) row.findViewById(R.id.avatar_image);
			GroupChatMemberData groupChatMemberData = memberData.get(memberInfo.login).resolveContact();
			final Contact contact = groupChatMemberData.contact;
			if (contact != null) {
				AppImageLoader.getInstance().displayAvatar(contact.getAvatar(), avatarView, contact.name);
			} else {
				AppImageLoader.getInstance().displayAvatar(null, avatarView, groupChatMemberData.getDisplayName());
			}

			// The read label's visibility is the toggle state: a tap shows read date, read label,
			// delivered date and delivered label together, and the next tap hides the delivered
			// pair and the read label again.
			if (memberInfo.isRead()) {
				setDeliveredVisible(row, false);
				setReadLabelVisible(row, false);
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean readVisible = row.findViewById(R.id.message_info_gc_read_label).getVisibility() == View.VISIBLE;
						if (readVisible) {
							setDeliveredVisible(row, false);
							setReadLabelVisible(row, false);
						} else {
							setReadVisible(row, true);
							setDeliveredVisible(row, true);
						}
					}
				});
			} else if (memberInfo.isConfirmed()) {
				setDeliveredLabelVisible(row, false);
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean deliveredVisible = row.findViewById(R.id.message_info_gc_delivered_label).getVisibility() == View.VISIBLE;
						if (deliveredVisible) {
							setDeliveredLabelVisible(row, false);
						} else {
							setDeliveredVisible(row, true);
						}
					}
				});
			}

			final TextView nameView = (TextView) row.findViewById(R.id.message_info_gc_name);
			GroupChatMemberData member = memberData.get(memberInfo.login).resolveContact();
			// Members without a resolved contact get a name lookup; a non-empty result is shown
			// prefixed with "~ " and the name view is made visible.
			if (member.contact == null) {
				ContactNameSaver contactNameSaver = new ContactNameSaver() {
					@Override
					public void save(String number, String groupURI) {
						if (!TextUtils.isEmpty(groupURI)) {
							nameView.setText("~ " + groupURI);
							nameView.setVisibility(View.VISIBLE);
						}
					}
				};
				new UnknownNumberLookup(getContext(), contactNameSaver).lookupName(member.getDisplayName(), memberInfo.login);
			}
			rowsLayout.addView(row);
		}
	}

	static void setReadLabelVisible(View row, boolean visible) {
		row.findViewById(R.id.message_info_gc_read_label).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * The date setters also switch the matching label, so setReadVisible(false) hides both date
	 * and label while setReadLabelVisible touches only the label.
	 */
	static void setReadVisible(View row, boolean visible) {
		row.findViewById(R.id.message_info_gc_read_date).setVisibility(visible ? View.VISIBLE : View.GONE);
		setReadLabelVisible(row, visible);
	}

	static void setDeliveredLabelVisible(View row, boolean visible) {
		row.findViewById(R.id.message_info_gc_delivered_label).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	static void setDeliveredVisible(View row, boolean visible) {
		row.findViewById(R.id.message_info_gc_delivered_date).setVisibility(visible ? View.VISIBLE : View.GONE);
		setDeliveredLabelVisible(row, visible);
	}

	/**
	 * Formats the date with DateFormatUtil into the view with the given id; a null row is skipped.
	 */
	private void setDateText(int deliveredDateView, Date confirmedDateView, View row) {
		if (row != null) {
			TextView deliveredDateText = (TextView) row.findViewById(deliveredDateView);
			deliveredDateText.setText(DateFormatUtil.formatDateTime(getContext(), confirmedDateView));
		}
	}
}
