/*
 * Names the thread_params URI directly under the provider root and its nine columns, with _id
 * qualified by table name for joins.
 */
package unique.packagename.events;

import android.net.Uri;
import android.provider.BaseColumns;

public interface ThreadParamsContract extends BaseColumns {

	public final Uri threadParamsUri = Uri.withAppendedPath(
			EventsContract.contentUri, "thread_params");

	public final String[] threadParamsProjection = new String[] {
			"thread_params._id", "thread_id", "mime_type",
			"th_pa_data1", "th_pa_data2", "th_pa_data3",
			"th_pa_data4", "th_pa_data5", "th_pa_data6", };
}
