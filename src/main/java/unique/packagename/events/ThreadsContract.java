/*
 * Names the threads URI directly under the provider root and the 12 thread columns;
 * threadProjectionMap is the same array object.
 */
package unique.packagename.events;

import android.net.Uri;
import android.provider.BaseColumns;

public interface ThreadsContract extends BaseColumns {

	public final Uri threadsUri = Uri.withAppendedPath(
			EventsContract.contentUri, "threads");

	public final String[] threadsProjection = new String[] {
			"threads._id", "th_number", "th_type",
			"th_name", "th_archive", "th_sync",
			"th_data1", "th_data2", "th_data3",
			"th_data4", "th_data5", "th_data6" };

	public final String[] threadProjectionMap = threadsProjection;
}
