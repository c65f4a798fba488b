package unique.packagename.events.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.commands.CommandHandler;
import unique.packagename.commands.HandlerRegistry;
import unique.packagename.events.EventsColumns;
import unique.packagename.events.ThreadsContract;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.thread.ThreadData;
import unique.packagename.events.factory.EventFactories;
import unique.packagename.events.factory.IEventFactory;
import unique.packagename.events.handlers.EventHandler;
import unique.packagename.events.handlers.EventHandlerRegistry;
import unique.packagename.http.HttpActionExecutor;
import unique.packagename.http.HttpActionResponse;

/**
 * Pushes locally flagged event and thread changes to the server, then pulls events and thread
 * archive states changed since the dates stored in the account's user data.
 */
public class EventsSyncAdapter extends AbstractThreadedSyncAdapter {
	private static final String TAG = EventsSyncAdapter.class.getSimpleName();

	public EventsSyncAdapter(final Context context) {
		// true asks the framework to auto-initialize sync for this adapter's authority.
		super(context, true);
	}

	@Override
	public void onPerformSync(final Account account, final Bundle bundle, final String s,
							  final ContentProviderClient contentProviderClient, final SyncResult syncResult) {

		// With a null account nothing runs, not even the started and finished broadcasts;
		// SyncHandler passes whatever account lookup returns.
		if (account != null) {
			Intent intent = new Intent("betlic.fortis.yungo.EVENTS_SYNC");
			intent.putExtra("betlic.fortis.yungo.EVENTS_SYNC", "betlic.fortis.yungo.EVENTS_SYNC_STARTED");
			getContext().sendBroadcast(intent);

			SyncChanges changes = new SyncChanges();

			// Flags are gathered before the download so the push reflects local state before
			// server data is merged in.
			loadEventFlags(changes);
			loadThreadFlags(changes);

			boolean empty = changes.inboxIds.isEmpty() && changes.sentIds.isEmpty() && changes.deletedIds.isEmpty() && changes.items.isEmpty();

			if (!empty) {
				EventFlagsRequest flagsRequest = new EventFlagsRequest(changes);
				HttpActionResponse response = HttpActionExecutor.execute(getContext(), flagsRequest);

				// Local flags are cleared only after the server accepted them; on any other status
				// they stay set and are sent again on the next sync.
				if (response.getStatus() == HttpActionResponse.Status.OK) {
					if (!changes.inboxIds.isEmpty()) {
						List<Long> ids = changes.inboxIds;
						// Inbox-flagged rows are deleted locally rather than unflagged. Ids are
						// longs, so joining them unquoted gives a valid list, e.g. "3,7,12".
						getContext().getContentResolver().delete(EventsColumns.eventsUri, "source_id in (" + TextUtils.join(",", ids) + ")", null);
					}

					// Sent and deleted ids are both only unflagged by setting sync to 0.
					List<Long> ids = new ArrayList<>(changes.sentIds);
					ids.addAll(changes.deletedIds);
					if (!ids.isEmpty()) {
						ContentValues values = new ContentValues();
						values.put("sync", 0);
						getContext().getContentResolver().update(EventsColumns.eventsUri, values, "source_id in (" + TextUtils.join(",", ids) + ")", null);
					}

					// Thread numbers are strings, so they are quoted before going into the IN
					// list.
					List<String> items = changes.getItemNames();
					if (!items.isEmpty()) {
						ContentValues values = new ContentValues();
						values.put("th_sync", 0);
						getContext().getContentResolver().update(ThreadsContract.threadsUri, values, "th_number in (" + joinQuoted(items) + ")", null);
					}
				}
			}

			// This returns the X-Threads-Last-Modified value. It can be non-empty even when the
			// paged download failed, so thread sync does not depend on event download success.
			String tagLastModifiedDate = downloadEvents(account, syncResult);
			if (!TextUtils.isEmpty(tagLastModifiedDate)) {
				AccountManager accountManager = AccountManager.get(getContext());

				String threadLastModified = accountManager.getUserData(account, "event_sync_thread_last_date");
				if (!tagLastModifiedDate.equals(threadLastModified)) {

					// The stored date, not the new one, is sent as If-Modified-Since. The new date
					// is stored only after an OK response, and an empty or unparseable body counts
					// as FAIL, so the date does not advance then.
					ThreadsSyncRequest request = new ThreadsSyncRequest(threadLastModified);
					HttpActionResponse response = HttpActionExecutor.execute(getContext(), request);

					if (response.getStatus() == HttpActionResponse.Status.OK) {
						@SuppressWarnings({"unchecked", "SuspiciousMethodCalls"})
						Map<String, ThreadData> map = (Map<String, ThreadData>) response.getData();

						if (map != null && !map.isEmpty()) {
							updateThreads(map);
						}

						accountManager.setUserData(account, "event_sync_thread_last_date", tagLastModifiedDate);
					}

				}
			}


			// downloadEvents counts a failed download as an I/O exception, so the finished flag is
			// written only after a complete download.
			if (!syncResult.hasError()) {
				AccountManager accountManager = AccountManager.get(getContext());
				accountManager.setUserData(account, "betlic.fortis.yungo.EVENTS_SYNC_FINISHED", "true");
			}

			intent = new Intent("betlic.fortis.yungo.EVENTS_SYNC");
			intent.putExtra("betlic.fortis.yungo.EVENTS_SYNC", "betlic.fortis.yungo.EVENTS_SYNC_FINISHED");
			getContext().sendBroadcast(intent);
		}
	}

