/*
 * Defines the base content URIs and column projections that the event contracts share; other
 * contracts extend this interface and add their own path segment to eventsUri. Each projection is
 * an array of column expressions. The grouped and thread projections repeat the 34 event columns
 * first, in the same positions, and then append thread columns, so column indexes 0 to 33 mean the
 * same field in all three.
 */
package unique.packagename.events;

import android.net.Uri;
import android.provider.BaseColumns;

public interface EventsColumns extends BaseColumns {

	/**
	 * Most per-type URIs in this package add one segment to eventsUri, which itself hangs off the
	 * provider root.
	 */
	public final Uri eventsUri = android.net.Uri.withAppendedPath(
			EventsContract.contentUri, "events");

	/**
	 * Unlike the group-by URIs below, this one sits directly under the provider root, not under
	 * eventsUri.
	 */
	public final Uri eventsThreadUri = android.net.Uri.withAppendedPath(
			EventsContract.contentUri, "events_thread");

	public final Uri eventsGroupByDateUri = android.net.Uri.withAppendedPath(
			eventsUri, "events_group_by_date");

	public final Uri eventsGroupByNameUri = android.net.Uri.withAppendedPath(
			eventsUri, "events_group_by_name");

	/**
	 * 34 columns. The _id is qualified as events._id so the list stays unambiguous in queries that
	 * also join threads, which have their own _id.
	 */
	public final String[] eventsProjection = new String[] {
			"events._id", "source_id", "conf_id",
			"number", "display_name", "gc_from", "type",
			"subtype", "timestamp", "date", "mod_timestamp",
			"process_timestamp", "direction", "state", "pay",
			"sync", "dirty", "priority", "new",
			"star", "deleted", "archived", "error",
			"flags", "size", "transferredBytes", "data_replay",
			"data1", "data2", "data3", "data4",
			"data5", "data6", "data7" };

	/**
	 * This is the same array object as eventsProjection, not a copy, so changing an element
	 * through either name changes both.
	 */
	public final String[] eventProjectionMap = eventsProjection;

	/**
	 * Aggregating form of eventsWithThreadsProjection: display names are concatenated distinctly,
	 * new, size and transferredBytes are summed, and a trailing count(*) is added. Each row
	 * therefore summarizes a group of events. The thread id is aliased th_id, while group_concat
	 * and sum(new) carry no alias.
	 */
	public final String[] eventsGroupedProjection = new String[] {
			"events._id", "source_id", "conf_id",
			"number", "group_concat(distinct display_name)", "gc_from", "type",
			"subtype", "timestamp", "date", "mod_timestamp",
			"process_timestamp", "direction", "state", "pay",
			"sync", "dirty", "priority", "sum(new)",
			"star", "deleted", "archived", "error",
			"flags", "sum(size) as size", "sum(transferredBytes) as transferredBytes", "data_replay",
			"data1", "data2", "data3", "data4",
			"data5", "data6", "data7", // events
			"threads._id as th_id", "th_number", "th_type",
			"th_name", "th_archive", "th_sync",
			"th_data1", "th_data2", "th_data3",
			"th_data4", "th_data5", "th_data6",
			"count(*) as count" };                 // threads
	
	/**
	 * Events joined with their thread row: the 34 event columns followed by the 12 columns of
	 * threadsProjection, with no aggregation.
	 */
	public final String[] eventsWithThreadsProjection = new String[] {
		"events._id", "source_id", "conf_id",
		"number", "display_name", "gc_from", "type",
		"subtype", "timestamp", "date", "mod_timestamp",
		"process_timestamp", "direction", "state", "pay",
		"sync", "dirty", "priority", "new",
		"star", "deleted", "archived", "error",
		"flags", "size", "transferredBytes", "data_replay",
		"data1", "data2", "data3", "data4",
		"data5", "data6", "data7", // events
		"threads._id", "th_number", "th_type",
		"th_name", "th_archive", "th_sync",
		"th_data1", "th_data2", "th_data3",
		"th_data4", "th_data5", "th_data6" };
}
