/*
 * Hosts one fragment from createFragment in the content_frame of the layout set by
 * initContentView, then takes the action bar title from that fragment when it implements
 * TitleProvider. getScreenTitle returns null, so the title comes from the fragment rather than
 * from BaseActivity's setup.
 */
package unique.packagename;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import betlic.fortis.yungo.R;

import com.jalvatra.log.Logger;

public abstract class BaseFrameActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must run before the transaction, because the replace targets R.id.content_frame in this
    // layout; overrides need to keep that id.
    initContentView();
    Fragment fragment = createFragment();
    if (fragment != null) {
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.replace(R.id.content_frame, fragment);
      transaction.commit();
    }
    // Runs even when no fragment was created; null fails the instanceof check and only logs a
    // warning.
    applyFragmentTitle(fragment);
  }

  public void initContentView() {
    setContentView(R.layout.base_frame);
  }

  public abstract Fragment createFragment();

  public final void applyFragmentTitle(Fragment fragment) {
    if (fragment instanceof TitleProvider){
      TitleProvider titleProvider = (TitleProvider) fragment;
      setActionBarTitle(titleProvider.getTitle(this));
    } else {
      Logger.warn();
    }
  }

  @Override
  public String getScreenTitle() {
    return null;
  }
}
