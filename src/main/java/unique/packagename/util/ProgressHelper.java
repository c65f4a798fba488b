/*
 * Shows and hides a cancelable "please wait" ProgressDialog for an activity, and posts every
 * dialog operation to the handler's thread. Message 0 on the same handler acts as a timeout that
 * hides the dialog. refreshTimeout restarts that timeout at one second, while showDialog and
 * hideDialog remove it.
 */
package unique.packagename.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import betlic.fortis.yungo.R;

import com.jalvatra.log.Logger;

public final class ProgressHelper {

	Activity activity;
	ProgressDialog dialog;
	/**
	 * Bound to the Looper of the thread that constructs the helper; the dialog is created and
	 * dismissed there.
	 */
	Handler handler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				hideDialog();
				break;
			}
		}
	};

	public ProgressHelper(Activity activity) {
		this.activity = activity;
	}

	public final synchronized void showDialog() {
		handler.post(new Runnable() {

			@Override
			public final void run() {
				if (!activity.isFinishing()) {
					// Skips creating a dialog while one is already showing, so repeated calls do
					// not stack dialogs.
					if (dialog == null || !dialog.isShowing()) {
						Logger.debug();
						dialog = ProgressDialog.show(activity, "", activity.getString(R.string.please_wait));
						dialog.setCancelable(true);
						dialog.setCanceledOnTouchOutside(true);
					}
				}
				// Removing message 0 here means a freshly shown dialog stays until hideDialog or a
				// new refreshTimeout.
				handler.removeMessages(0);
			}
		});
	}

	public final synchronized void refreshTimeout() {
		handler.post(new Runnable() {

			@Override
			public final void run() {
				handler.removeMessages(0);
				// Each call pushes the timeout back. With calls every 500 ms the dialog stays up;
				// one second after the last call, message 0 hides it.
				handler.sendEmptyMessageDelayed(0, 1000);
			}
		});
	}

	public final synchronized void hideDialog() {
		handler.post(new Runnable() {

			@Override
			public final void run() {
				if (dialog != null && dialog.isShowing()) {
					handler.removeMessages(0);
					Logger.debug();
					try {
						dialog.dismiss();
					} catch (Exception e) {
						Logger.exception("Dupnelo cos w dissmiss", e);
					}
				}
			}
		});
	}
}
