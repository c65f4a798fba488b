/*
 * ListFragment base with the same analytics screen view and action bar title handling as
 * VippieFragment, plus keyboard hiding for its host activity. getTitle returns null by default,
 * which leaves the title unchanged until a subclass overrides it.
 */
package unique.packagename;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalvatra.log.Logger;

public abstract class VippieListFragment extends ListFragment implements TitleProvider {

  @Override
  public void onStart() {
    super.onStart();
    try {
      Tracker analyticsTracker = VippieApplication.getAnalyticsTracker();
      String name = getClass().getName();
      analyticsTracker.setScreenName(name);
      analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
    } catch (Throwable th) {
      Logger.info("VippieListFragment", th);
    }
  }

  /**
   * hide keyboard
   */
  public final void hideKeyboard() {
    try {
      // Throws when the fragment is detached or nothing has focus; the exception is caught and
      // logged, so the call never throws.
      InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imm != null) {
        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
      }
    } catch (Exception ex) {
      Logger.info("Problem hiding keyboard, will not hide", ex);
    }
  }

  public final void setTitle(String title) {
    if (title == null) {
      return;
    }

    FragmentActivity activity = getActivity();
    ActionBar actionBar = null;
    if (activity instanceof BaseActivity) {
      BaseActivity baseActivity = (BaseActivity) activity;
      actionBar = baseActivity.getSupportActionBar();
    }
    if (actionBar != null) {
      actionBar.setTitle(title);
    }
  }

  @Override
  public String getTitle(Context context) {
    return null;
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // Unlike VippieFragment, super always receives the hint. The title updates only when the hint
    // is true and the fragment is visible.
    if (isVisibleToUser && isVisible()){
      setTitle(getTitle(getActivity()));
    }
  }
}
