/*
 * Drives the group chat screen on top of BaseMessagesFragment. It loads the thread through a
 * CursorLoader, marks unread incoming messages as read once they arrive, and runs search in the
 * thread and jumps by timestamp. Each MessagesQuery id selects both the query built in
 * onCreateLoader and the handling in setCursor. A search hit restarts the QUERY_AFTER_EVENTS
 * loader with the hit's timestamp, and the counts that loader returns move the list. The user's
 * own membership status, read from GroupChatRepository, decides whether the input bar or the
 * blocked bar is shown, and attachments open only while the user is joined.
 */
package unique.packagename.messages;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import betlic.fortis.yungo.R;

import com.jalvatra.contacts.Contact;
import com.jalvatra.logging.Logger;

import unique.packagename.VippieApplication;
import unique.packagename.events.GroupChatContract;
import unique.packagename.events.data.GroupChatEventData;
import unique.packagename.events.data.thread.GroupChatThreadData;
import unique.packagename.events.data.thread.params.GroupChatMemberData;
import unique.packagename.events.entry.IEntryTypeProvider;
import unique.packagename.features.policies.Policy;
import unique.packagename.features.policies.PolicyDao;
import unique.packagename.messages.groupchat.GroupChatRepository;

public final class GroupChatMessagesFragment extends BaseMessagesFragment
{
	/**
	 * This single column is also used as the sort order for the search and count queries.
	 */
	private static final String[] timestampProjection;
	private static final String[] countProjection;

	static
	{
		timestampProjection = new String[] { "timestamp" };
		// The first column counts matching events and the second counts distinct dates, and
		// setCursor combines the two into a list position.
		countProjection = new String[] { "count(events._id)", "count(DISTINCT date)" };
	}

	private ImageButton cameraButton;

	// chat attachements
	private LinearLayout galleryButton;
	private LinearLayout locationButton;
	private LinearLayout contactButton;
	private LinearLayout documentButton;

	@Override
	protected IEntryTypeProvider getEntryTypeProvider()
	{
		return new GroupChatEntryTypeProvider();
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.groupchat_messages;
	}

	@Override
	protected int getChatType()
	{
		// This chat type goes to the base fragment, and the same value 4 is passed to
		// ChatShareHelper when the thread is shared.
		return 4;
	}

	@Override
	protected Uri getBackgroundUri()
	{
		// Reads the background image from the policy stored for this thread's number, so sipUri
		// must already be set.
		return Policy.parseUri(new PolicyDao().loadPolicy(this.sipUri.number, 1).backgroundImage);
	}

