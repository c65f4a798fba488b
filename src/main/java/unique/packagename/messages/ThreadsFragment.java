/*
 * Lists message and group chat threads, one row per thread, from the threads content URI through a
 * cursor loader. onCreateView reads the arguments, builds the adapter and starts the loader whose
 * id is the filter ordinal; onCreateLoader turns that id, the archived flag and any search label
 * into a selection; onLoadFinished swaps in the cursor. Row clicks depend on the pick mode: open
 * the thread, toggle a selection kept by row id, or hand one thread to the activity. In normal
 * mode a modal multi-select action bar offers archive, mute, mark as read, share by email and
 * delete.
 */
package unique.packagename.messages;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import com.jalvatra.contacts.Contact;
import com.jalvatra.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unique.packagename.BadgeFragment;
import unique.packagename.contacts.model.ContactsFilter;
import unique.packagename.events.EventsColumns;
import unique.packagename.events.EventsContract;
import unique.packagename.events.GroupChatContract;
import unique.packagename.events.MessagesContract;
import unique.packagename.events.adapter.EventAdapter;
import unique.packagename.events.data.EventData;
import unique.packagename.events.entry.EntryHolder;
import unique.packagename.features.policies.Policy;
import unique.packagename.features.policies.Policy.FetchValues;
import unique.packagename.features.policies.PolicyDao;
import unique.packagename.messages.forward.SelectionListener;
import unique.packagename.messages.groupchat.GroupChatCreateActivity;
import unique.packagename.messages.model.MsgThreadsFilter;
import unique.packagename.messages.model.MsgThreadsPickMode;
import unique.packagename.notification.NotificationService;
import unique.packagename.util.DateFormatUtil;
import unique.packagename.widget.MuteDialogFragment;
import unique.packagename.widget.MuteOptionListener;

public final class ThreadsFragment extends BadgeFragment implements LoaderCallbacks<Cursor> {
	/**
	 * Static, so every instance shares it: true between the latest onResume and onPause of any
	 * instance.
	 */
	private static boolean isResumed;

	/**
	 * The shared column array is copied so that replacing "new" with the aggregate sum(new) does
	 * not alter EventsColumns for other callers. max(timestamp) makes SQLite take the thread's
	 * other columns from its newest event, so the row shows the last message.
	 */
	private final static String[] projection = Arrays.copyOf( EventsColumns.eventsWithThreadsProjection, EventsColumns.eventsWithThreadsProjection.length );
	static {
		// Only exact column names are replaced, so any other column keeps its name.
		for( int i = 0 ; i < projection.length ; i++ )
			if( "new".equals( projection[ i ] ) )
				projection[ i ] = "sum(new)";
			else if( "timestamp".equals( projection[ i ] ) )
				projection[ i ] = "max(timestamp)";
	}

	/**
	 * Set from the arguments; it picks archived or unarchived threads in the query and the archive
	 * or unarchive action.
	 */
	boolean archived = false;
	private MsgThreadsPickMode pickMode = MsgThreadsPickMode.NORMAL;
	private MsgThreadsFilter filter = MsgThreadsFilter.ALL;
	EventAdapter adapter;

	private TextView emptyView;
	/**
	 * Registered in onResume and unregistered in onPause, so it only receives broadcasts while the
	 * fragment is resumed.
	 */
	private BroadcastReceiver receiver = new MessageThreadsNotificationReceiver( this );
	private ThreadsObserver observer;
	private StyleConfig searchFilter;

	/**
	 * Used in MULTIPLE mode, keyed by the row id so selections survive reloads that move rows.
	 */
	public Map<Long, EventData> selectedEvents = new HashMap<Long, EventData>();

