/*
 * Downloads a group's full-size avatar on a background thread, with the first argument to execute
 * passed to the download. When it finishes, it refreshes the avatar in GroupChatActivity and in
 * its action bar.
 */
package unique.packagename.messages;

import android.os.AsyncTask;

import unique.packagename.VippieApplication;
import unique.packagename.features.avatar.AvatarManager;

final class AvatarLoadTask extends AsyncTask<String, Void, Integer>
{
	final GroupChatActivity activity;

	AvatarLoadTask(GroupChatActivity activity)
	{
		this.activity = activity;
	}

	@Override
	protected Integer doInBackground(String... params)
	{
		VippieApplication.getSipManager().prepare();

		return AvatarManager.downloadGroupAvatar(params[0], AvatarManager.AvatarType.FULL_SIZE, "image");
	}

	@Override
	protected void onPostExecute(Integer result)
	{
		super.onPostExecute(result);
		// Only a result of 2 triggers the refresh. Nothing is touched once the activity is
		// finishing, because its views may already be torn down.
		if (!activity.isFinishing() && result == 2) {
			activity.refreshAvatar();
			activity.actionBarView.loadAvatar(activity.groupId, activity.threadData);
		}
	}
}
