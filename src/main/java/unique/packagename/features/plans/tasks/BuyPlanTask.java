/*
 * Runs the "buyPlan" plan request behind a modal please-wait dialog, then sorts the server reply:
 * a reply made only of digits, or an empty one, goes to the listener's onError as a code, and any
 * other reply goes to onResult.
 */
package unique.packagename.features.plans.tasks;

import android.app.ProgressDialog;
import android.content.Context;

import betlic.fortis.yungo.R;

import com.jalvatra.log.Logger;

import unique.packagename.util.StringUtils;

public class BuyPlanTask extends PlanTaskBase {
	private ProgressDialog progressDialog;

	private Context context;

	@Override
	protected void onPostExecute(Object result) {
		handleResult((String) result);
	}

	public BuyPlanTask(PlanCallback callback, int id, Context context) {
		super(callback, id);
		this.context = context;
	}

	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = ProgressDialog.show(context, null, context.getString(R.string.please_wait));
	}

	@Override
	protected String getMethodName() {
		return "buyPlan";
	}

	@Override
	protected final void handleResult(String result) {
		progressDialog.hide();
		if (StringUtils.isEmpty(result)) {
			// An empty reply becomes the numeric code "999", so the check below routes it to
			// onError.
			result = "999";
		}
		Logger.stop();
		if (listener != null) {
			// a purely numeric result is an error code
			if (!result.matches("\\d+")) {
				listener.onResult(result);
			} else {
				listener.onError(result);
			}
		}
	}
}
