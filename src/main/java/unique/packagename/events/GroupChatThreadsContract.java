/*
 * Defines the group-chat threads URI under threadsUri and a projection that joins thread rows with
 * their parameters: the 12 threadsProjection columns followed by the 9 threadParamsProjection
 * columns.
 */
package unique.packagename.events;

import android.net.Uri;

public interface GroupChatThreadsContract extends ThreadsContract {

	public final Uri groupChatThreadsUri = Uri.withAppendedPath(threadsUri,
			"group_chat");

	public final String[] groupChatThreadsProjection = new String[] {
			"threads._id", "th_number", "th_type",
			"th_name", "th_archive", "th_sync",
			"th_data1", "th_data2", "th_data3",
			"th_data4", "th_data5", "th_data6",
			"thread_params._id", "thread_id", "mime_type",
			"th_pa_data1", "th_pa_data2", "th_pa_data3",
			"th_pa_data4", "th_pa_data5", "th_pa_data6" };
}