	/**
	 * The chat type is stored under EXTRA_CHAT_TYPE in the arguments, so it survives when the
	 * fragment is recreated.
	 */
	public static GroupChatMessagesFragment newInstance(int chatType)
	{
		Bundle args = new Bundle();
		args.putInt("EXTRA_CHAT_TYPE", chatType);
		GroupChatMessagesFragment f = new GroupChatMessagesFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	protected void setRecordMode(final boolean isRecord)
	{
		// do nothing
	}

	public static String getCheckedEvents()
	{
		return VippieApplication.getSettings().getUsername();
	}

	public static String getUsername()
	{
		return VippieApplication.getSettings().getUsername();
	}

	/**
	 * hideBackground and refreshBottomBar swap these two bars. GroupChatNotificationObserver also
	 * toggles them directly, which is why they are visible within the package.
	 */
	LinearLayout blockedBar;
	LinearLayout bottomBarContainer;

	/**
	 * AttachmentToggleListener reads and changes these, which is why they are visible within the
	 * package.
	 */
	View attachmentPanel;
	ImageView attachmentButton;

	@Override
	public void onLoadFinished(Loader loader, Object cursor)
	{
		// Passes the raw Loader callback on to the typed setCursor, which dispatches by loader id.
		setCursor(loader, (Cursor)cursor);
	}

	/**
	 * Looks up this thread by its number and returns the user's own membership status, or null
	 * when no thread is stored.
	 */
	private GroupChatMemberData.Status scrollToBottom()
	{
		GroupChatMemberData.Status status = null;
		GroupChatThreadData data = GroupChatRepository.getInstance().findThreadByNumber(getContext(), sipUri.number);
		if (data != null)
		{
			status = data.getOwnStatus();
		}
		return status;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View view = super.onCreateView(inflater, container, savedInstanceState);

		// hideBackground needs blockedBar and bottomBarContainer, which setupViews assigns.
		final GroupChatMemberData.Status status = scrollToBottom();
		// Only LEFT and DELETED switch to the blocked bar. A null status or any other value leaves
		// both bars as the layout set them.
		if (status != null) {
			switch (status)
			{
				case LEFT:
				case DELETED: {
					hideBackground();
					break;
				}
			}
		}

		final Activity activity = getActivity();
		// Passes on any share intent the hosting activity was started with. getActivity() is
		// non-null while onCreateView runs.
		handleShareIntent(activity.getIntent());

		return view;
	}

	/**
	 * Replaces the message input bar with the blocked bar. It is used when the user's status is
	 * LEFT or DELETED.
	 */
	void hideBackground() {
		this.bottomBarContainer.setVisibility(View.GONE);
		this.blockedBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the message input bar again in place of the blocked bar.
	 */
	void refreshBottomBar() {
		this.bottomBarContainer.setVisibility(View.VISIBLE);
		this.blockedBar.setVisibility(View.GONE);
	}

	/**
	 * An opened attachment panel takes the place of the keyboard and the emoticon picker.
	 */
	void onAttachmentPanelToggled() {
		// Only opening the panel does anything here, and closing it leaves the keyboard and the
		// picker as they are.
		if (this.attachmentPanel.getVisibility() == View.VISIBLE) {
			hideAttachMenu();
		}
	}

	@Override
	protected void setupViews(View view)
	{
		super.setupViews(view);

		this.blockedBar = (LinearLayout) view.findViewById(R.id.messages_bottom_bar_blocked_container);
		this.bottomBarContainer = (LinearLayout) view.findViewById(R.id.messages_bottom_bar_container);

		this.attachmentButton = (ImageView) view.findViewById(R.id.button_attachment);
		this.attachmentButton.setOnClickListener(new AttachmentToggleListener(this));
		this.cameraButton = (ImageButton) view.findViewById(R.id.btn_open_camera);
		this.attachmentPanel = view.findViewById(R.id.panel_attachment);
		this.galleryButton = (LinearLayout) view.findViewById(R.id.send_from_gallery);
		this.contactButton = (LinearLayout) view.findViewById(R.id.share_contact);
		this.locationButton = (LinearLayout) view.findViewById(R.id.send_location);
		this.documentButton = (LinearLayout) view.findViewById(R.id.send_document);

		// A single listener serves the camera ImageButton and the four LinearLayout options, and
		// it tells them apart by view id.
		View.OnClickListener attachmentOptionsListener = new AttachmentOptionsListener(this);
		this.cameraButton.setOnClickListener(attachmentOptionsListener);
		this.galleryButton.setOnClickListener(attachmentOptionsListener);
		this.contactButton.setOnClickListener(attachmentOptionsListener);
		this.locationButton.setOnClickListener(attachmentOptionsListener);
		this.documentButton.setOnClickListener(attachmentOptionsListener);
	}

	@Override
	protected void sendTextMessage(String message)
	{
		// The reply target is attached before markDirty. The reply is cleared only afterwards, so
		// the next message is not sent as a reply.
		GroupChatEventData event = GroupChatEventData.create(sipUri, message);
		event.setReplay(replyEvent);
		event.markDirty(getActivity());
		clearReply();
	}

	@Override
	protected boolean isEncrypted()
	{
		return false;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		CursorLoader loader = null;
		String selection;
		String[] selectionArgs;

		// An id not listed here leaves loader null.
		switch (id)
		{
			case MessagesQuery.QUERY_EVENTS:
				// This loads the whole thread for this number, sorted by timestamp in ascending
				// order.
				loader = new CursorLoader(getActivity(), GroupChatContract.groupChatThreadUri, GroupChatContract.threadProjection, "number=?",
						new String[] {sipUri.number}, "timestamp");
				break;

			case MessagesQuery.QUERY_BEFORE_EVENTS:
				// The timestamp defaults to -1 when the bundle lacks the extra.
				long before = args.getLong(EXTRA_JUMP_TO_POSITION_BY_TIMESTAMP, -1);
				selection = "timestamp<= ? AND number=?";
				selectionArgs = new String[] { String.valueOf(before), sipUri.number };
				loader = new CursorLoader(getActivity(), GroupChatContract.groupChatUri, countProjection, selection, selectionArgs, timestampProjection[0]);
				break;

			case MessagesQuery.QUERY_AFTER_EVENTS:
				// This is the same count query as QUERY_BEFORE_EVENTS, and setCursor jumps to the
				// position instead of scrolling smoothly.
				long after = args.getLong(EXTRA_JUMP_TO_POSITION_BY_TIMESTAMP, -1);
				selection = "timestamp<= ? AND number=?";
				selectionArgs = new String[] { String.valueOf(after), sipUri.number };
				loader = new CursorLoader(getActivity(), GroupChatContract.groupChatUri, countProjection, selection, selectionArgs, timestampProjection[0]);
				break;

			case MessagesQuery.QUERY_SEARCH_NEXT:
				long nextSearch = args.getLong(EXTRA_SEARCH_TIMESTAMP, -1);
				String textNext = args.getString(EXTRA_SEARCH_TEXT);
				// Each subtype is searched in its own data column. The six LIKE placeholders are
				// bound below in this order, each wrapped in % for a substring match. Rows come
				// back in ascending order, so the first row is the nearest later hit.
				selection = "timestamp> ? AND number=? AND ((data1 like ? AND subtype==0 ) OR (data5 like ? AND subtype==6 ) OR "
						+ "(data1 like ? AND subtype==7 ) OR (data5 like ? AND subtype==2 ) OR "
						+ "(data5 like ? AND subtype==3 ) OR (data2 like ? AND subtype==5 ))";
				selectionArgs = new String[] { String.valueOf(nextSearch), sipUri.number, "%" + textNext + "%", "%" + textNext + "%" ,"%" + textNext + "%" ,"%" + textNext + "%" ,"%" + textNext + "%" , "%" + textNext + "%" };
				loader = new CursorLoader(getActivity(), GroupChatContract.groupChatUri, timestampProjection, selection, selectionArgs, timestampProjection[0]);
				break;

			case MessagesQuery.QUERY_SEARCH_PREVIOUS:
				long previousSearch = args.getLong(EXTRA_SEARCH_TIMESTAMP, -1);
				String textPrevious = args.getString(EXTRA_SEARCH_TEXT);
				// This mirrors the next search with timestamp< instead. Rows still come back in
				// ascending order, so setCursor takes the last row as the nearest earlier hit.
				selection = "timestamp< ? AND number=? AND ((data1 like ? AND subtype==0 ) OR (data5 like ? AND subtype==6 ) OR "
						+ "(data1 like ? AND subtype==7 ) OR (data5 like ? AND subtype==2 ) OR "
						+ "(data5 like ? AND subtype==3 ) OR (data2 like ? AND subtype==5 ))";
				selectionArgs = new String[] { String.valueOf(previousSearch), sipUri.number, "%" + textPrevious + "%", "%" + textPrevious + "%", "%" + textPrevious + "%", "%" + textPrevious + "%", "%" + textPrevious + "%", "%" + textPrevious + "%" };
				loader = new CursorLoader(getActivity(), GroupChatContract.groupChatUri, timestampProjection, selection, selectionArgs, timestampProjection[0]);
				break;
		}

		return loader;
	}

	@Override
	public void setCursor(Loader<Cursor> loader, Cursor cursor)
	{
		switch (loader.getId())
		{
			case MessagesQuery.QUERY_EVENTS:
				// The base class binds the list before the unread rows are marked below.
				super.setCursor(loader, cursor);

				// Now, mark all new incoming IM as "read"
				ContentResolver cr = getActivity().getContentResolver();
				String selection = "number=? AND direction=1 AND new=1";
				String[] selectionArgs = new String[] { sipUri.number };

				// This query only checks whether any such rows exist. The update reuses the same
				// selection, so rows that arrive in between are marked too.
				Cursor c = cr.query(GroupChatContract.groupChatUri, GroupChatContract.baseProjection, selection, selectionArgs, null);
				if (c != null && c.moveToFirst())
				{
					new StringBuilder("markMessageAsRead count:").append(c.getCount());
					Logger.i();
					c.close();

					ContentValues cv = new ContentValues();
					cv.put("new", 0);
					cv.put("state", 1);
					// new=0 and state=1 mark the rows as read, and dirty=1 flags them as changed.
					cv.put("dirty", 1);
					cr.update(GroupChatContract.groupChatUri, cv, selection, selectionArgs);
				}
				else if (c != null)
				{
					c.close();
				}
				break;

			case MessagesQuery.QUERY_BEFORE_EVENTS:
				// Example: 10 events on 3 distinct dates up to the timestamp give position 10 + 3
				// - 1 = 12. stopLoading keeps later data changes from moving the list again.
				if (cursor.moveToFirst()) getListView().smoothScrollToPosition(cursor.getInt(0) + cursor.getInt(1) - 1);
				loader.stopLoading();
				break;

			case MessagesQuery.QUERY_AFTER_EVENTS:
				if (cursor.moveToFirst()) getListView().setSelection(cursor.getInt(0) + cursor.getInt(1) - 1);
				loader.stopLoading();
				break;

			case MessagesQuery.QUERY_SEARCH_NEXT:
				if (cursor.moveToFirst())
				{
					// The timestamp is kept so the next search continues from this hit, and
					// restarting QUERY_AFTER_EVENTS with it performs the jump.
					lastSearchTimestamp = cursor.getLong(0);

					Bundle bundle = new Bundle();
					bundle.putLong(EXTRA_JUMP_TO_POSITION_BY_TIMESTAMP, lastSearchTimestamp);
					getLoaderManager().restartLoader(MessagesQuery.QUERY_AFTER_EVENTS, bundle, this);
				}
				else
				{
					// There is no match in this direction, so lastSearchTimestamp keeps its old
					// value.
					Toast.makeText(getContext(), getText(R.string.messages_search_highlight_error), Toast.LENGTH_LONG).show();					
				}
				loader.stopLoading();
				break;

			case MessagesQuery.QUERY_SEARCH_PREVIOUS:
				// The last row is the closest hit before lastSearchTimestamp, because results are
				// sorted in ascending order.
				if (cursor.moveToLast())
				{
					lastSearchTimestamp = cursor.getLong(0);

					Bundle bundle = new Bundle();
					bundle.putLong(EXTRA_JUMP_TO_POSITION_BY_TIMESTAMP, lastSearchTimestamp);
					getLoaderManager().restartLoader(MessagesQuery.QUERY_AFTER_EVENTS, bundle, this);
				}
				else
				{
					Toast.makeText(getContext(), getText(R.string.messages_search_highlight_error), Toast.LENGTH_LONG).show();					
				}
				loader.stopLoading();
				break;
		}
	}

	/**
	 * Both onCreateLoader and setCursor use these loader ids, and each must stay unique within
	 * this fragment's LoaderManager.
	 */
	private static class MessagesQuery
	{
		static final int QUERY_SEARCH_NEXT = 3;
		static final int QUERY_SEARCH_PREVIOUS = 4;
		static final int QUERY_AFTER_EVENTS = 2;
		static final int QUERY_BEFORE_EVENTS = 1;
		static final int QUERY_EVENTS = 0;
	}

	@Override
	protected Contact getContact()
	{
		// This fragment has no single Contact, so callers in the base class receive null.
		return null;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// The group chat items are inflated before the base class adds its own.
		inflater.inflate(R.menu.gc_messages, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.action_messages_email:
			{
				// Shares this thread through an intent built for chat type 4.
				Intent intent = ChatShareHelper.createShareIntent(getContext(), sipUri, 4);
				startActivity(intent);
			}
				break;

			case R.id.action_messages_search:
			{
				// The picker is closed before search starts in an action mode driven by the base
				// class's multiChoiceCallback.
				dismissPicker();
				((AppCompatActivity) getActivity()).startSupportActionMode(multiChoiceCallback);
				break;
			}
		}
		// Both handled items still go on to the base handler, and its return value is the one
		// used.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * These are the bundle keys for loader arguments. The search text and search timestamp feed
	 * the two search queries, and the jump timestamp feeds the count queries.
	 */
	private static final String		EXTRA_SEARCH_TEXT = "EXTRA_SEARCH_TEXT";
	private static final String		EXTRA_SEARCH_TIMESTAMP = "EXTRA_SEARCH_TIMESTAMP";
	private static final String		EXTRA_JUMP_TO_POSITION_BY_TIMESTAMP = "EXTRA_JUMP_TO_POSITION_BY_TIMESTAMP";

	@Override
	protected void onAttachClicked()
	{
		// Attachments open only while the status is JOINED, and a null status fails equals, so a
		// missing thread blocks them too. refreshBottomBar then shows the input bar again if it
		// was hidden.
		final GroupChatMemberData.Status status = scrollToBottom();
		if (GroupChatMemberData.Status.JOINED.equals(status))
		{
			super.onAttachClicked();
			refreshBottomBar();
		}
	}
}