	/**
	 * Modes are stored as enum ordinals and read back by indexing values(), so reordering enum
	 * constants changes what saved arguments mean.
	 */
	public static ThreadsFragment newInstance( final MsgThreadsFilter filter, final MsgThreadsPickMode pickMode, final boolean isArchived ) {

		final ThreadsFragment fragment = new ThreadsFragment();
		final Bundle b = new Bundle();

		b.putBoolean( "is_archived", isArchived );
		b.putInt( "pick_mode", pickMode.ordinal() );
		b.putInt( "filter_mode", filter.ordinal() );

		fragment.setArguments( b );
		return fragment;
	}

	public static ThreadsFragment newInstance( final MsgThreadsFilter filter ) {
		return newInstance( filter, MsgThreadsPickMode.NORMAL, false );
	}

	public static ThreadsFragment newArchivedInstance() {
		return newInstance( MsgThreadsFilter.ALL, MsgThreadsPickMode.NORMAL, true );
	}

	// 0: new group chat, 1: message to a buddy, otherwise: message to any contact
	private void startCreateActivity( final int mode ) {
		final Intent intent;
		switch( mode ) {
		case 0:
			intent = new Intent( getContext(), GroupChatCreateActivity.class );
			break;
		case 1:
			intent = MessageCreateActivity.createIntent( getContext(), ContactsFilter.BUDDY, true );
			break;
		default:
			intent = MessageCreateActivity.createIntent( getContext(), ContactsFilter.ALL, false );
			break;
		}
		startActivity( intent );
	}

