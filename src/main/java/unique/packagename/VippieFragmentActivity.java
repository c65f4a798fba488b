/*
 * FragmentActivity base that repeats the other activity bases' window setup, finish-receiver
 * registration, foreground reporting and cleanup on finish. It also records an analytics screen
 * view named after the concrete class on each resume. Foreground is set before super.onResume and
 * cleared after super.onPause.
 */
package unique.packagename;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalvatra.log.Logger;

public class VippieFragmentActivity extends FragmentActivity {

  private final FinishReceiverRegistrar lifecycleHelper = new FinishReceiverRegistrar();

  private ResourceCleaner disposables = new ResourceCleaner();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    getWindow().setFormat(PixelFormat.RGBA_8888);
    lifecycleHelper.register(this);
  }

  @Override
  protected void onResume() {
    VippieApplication.setForegroundScheduled(true);
    super.onResume();
    // Tracker failures, Throwable included, are logged, so a resume never fails because of
    // analytics.
    try {
      Tracker analyticsTracker = VippieApplication.getAnalyticsTracker();
      String name = getClass().getName();
      analyticsTracker.setScreenName(name);
      analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
    } catch (Throwable th) {
      Logger.info("VippieFragmentActivity", th);
    }
  }

  @Override
  protected void onDestroy() {
    lifecycleHelper.unregister();
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Resources are released only when the pause ends the activity.
    if (isFinishing()) {
      disposables.cleanup();
    }
    VippieApplication.setForegroundScheduled(false);
  }
}
