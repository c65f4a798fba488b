/*
 * Plain Activity base, without the support action bar, that repeats BaseActivity's window setup,
 * finish-receiver registration and resource release, and colors the status bar on Lollipop and
 * later. Unlike BaseActivity it always reports foreground state on resume and pause, with no
 * opt-out. hideKeyboard is static, so callers pass the activity whose window should lose the
 * keyboard.
 */
package unique.packagename;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import betlic.fortis.yungo.R;

import com.jalvatra.log.Logger;

public class PlainActivity extends Activity {

  private final FinishReceiverRegistrar lifecycleHelper = new FinishReceiverRegistrar() {
  };
  private ResourceCleaner disposables = new ResourceCleaner();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    getWindow().setFormat(PixelFormat.RGBA_8888);
    lifecycleHelper.register(this);

		// setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
		// translucent status cleared, so both flags are changed first. Older versions keep the
		// default status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.action_bar));
		}
  }


  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    // Unregistered before super.onDestroy, pairing the register call in onCreate.
    lifecycleHelper.unregister();
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Only a pause that ends the activity releases the resources.
    if (isFinishing()) {
      disposables.cleanup();
    }
    VippieApplication.setForegroundScheduled(false);
  }

  @Override
  protected void onResume() {
    // Set before super.onResume, while onPause clears it after super.onPause.
    VippieApplication.setForegroundScheduled(true);
    super.onResume();
  }

  /**
   * hide keyboard
   */
  public static void hideKeyboard(Activity activity) {
    try {
      InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imm != null) {
        // A null current focus throws here; the exception is caught and logged, so the method
        // never throws.
        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
      }
    } catch (Exception ex) {
      Logger.info("Problem hiding keyboard, will not hide", ex);
    }
  }
}
