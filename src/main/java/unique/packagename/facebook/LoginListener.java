/*
 * After the authorization dialog completes, stores the client's new access token and expiry in
 * settings and then runs the follow-up share action.
 */
package unique.packagename.facebook;

import android.app.Activity;
import android.os.Bundle;

import unique.packagename.VippieApplication;
import unique.packagename.settings.Setting;
import unique.packagename.settings.SettingsManager;

final class LoginListener extends BaseFacebookListener {
  final FacebookPoster shareManager;
  private final ShareAction callback;

  public LoginListener(FacebookPoster shareManager, final Activity context,
      ShareAction shareAction) {
    super(context);
    this.shareManager = shareManager;
    callback = shareAction;
  }

  @Override
  public void onComplete(Bundle values) {
    SettingsManager settingsManager = VippieApplication.getSettings()
        .registerSipAccount();
    settingsManager.setStringSetting(
        "settings_key_facebook_token",
        shareManager.facebook.getAccessToken());
    // The expiry is narrowed to int for an integer setting, and FacebookPoster reads it back with
    // Integer.parseInt.
    int expires = (int) shareManager.facebook.getAccessExpires();
    Setting setting = settingsManager.settings.get(
        "settings_key_facebook_expires");
    // only integer settings take the expiry value
    if ((setting != null) && (setting.type == 3)) {
      setting.setIntValue(expires);
    }
    // The settings are saved before the share action runs, so the stored login does not depend on
    // the action's outcome.
    settingsManager.saveToDefaultPreferences();
    callback.perform(activity);
  }
}