	@Override
	public void onViewCreated( final View view, final Bundle savedInstanceState ) {
		// Tapping the empty view starts a new message: the buddy picker for the free messages
		// filter, any contact otherwise.
		emptyView = (TextView)view.findViewById( android.R.id.empty );
		emptyView.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( final View view ) {
				final MsgThreadsFilter threadsFilter = MsgThreadsFilter.get( getArguments().getInt( "filter_mode" ) );

				switch( threadsFilter ) {
				case MESSAGES_FREE:
					startCreateActivity( 1 );
					break;

				default:
					startCreateActivity( 2 );
				}
			}
		} );
		getListView().setEmptyView( emptyView );

		getListView().setSelector( R.drawable.messages_row_bg_selector );
		// NORMAL gets a modal multi-select action bar, MULTIPLE gets plain checkable rows without
		// one, and SINGLE gets neither.
		if( pickMode == MsgThreadsPickMode.NORMAL ) {
			getListView().setChoiceMode( ListView.CHOICE_MODE_MULTIPLE_MODAL );
			getListView().setMultiChoiceModeListener( new AbsListView.MultiChoiceModeListener() {
				@Override
				public boolean onPrepareActionMode( final ActionMode mode, final Menu menu ) {
					boolean isChecked = false;
					// The menu is rebuilt from scratch each time, because
					// onItemCheckedStateChanged invalidates the mode on every check change.
					menu.clear();
					final List<EventData> eventDataList = new ArrayList<EventData>();
					final SparseBooleanArray checked = getListView().getCheckedItemPositions().clone();
					for( int i = 0 ; i < checked.size() ; i++ ) {
						// The array also holds positions that were unchecked, with a false value,
						// so only true entries count as selected.
						if( checked.valueAt( i ) ) {
							final Cursor cursor = (Cursor)getListAdapter().getItem( checked.keyAt( i ) );
							eventDataList.add( new EventData( cursor ) );
						}
					}
					// With nothing checked the menu stays empty and false is returned.
					if( eventDataList.size() > 0 ) {
						isChecked = true;
						mode.setTitle( String.valueOf( eventDataList.size() ) );

						MenuItem menuItem;
						MenuItem archive_unarchive;

						// Item ids are 1 unmute, 2 mute, 3 mark read, 4 delete, 5 archive, 6
						// unarchive and 7 share by email; onActionItemClicked switches on them.
						if( archived ) {
							menu.add( 0, 6, 0, R.string.unarchive_chat );
							archive_unarchive = menu.findItem( 6 ).setIcon( R.drawable.ic_remove );
						}
						else {
							menu.add( 0, 5, 0, R.string.archive_chat );
							archive_unarchive = menu.findItem( 5 ).setIcon( R.drawable.ic_save );
						}
						archive_unarchive.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );

						final Policy policy = getPolicy( eventDataList.get( 0 ) );
						// keeps only the bits shared by every selected thread
						int flags = 7;
						// Each thread contributes 1 if muted or 2 if not, plus 4 if new. A muted
						// new thread (5) and an unmuted one (2) give 7&5&2 = 0, so no mute item
						// appears; two muted threads give 7&5&1 = 1.
						for( final EventData eventData1 : eventDataList ) {
							final int flag = ( ( getPolicy( eventData1 ).isMuted() ) ? 1 : 2 )
									+ ( ( eventData1.isNew() ) ? 4 : 0 );
							flags &= flag;
						}

						// A surviving bit 1 or 2 means every selected thread has the same mute
						// state, so the first thread's policy can choose between mute and unmute.
						if( hasCommonFlag( flags ) ) {
							if( policy.isMuted() ) {
								menu.add( 0, 1, 0, R.string.contact_info_custom_unmute );
								menuItem = menu.findItem( 1 ).setIcon( R.drawable.ic_mute_off );
								menuItem.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
							}
							else {
								menu.add( 0, 2, 0, R.string.contact_info_custom_mute );
								menuItem = menu.findItem( 2 ).setIcon( R.drawable.ic_mute );
								menuItem.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
							}
						}

						// Shown when the mute state is shared and the first selected thread has an
						// isNew count above zero.
						if( hasCommonFlag( flags ) && eventDataList.get( 0 ).isNew > 0 ) {
							menu.add( 0, 3, 0, R.string.mark_as_read );
						}

						menu.add( 0, 7, 0, R.string.send_chat_by_emai );
						menu.findItem( 7 ).setShowAsAction( MenuItem.SHOW_AS_ACTION_NEVER );

						menu.add( 0, 4, 0, R.string.delete_chat );
						menu.findItem( 4 ).setIcon( R.drawable.ic_delete ).setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
					}
					// True tells the framework the menu was updated.
					return isChecked;
				}

				@Override
				public boolean onCreateActionMode( final ActionMode mode, final Menu menu ) {
					return true;
				}

				@Override
				public boolean onActionItemClicked( final ActionMode mode, final MenuItem item ) {

					// The selection is read again at click time from the checked positions rather
					// than reused from onPrepareActionMode.
					final List<EventData> eventDataList = new ArrayList<EventData>();
					final SparseBooleanArray checked = getListView().getCheckedItemPositions().clone();
					for( int i = 0 ; i < checked.size() ; i++ ) {
						if( checked.valueAt( i ) ) {
							final Cursor cursor = (Cursor)getListAdapter().getItem( checked.keyAt( i ) );
							final EventData eventData = new EventData( cursor );
							eventDataList.add( eventData );
						}
					}

					switch( item.getItemId() ) {
					case 2: {
						final MuteDialogFragment muteDialogFragment = new MuteDialogFragment();
						final List<EventData> finalEventDataList = eventDataList;
						// The dialog answers later, so the list is captured here; the action mode
						// is finished right after the dialog is shown, but the captured list stays
						// usable.
						muteDialogFragment.listener = new MuteOptionListener() {
							@Override
							public void onOptionSelected( final int option ) {
								final Date now = Calendar.getInstance().getTime();
								switch( option ) {
								case Dialog.BUTTON_NEUTRAL:
									break;
								case Dialog.BUTTON_NEGATIVE:
									break;
								case Dialog.BUTTON_POSITIVE:
									Date time = now;
									// Indexes 0 to 2 choose one of three mute periods from now;
									// any other index leaves the mute date at now.
									switch( muteDialogFragment.selectedIndex ) {
									case 0:
										time = DateFormatUtil.plusFirstMutePeriod( now );
										break;
									case 1:
										time = DateFormatUtil.plusSecondMutePeriod( now );
										break;
									case 2:
										time = DateFormatUtil.plusThirdMutePeriod( now );
										break;

									default:
										break;
									}
									// Policies are written only on the positive button; neutral
									// and negative change nothing.
									for( final EventData e : finalEventDataList ) {
										final Policy policy = getPolicy( e );
										policy.muteDatePeriod = muteDialogFragment.selectedIndex;
										policy.muteDate = time;
										policy.showNotifications = muteDialogFragment.checked;
										policy.save();
									}
									break;
								}

							}
						};
						muteDialogFragment.show( getChildFragmentManager(), "MUTE_DIALOG_TAG" );
						break;
					}
					case 3: {
						// mark as read
						String[] numbers = new String[eventDataList.size()];
						for( int i = 0; i < eventDataList.size(); i++)
						{
							EventData eventData = eventDataList.get( i );
							numbers[i] = eventData.number;
						}

						ContentValues values = new ContentValues();
						values.put( "new", 0 );
						values.put( "state", 1 );
						values.put( "dirty", 1 );
						Character[] placeholders = new Character[numbers.length];
						Arrays.fill( placeholders, '?' );
						// Only incoming rows still marked new are touched; they get new 0, state 1
						// and dirty 1.
						String where = "number in (" + TextUtils.join( ",", placeholders ) + ") AND direction=" + 1 + " AND new=1";
						getActivity().getContentResolver().update( EventsColumns.eventsUri, values, where, numbers );
						break;
					}
					default: {
						// Each remaining action runs once per selected thread; share by email
						// starts one activity per thread.
						for( final EventData eventData : eventDataList ) {

							switch( item.getItemId() ) {
							case 7:
								final Intent shareIntent = ChatShareHelper.createShareIntent( getActivity(), eventData.toSipFormattedUri(),
										eventData.getType() );
								startActivity( shareIntent );
								break;

							case 5:
								setThreadArchived( eventData, true );
								break;

							case 6:
								setThreadArchived( eventData, false );
								break;

							case 1: {
								final Policy policy = getPolicy( eventData );
								policy.resetMute();
								policy.save();
								break;
							}

							// The delete only flags rows as deleted and to sync, in the messages
							// table for type 3 or the group chat table for type 4, matching on the
							// thread's number; other types are left untouched.
							case 4: {
								final ContentValues values = new ContentValues();
								values.put( "deleted", 1 );
								values.put( "sync", 1 );
								if( eventData.getType() == 3 ) {
									getActivity().getContentResolver().update( MessagesContract.messagesUri, values, "number=?", new String[] {
										eventData.number
									} );
								}
								else if( eventData.getType() == 4 ) {
									getActivity().getContentResolver().update( GroupChatContract.groupChatUri, values, "number=?", new String[] {
										eventData.number
									} );
								}
								break;
							}
							}
						}
					}

					}

					// Every action, including opening the mute dialog, ends the action mode.
					mode.finish();
					return true;
				}

				@Override
				public void onDestroyActionMode( final ActionMode mode ) {
				}

				@Override
				public void onItemCheckedStateChanged( final ActionMode mode, final int position, final long id, final boolean checked ) {
					// Forces onPrepareActionMode to recount the title and rebuild the menu for the
					// new selection.
					mode.invalidate();
				}
			} );
		}
		else if( pickMode == MsgThreadsPickMode.MULTIPLE ) {
			getListView().setChoiceMode( ListView.CHOICE_MODE_MULTIPLE );
		}
		if( pickMode == MsgThreadsPickMode.NORMAL ) {
			registerForContextMenu( getListView() );
		}
		// Called after the list's empty view, selector and choice mode are set up.
		super.onViewCreated( view, savedInstanceState );
	}

	@Override
	public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState ) {
		final View view = inflater.inflate( R.layout.messages_threads, container, false );

		// The same object is given to the adapter and read by onCreateLoader; a non-empty label
		// switches the query to a text search.
		searchFilter = new StyleConfig( R.style.searchTextHiglight, null );
		adapter = new EventAdapter( getActivity(), new ThreadEntryTypeProvider(), searchFilter );

		setListAdapter( adapter );
		// Arguments are read before initLoader, because onCreateLoader reads archived and the
		// loader id is the filter ordinal.
		if( getArguments() != null ) {
			archived = getArguments().getBoolean( "is_archived", false );
			pickMode = MsgThreadsPickMode.values()[getArguments().getInt( "pick_mode", MsgThreadsPickMode.NORMAL.ordinal() )];
			filter = MsgThreadsFilter.values()[getArguments().getInt( "filter_mode", MsgThreadsFilter.ALL.ordinal() )];
		}
		// onCreateLoader maps this id back to the filter through values()[id].
		getLoaderManager().initLoader( filter.ordinal(), null, this );

		observer = new ThreadsObserver( this, new Handler() );
		// A change to contacts only redraws rows through the observer and does not requery; the
		// observer is unregistered in onDestroyView.
		getActivity().getContentResolver().registerContentObserver( ContactsContract.Contacts.CONTENT_URI, true, observer );

		return view;
	}

	/**
	 * True when bit 1 or bit 2 survived the AND: 5 gives true, 4 gives false.
	 */
	static boolean hasCommonFlag( final int flags ) {
		return ( flags & 3 ) != 0;
	}

	/**
	 * Group chats (type 4) are fetched with kind 1 and everything else with kind 0, keyed by the
	 * number; every call builds a new dao and fetches again.
	 */
	private static Policy getPolicy( final EventData eventData ) {
		FetchValues fetchValues;
		if( eventData.getType() == 4 ) {
			fetchValues = new FetchValues( eventData.number, 1 );
		}
		else {
			fetchValues = new FetchValues( eventData.number, 0 );
		}
		return new PolicyDao().fetchPolicy( fetchValues );
	}

	@Override
	public void onResume() {
		super.onResume();

		// Paired with the unregister in onPause; NotificationService is fired again on every
		// resume.
		getActivity().registerReceiver( receiver, new IntentFilter( "betlic.fortis.yungo.notification.message" ) );
		NotificationService.fire( getActivity() );
		isResumed = true;
	}

	@Override
	public void onPause() {
		super.onPause();

		getActivity().unregisterReceiver( receiver );
		isResumed = false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().getContentResolver().unregisterContentObserver( observer );
	}

	@Override
	public void onDestroy() {
		Logger.flush();
		// The adapter is created in onCreateView, so its binders are released only once the
		// fragment itself is destroyed.
		adapter.releaseBinders();
		super.onDestroy();
	}

	@Override
	public void onListItemClick( final ListView l, final View v, final int position, final long id ) {
		switch( pickMode ) {
		case MULTIPLE:
			// A second click on the same row id removes it, so each click toggles the selection.
			if( selectedEvents.containsKey( id ) )
				selectedEvents.remove( id );
			else {
				final Cursor event = (Cursor)getListAdapter().getItem( position );
				selectedEvents.put( id, new EventData( event ) );
			}

			if( getActivity() instanceof SelectionListener ) {
				( (SelectionListener)getActivity() ).onSelectionChanged();
			}
			break;

		case NORMAL: {
			// The tag is the row's holder set by the adapter, which already carries the thread's
			// data and contact.
			final EntryHolder entryHolder = (EntryHolder)v.getTag();
			final EventData eventData = entryHolder.eventData;
			final Contact contactInfoStub = entryHolder.contact;

			switch( eventData.getType() ) {
			case 4: {
				// A new group chat notification that has no conference id only clears its dirty
				// state and opens nothing.
				if( eventData.subType == EventsContract.GroupChatNotification.SubType.NEW_GROUP.getSubtype() && TextUtils.isEmpty( eventData.confId ) ) {
					eventData.resetDirty( getActivity() );
				}
				else {
					startActivity( GroupChatActivity.createIntent( getActivity(), eventData.number ) );
				}
				break;
			}
			case 3: {
				// The filter mode is passed on to the conversation screen.
				final Intent intent = MessagesFragmentActivity.createIntent( getActivity(), eventData.toSipFormattedUri(), contactInfoStub, getArguments()
																		 .getInt( "filter_mode" ) );

				startActivity( intent );
				break;
			}
			default:
				break;
			}
			break;
		}
		case SINGLE:
			if( getActivity() instanceof EventSelectionListener ) {
				final Cursor event = (Cursor)getListAdapter().getItem( position );
				( (EventSelectionListener)getActivity() ).onEventSelected( new EventData( event ) );
			}
			break;
		}
	}

	void setThreadArchived( EventData eventData, boolean archive ) {
		// Only the in-memory thread is changed here; markSynced is what is given the context to
		// write it.
		eventData.thread.archived = archive;
		eventData.thread.sync = true;
		eventData.markSynced( getContext() );
	}

	@Override
	public Loader<Cursor> onCreateLoader( final int id, final Bundle args ) {
		CursorLoader cursorLoader = null;

		// TextUtils.isEmpty treats a null label like an empty one, so both use the filter query.
		if( TextUtils.isEmpty( searchFilter.label ) ) {

			// "is not 1" also matches a NULL th_archive, so threads never archived count as
			// unarchived.
			final String queryMacro = "th_archive" + ( archived ? " = 1" : " is not 1" );

			final MsgThreadsFilter filter = MsgThreadsFilter.values()[id];

			String selection;
			switch( filter ) {
			case GROUP_CHAT:
				selection = "type = 4 AND " + queryMacro;
				break;
			case MESSAGES_ALL:
				selection = "type = 3 AND " + queryMacro;
				break;
			case MESSAGES_FREE:
				selection = "type = 3 AND " + queryMacro + " AND pay = 0";
				break;
			case MESSAGES_PAY:
				selection = "type = 3 AND " + queryMacro + " AND pay = 1";
				break;
			case FREE:
			// FREE and RECENT use the same selection.
			case RECENT: {
				selection = "type in (3,4) AND " + queryMacro + " AND pay = 0";
				break;
			}
			case PAY: {
				selection = "type in (3,4) AND " + queryMacro + " AND pay = 1";
				break;
			}
			default:
				selection = "type in (3,4) AND " + queryMacro;
			}

			// Sorted newest first by timestamp; the projection's max(timestamp) makes each row
			// show the thread's last event.
			cursorLoader = new CursorLoader( getActivity(), MessagesContract.threadsUri, projection, selection, null, "timestamp DESC" );
		}
		else {
			// Search ignores the filter and covers both types: a label of bob becomes %bob% and is
			// bound twice, matching data1 or th_name anywhere, with any % or _ in the label acting
			// as a wildcard.
			final String selection = "%" + searchFilter.label + "%";
			final String queryMacro = "th_archive" + ( archived ? " = 1" : " is not 1" );

			final String message_query = "type in (3,4) AND " + queryMacro + " AND (data1 like ? OR th_name like ?)";
			cursorLoader = new CursorLoader( getActivity(), MessagesContract.threadsUri, projection, message_query, new String[] {
				selection, selection
			}, "timestamp DESC" );
		}
		return cursorLoader;
	}

	@Override
	public void onLoadFinished( final Loader<Cursor> loader, final Cursor data ) {
		adapter.changeCursor( data );

		// Rows may move after a reload, so checks are restored by matching row ids against
		// selectedEvents.
		if( pickMode == MsgThreadsPickMode.MULTIPLE ) {
			if( !selectedEvents.isEmpty() ) {
				for( int i = 0; i < adapter.getCount(); i++ ) {
					if( selectedEvents.containsKey( adapter.getItemId( i ) ) ) {
						getListView().setItemChecked( i, true );
					}
				}
			}
		}
	}

	@Override
	public void onLoaderReset( final Loader<Cursor> loader ) {
		// Drops the adapter's hold on the old cursor when the loader is reset.
		adapter.changeCursor( null );
	}

}
