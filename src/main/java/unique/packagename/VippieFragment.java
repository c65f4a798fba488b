/*
 * Support-fragment base that reports an analytics screen view named after the concrete class when
 * started. When shown, it sets the host's action bar title from its TitleProvider title. Titles
 * reach the action bar only when the host is a BaseActivity that has one.
 */
package unique.packagename;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalvatra.log.Logger;

public abstract class VippieFragment extends Fragment implements TitleProvider {
  @Override
  public void onStart() {
    super.onStart();
    // Any Throwable from analytics is caught and logged, so tracking never stops the fragment from
    // starting.
    try {
      Tracker analyticsTracker = VippieApplication.getAnalyticsTracker();
      String name = getClass().getName();
      analyticsTracker.setScreenName(name);
      analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
    } catch (Throwable th) {
      Logger.info("VippieFragment", th);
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

  public final void setTitleRes(int resourceId) {
    setTitle(getString(resourceId));
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    // The hint is passed to super only once the fragment is added. The title is refreshed whenever
    // the fragment is visible, regardless of the flag.
    if (isAdded()) {
      super.setUserVisibleHint(isVisibleToUser);
    }

    if (isVisible()) {
      setTitle(getTitle(getActivity()));
    }
  }
}
