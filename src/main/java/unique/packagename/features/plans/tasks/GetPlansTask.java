/*
 * Fetches plans by sending the "getPlans" method through PlanRequestTask's background POST, behind
 * a cancellable progress dialog tied to the given activity. When the reply arrives, the dialog is
 * dismissed and the base class passes the reply to the listener.
 */
package unique.packagename.features.plans.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import betlic.fortis.yungo.R;

public final class GetPlansTask extends PlanRequestTask {
	private Activity activity;
	private ProgressDialog progressDialog;

	@Override
	protected final void onPostExecute(Object result) {
		handleResult((String) result);
	}

	public GetPlansTask(PlanCallback callback, Activity activity) {
		super(callback);
		this.activity = activity;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();

		progressDialog = new ProgressDialog(activity);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				// Cancelling the dialog cancels the task, and AsyncTask then skips onPostExecute,
				// so the listener gets no callback.
				GetPlansTask.this.cancel(true);
			}
		});
		progressDialog.setMessage(activity.getString(R.string.profile_progress_message));
		progressDialog.show();
	}

	@Override
	protected final void handleResult(String result) {

		// The dialog is dismissed only while it is showing and its activity is not finishing.
		if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
			progressDialog.dismiss();
		}

		super.handleResult(result);
	}

	@Override
	protected final String getMethodName() {
		return "getPlans";
	}
}
