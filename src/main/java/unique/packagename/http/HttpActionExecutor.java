/*
 * Runs actions on the caller's thread through a fresh task, with no progress dialog and no
 * onResult call.
 */
package unique.packagename.http;

import android.content.Context;

public final class HttpActionExecutor {

	public static HttpActionResponse execute(Context context, IHttpAction... actions) {
		return new HttpActionTask(context).executeActions(actions);
	}
}
