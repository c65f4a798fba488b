package unique.packagename.util.executor;

import android.content.Context;

/**
 * Runs posted Runnables one after another on its own thread, keeping the CPU awake meanwhile.
 */
public final class RunnableExecutor extends CpuAwakenActionExecutor<Runnable> {

	public RunnableExecutor(Context context) {
		super(context);
	}

	@Override
	public void process(Runnable action) {
		action.run();
	}
}
