/*
 * Handler for UI messages. Code 5 shows obj as a long toast, 6 shows the string resource in arg1
 * formatted with the Object[] in obj, and 7 applies a foreground change from a Boolean in obj.
 * Other codes are ignored.
 */
package unique.packagename;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.jalvatra.log.Logger;

import unique.packagename.events.service.EventsService;
import unique.packagename.notification.NotificationService;

public final class UiMessageHandler extends Handler {

  /**
   * The no-argument Handler constructor binds to the creating thread's looper, so the handler must
   * be built on a thread that has one.
   */
  protected UiMessageHandler() {
  }

  @Override
  public final void handleMessage(Message msg) {
    switch (msg.what) {
      case 5:
        String content = (String) msg.obj;
        Toast.makeText(VippieApplication.appContext, content, Toast.LENGTH_LONG).show();
        break;
      case 6:
        int resId = msg.arg1;
        Object[] args = (Object[]) msg.obj;
        // A null args array uses the plain resource string, so messages without format arguments
        // need no empty array.
        String text = args != null ? VippieApplication.appContext.getString(resId, args) : VippieApplication.appContext.getString(resId);
        Toast.makeText(VippieApplication.appContext, text, Toast.LENGTH_LONG).show();
        break;
      case 7:
        Boolean isForeground = (Boolean) msg.obj;
        // Repeated states are skipped, so onForegroundChanged runs only on a real change. The two
        // services start only when isAppRunning reports false.
        if (VippieApplication.baseForegroundState != isForeground) {
          VippieApplication.baseForegroundState = isForeground;
          VippieApplication.onForegroundChanged(isForeground);
          if (!VippieApplication.isAppRunning()) {
            EventsService.start(VippieApplication.appContext);
            NotificationService.start(VippieApplication.appContext);
          }
          String.format("Application set foreground: %b", isForeground);
          Logger.verbose();
        } else {
          String.format("Application set foreground skipped, app is in foreground: %b", isForeground);
          Logger.verbose();
        }
        break;
    }
  }
}
