/*
 * Shared failure handling for Facebook dialog listeners: a dialog error, a Facebook error or a
 * cancellation each show a short toast on the held activity. Subclasses supply only onComplete.
 */
package unique.packagename.facebook;

import android.app.Activity;
import android.widget.Toast;

import betlic.fortis.yungo.R;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

/**
 * list of callbacks with default implementation for Facebook dialogs.
 */
public abstract class BaseFacebookListener implements DialogListener {
  /**
   * Used as the toast context and passed on by subclasses to continue work after the dialog.
   */
  protected final Activity activity;

  public BaseFacebookListener(Activity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onError(DialogError e) {
    Toast.makeText(activity, "Error: " + e.getMessage(),
        Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onFacebookError(FacebookError e) {
    Toast.makeText(activity, "Facebook Error: " + e.getMessage(),
        Toast.LENGTH_SHORT).show();
  }
  
  @Override
  public void onCancel() {
    Toast.makeText(activity, activity.getResources().getText(
        R.string.facebook_action_canceled),
        Toast.LENGTH_SHORT).show();
  }
  
}
