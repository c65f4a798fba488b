/*
 * Handler that reacts to the delayed MESSAGE_RETRY posted by scheduleRetry. It takes the
 * RegistrationCallback from msg.obj, wraps it in a CallbackHolder, and runs one RetryRunnable poll
 * on a new thread, so the network request does not run on the thread the handler is bound to.
 */
package unique.packagename.registration.signup.flow;

import android.os.Handler;
import android.os.Message;

final class RetryHandler extends Handler {
	final static int MESSAGE_RETRY = 1;
	final SignUpByNumberHandler handler;

	RetryHandler(SignUpByNumberHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Any message code other than MESSAGE_RETRY is ignored.
		switch (msg.what) {
			case MESSAGE_RETRY: {
				RegistrationCallback callback = (RegistrationCallback) msg.obj;
				CallbackHolder holder = new CallbackHolder(callback);
				Runnable runnable = new RetryRunnable(this, holder);
				Thread step2 = new Thread(runnable);
				step2.start();
				break;
			}
		}
	}
}
