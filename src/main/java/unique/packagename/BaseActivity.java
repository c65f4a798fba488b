/*
 * Base class for the app's action-bar screens. onCreate adjusts the window, registers a finish
 * receiver helper and sets up an Up-enabled action bar titled by the subclass's getScreenTitle.
 * Resume and pause report foreground state to VippieApplication unless a subclass turns tracking
 * off, and a pause that finishes the activity releases the held resources. The helper registered
 * in onCreate is unregistered in onDestroy, so the two calls stay paired.
 */
package unique.packagename;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.jalvatra.log.Logger;

import java.lang.reflect.Field;

public abstract class BaseActivity extends AppCompatActivity {
  private final FinishReceiverRegistrar lifecycleHelper = new FinishReceiverRegistrar() {
  };
  private ResourceCleaner disposables = new ResourceCleaner();

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The home (Up) item acts like the Back key and is consumed; other items fall through to the
    // default handling.
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
      ViewConfiguration config = ViewConfiguration.get(this);
      // Setting the framework's cached permanent-menu-key flag to false makes the action bar show
      // its overflow button even on devices with a hardware menu key. If the field is absent or
      // inaccessible, the exception is caught and only logged.
      Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
      if (menuKeyField != null) {
        menuKeyField.setAccessible(true);
        menuKeyField.setBoolean(config, false);
      }
    } catch (Exception ex) {
      Logger.error();
    }

    // The keyboard stays hidden when the screen opens, and the window pans rather than resizes
    // when the keyboard appears.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    getWindow().setFormat(PixelFormat.RGBA_8888);
    lifecycleHelper.register(this);
    // Runs after the base window setup, so an overriding subclass sees a ready window. A null
    // title from getScreenTitle leaves the title untouched.
    setupActionBar();
  }

  protected void setupActionBar() {
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeButtonEnabled(true);
      setActionBarTitle(getScreenTitle());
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
    lifecycleHelper.unregister();
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Resources are released only on a pause that ends the activity, not on a pause after which
    // the screen comes back.
    if (isFinishing()) {
      disposables.cleanup();
    }
    if(isAppStateTracked()) {
      VippieApplication.setForegroundScheduled(false);
    }
  }

  @Override
  protected void onResume() {
    if (isAppStateTracked()) {
      VippieApplication.setForegroundScheduled(true);
    }
    super.onResume();
  }

  /**
   * Subclasses return false to keep this screen out of the foreground reporting in onPause and
   * onResume.
   */
  protected boolean isAppStateTracked() {
    return true;
  }

  public abstract String getScreenTitle();

  /**
   * hide keyboard
   */
  public final void hideKeyboard() {
    try {
      InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imm != null) {
        // getCurrentFocus returns null when no view has focus; the resulting exception is caught
        // and logged, so the call never throws.
        imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
      }
    } catch (Exception ex) {
      Logger.info("Problem hiding keyboard, will not hide", ex);
    }
  }

  public void setActionBarTitle(String title) {
    ActionBar actionBar = getSupportActionBar();
    if (title != null && actionBar != null) {
      getSupportActionBar().setTitle(title);
    }
  }
}
