/*
 * Lazily builds one CommandHandler on a looper from LooperHolder and turns foreground changes into
 * its codes: true sends 1 and false sends 0.
 */
package unique.packagename;

import android.os.Handler;

import unique.packagename.util.LooperHolder;

final class HandlerHolder {
  private Handler handler;

  HandlerHolder() {
  }

  public final void postForegroundState(boolean isForeground) {
    if (isForeground) {
      getHandler().sendEmptyMessage(1);
    } else {
      getHandler().sendEmptyMessage(0);
    }
  }

  /**
   * Synchronized so that concurrent first calls create only one handler and one looper.
   */
  final synchronized Handler getHandler() {
    if (handler == null) {
      LooperHolder looperHolder = new LooperHolder();
      handler = new CommandHandler(looperHolder.getLooper());
    }
    return handler;
  }
}