	/**
	 * AND binds tighter than OR, so this selects (source_id>=0 AND sync>=1) OR deleted>=1. Columns
	 * are read by position in eventProjectionMap, so reordering that projection changes which
	 * flags are read. Rows with neither column 20 nor column 15 positive are skipped.
	 */
	private void loadEventFlags(SyncChanges changes) {
		Cursor cursor = getContext().getContentResolver().query(EventsColumns.eventsUri, EventsColumns.eventProjectionMap, "source_id >=0 AND sync>=1 OR deleted>=1", null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				long sourceId = cursor.getLong(1);
				if (cursor.getInt(20) > 0) {
					changes.inboxIds.add(sourceId);
				} else if (cursor.getInt(15) > 0) {
					if (cursor.getInt(19) > 0) {
						changes.sentIds.add(sourceId);
					} else {
						changes.deletedIds.add(sourceId);
					}
				}
			}
			cursor.close();
		}
	}

	private void loadThreadFlags(SyncChanges changes) {
		Cursor threadCursor = getContext().getContentResolver().query(ThreadsContract.threadsUri, ThreadsContract.threadProjectionMap, "th_sync>=1", null, null);
		if (threadCursor != null) {
			while (threadCursor.moveToNext()) {
				// EventFlagsRequest sends revision 1 under "a" and revision 2 under "ua".
				int revision = threadCursor.getInt(4) > 0 ? 1 : 2;
				changes.items.add(new SyncItem(threadCursor.getInt(2), revision, threadCursor.getString(1)));
			}
			threadCursor.close();
		}
	}

	/**
	 * The first request asks for range 0 to 500 and reads the total count from the response
	 * values. A count of -1 (missing or unparseable) returns at once, with no stored date, no
	 * commands and no error recorded. Below 500, the first page's data is used. Otherwise that
	 * data is not used, and pages are fetched backwards in windows of 500: a count of 1200 fetches
	 * 700-1200, 200-700, then 0-200.
	 */
	private String downloadEvents(Account account, SyncResult syncResult) {

		AccountManager accountManager = AccountManager.get(getContext());

		String lastModifiedDate = accountManager.getUserData(account, "event_sync_last_date");

		boolean success;

		String tagsLastModifiedDate = null;

		EventListAction action = new EventListAction();

		final int maxLimit = 500;

		action.setRange(0, maxLimit);
		if (!TextUtils.isEmpty(lastModifiedDate)) {
			action.ifModifiedSince = lastModifiedDate;
		}

		HttpActionResponse response = HttpActionExecutor.execute(getContext(), action);

		List<EventData> commands = new ArrayList<>();
		if (success = response.getStatus() == HttpActionResponse.Status.OK) {
			Map<String, String> responseHeaders = response.getHeaders();
			if (responseHeaders != null) {
				lastModifiedDate = responseHeaders.get("Last-Modified");
				tagsLastModifiedDate = responseHeaders.get("X-Threads-Last-Modified");
			}
			String[] ranges = response.getValues();
			int range = parseRangeCount(ranges);

			if (range == -1) {
				return tagsLastModifiedDate;
			} else if (range < maxLimit) {
				EventIndex index = (EventIndex) response.getData();
				commands.addAll(extractReadyEvents(index));
				applyDownloadedEvents(index);

			} else {
				int to = range;

				int errorsCount = 0;

				int maxFails = 3;

				// a failed range is retried until it fails maxFails times in a row
				while (to > 0 && errorsCount < maxFails) {
					int from = Math.max(0, to - maxLimit);
					action.setRange(from, to);
					HttpActionResponse nextResponse = HttpActionExecutor.execute(getContext(), action);

					if (nextResponse.getStatus() == HttpActionResponse.Status.OK) {
						errorsCount = 0;
						EventIndex index = (EventIndex) nextResponse.getData();
						commands.addAll(extractReadyEvents(index));
						applyDownloadedEvents(index);
						to = from;
					} else {
						errorsCount++;
					}
				}
				// After three consecutive failures the loop ends with pages still missing, so the
				// stored Last-Modified date is kept and the next sync starts from the old date.
				success = errorsCount == 0;
			}
		}

		// The date advances and commands are dispatched only when every page arrived. Batch
		// failures are only logged.
		if (success) {
			if (!TextUtils.isEmpty(lastModifiedDate)) {
				accountManager.setUserData(account, "event_sync_last_date", lastModifiedDate);
			}

			processCommands(commands);

			ArrayList<ContentProviderOperation> operations = new ArrayList<>();
			ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(EventsColumns.eventsUri);
			builder.withSelection("source_id is -1 AND type = 1", null);

			operations.add(builder.build());
			try {
				getContext().getContentResolver().applyBatch("betlic.fortis.yungo.db.provider", operations);
			} catch (RemoteException e) {
				Log.e(TAG, "Cannot apply batch changes for ", e);
			} catch (OperationApplicationException e) {
				Log.e(TAG, "Cannot apply batch changes for ", e);
			}

		} else {
			// This makes syncResult.hasError() true.
			syncResult.stats.numIoExceptions++;
		}

		return tagsLastModifiedDate;
	}

	/**
	 * Entries with an unset type are removed from both maps of the index and returned in ascending
	 * sourceId order, so they never reach applyDownloadedEvents. Iterating a copy allows the
	 * removal.
	 */
	@SuppressWarnings("unchecked")
	private static List<EventData> extractReadyEvents(final EventIndex index) {
		List<EventData> ret = new ArrayList<EventData>();
		Map<Integer, EventData> temp = new TreeMap<Integer, EventData>(index.byId);
		for (EventData entry : temp.values()) {

			if (entry.isTypeUnset()) {
				ret.add(entry);
				index.byId.remove(Integer.valueOf(entry.sourceId));
				index.byKey.remove(entry.confId);
			}
		}
		return ret;
	}

	/**
	 * Returns -1 for a null, empty or non-numeric first value; {"1200"} gives 1200.
	 */
	private static int parseRangeCount(String[] headers) {
		int ret = -1;
		try {
			if (headers != null && headers.length > 0) {
				ret = Integer.parseInt(headers[0]);
			}
		} catch (NumberFormatException e) {
			Log.w(TAG, "Cannot parse range count", e);
		}
		return ret;
	}

	/**
	 * Works on a copy of byId, so the index itself is not changed. Each downloaded entry is merged
	 * into existing rows with the same source_id. Failing that, it is merged into rows its factory
	 * finds. Failing both, it is inserted as new unless deleted.
	 */
	@SuppressWarnings("unchecked")
	private void applyDownloadedEvents(final EventIndex index) {
		Map<Integer, EventData> len1Items = new TreeMap<Integer, EventData>(index.byId);
		if (!len1Items.isEmpty()) {
			// Handlers see the whole index before any local matching.
			for (EventHandler handler : EventHandlerRegistry.getHandlers()) {
				handler.processEntries(getContext(), index);
			}

			// first search corresponding existing events
			Set<Integer> keySet = len1Items.keySet();
			Cursor cursor = getContext().getContentResolver().query(EventsColumns.eventsUri, EventsColumns.eventProjectionMap, "source_id IN (" + TextUtils.join(",", keySet) + ")", null, null);

			List<EventData> events = new ArrayList<EventData>();

			if (cursor != null) {
				while (cursor.moveToNext()) {
					// Rows with no factory are skipped, so their downloaded entry stays unmatched
					// and goes to the fallback lookup.
					IEventFactory factory = EventFactories.getFactory(cursor.getInt(6), cursor.getInt(7));
					if (factory != null) {
						EventData event = factory.newEventFromCursor(cursor);
						EventData eventData = len1Items.get(event.sourceId);
						if (eventData != null) {
							event.mergeFrom(eventData);
							events.add(event);
							len1Items.remove(Integer.valueOf(event.sourceId));
						} else {
							Log.e(TAG, "Cannot handle this event!! Fix me event for sourceId:" + event.sourceId + " event:" + event);
						}
					}
				}
				cursor.close();
			}

			// try to find corresponding event without sourceId
			for (Iterator<EventData> itr = len1Items.values().iterator(); itr.hasNext(); ) {
				EventData entry = itr.next();
				IEventFactory factory = EventFactories.getFactory(entry.getType(), entry.subType);
				if (factory != null) {
					List<EventData> candidates = factory.loadEvents(getContext().getContentResolver(), entry);
					if (candidates != null && !candidates.isEmpty()) {
						if (candidates.size() > 1) {
							Log.e(TAG, "found " + candidates.size() + " events matched to " + entry + ". Please report this and fixme me!!");
						}
						for (EventData event : candidates) {
							event.mergeFrom(entry);
							events.add(event);
						}
						itr.remove();
					}
				}
			}

			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			for (EventData data : events) {
				operations.add(data.buildOperation());
			}

			// Keyed by number and type, e.g. "123:2", so only the last thread per number and type
			// is kept.
			Map<String, ThreadData> threads = new HashMap<String, ThreadData>();

			for (EventData data : len1Items.values()) {
				// Deleted entries with no local match are not written at all.
				if (!data.isDeleted()) {

					ThreadData thread = data.thread;
					if (thread != null) {
						threads.put(data.number + ":" + data.getType(), thread);
					}

					operations.add(data.buildOperation());
				}
			}

			// Events are written before threads are looked up; a failed batch is only logged, and
			// the thread step still runs.
			try {
				getContext().getContentResolver().applyBatch("betlic.fortis.yungo.db.provider", operations);
			} catch (RemoteException e) {
				Log.e(TAG, "Cannot apply batch changes for ", e);
			} catch (OperationApplicationException e) {
				Log.e(TAG, "Cannot apply batch changes for ", e);
			}

			operations.clear();

			for (ThreadData thread : threads.values()) {
				String number = thread.number;
				int type = thread.type;

				ThreadData old = null;
				Cursor threadCursor = getContext().getContentResolver().query(ThreadsContract.threadsUri, ThreadsContract.threadProjectionMap, "th_number=? AND th_type=?",
						new String[]{number, Integer.toString(type)}, null);
				if (threadCursor != null) {
					if (threadCursor.moveToFirst()) {
						old = new ThreadData(threadCursor);
					}
					threadCursor.close();
				}

				// A thread is inserted when no row has its number and type. An existing row is
				// updated, keeping its row id, only if it differs and the operation is
				// INSERT_OR_UPDATE; otherwise it is left untouched.
				if (old == null) {
					operations.add(thread.buildInsertOperation());
				} else if (!old.equals(thread) && ThreadData.Operation.INSERT_OR_UPDATE.equals(thread.operation)) {
					thread.rowId = old.rowId;
					operations.add(thread.buildUpdateOperation());
				}
			}

			try {
				getContext().getContentResolver().applyBatch("betlic.fortis.yungo.db.provider", operations);
			} catch (RemoteException e) {
				Log.e(TAG, "Cannot apply batch changes for ", e);
			} catch (OperationApplicationException e) {
				Log.e(TAG, "Cannot apply batch changes for ", e);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void updateThreads(Map<String, ThreadData> modifiedThreads) {
		Cursor threadCursor = getContext().getContentResolver().query(ThreadsContract.threadsUri, ThreadsContract.threadProjectionMap, "th_number in (" + joinQuoted(modifiedThreads.keySet()) + ")", null, null);
		if (threadCursor != null) {
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			Comparator<ThreadData> comparator = new ThreadDataComparator();

			while (threadCursor.moveToNext()) {
				ThreadData old = new ThreadData(threadCursor);
				ThreadData modified = modifiedThreads.get(old.number);
				if (modified != null) {
					if (modified.type == old.type) {
						if (comparator.compare(old, modified) != 0) {
							old.archived = modified.archived;
							operations.add(old.buildSaveOperation());
						}
					}
				}
			}
			threadCursor.close();

			if (!operations.isEmpty()) {
				try {
					getContext().getContentResolver().applyBatch("betlic.fortis.yungo.db.provider", operations);
				} catch (RemoteException e) {
					Log.e(TAG, "Cannot apply batch changes for ", e);
				} catch (OperationApplicationException e) {
					Log.e(TAG, "Cannot apply batch changes for ", e);
				}
			}
		}
	}

	// quotes each value as an SQL string literal for an IN clause
	private static String joinQuoted(Collection<String> values) {
		List<String> quoted = new ArrayList<String>();
		for (String value : values) {
			quoted.add(DatabaseUtils.sqlEscapeString(String.valueOf(value)));
		}
		return TextUtils.join(",", quoted);
	}

	/**
	 * Commands containing "phones" are dispatched at once in list order. Block and unblock
	 * commands are parsed as JSON after the first colon, keeping the last command per number. They
	 * are dispatched afterwards in number order. When both keys are present, "unblocked" wins.
	 */
	private void processCommands(List<EventData> events) {
		Map<String, EventData> result = new TreeMap<String, EventData>();
		for (EventData data : events) {
			String command = data.getExtra("data1");
			if (command.contains("phones")) {
				dispatchEventCommand(data);
			} else if (command.contains("blocked") || command.contains("unblocked")) {

				String number = null;
				try {
					JSONObject object = new JSONObject(command.substring(command.indexOf(":") + 1));
					if (object.has("blocked")) {
						number = object.getString("blocked");
					}
					if (object.has("unblocked")) {
						number = object.getString("unblocked");
					}

					result.put(number, data);
				} catch (JSONException e) {
					Log.e(TAG, "Error during processing command", e);
				}
			}
		}

		for (EventData data : result.values()) {
			dispatchEventCommand(data);
		}
	}

	/**
	 * All commands go to the handler registered under -1; with none registered they are dropped.
	 */
	private void dispatchEventCommand(EventData data) {
		CommandHandler handler = HandlerRegistry.getHandler(Integer.valueOf(-1));
		if (handler != null) {
			handler.handle(getContext(), data.getExtra("data1"));
		}
	}
}
