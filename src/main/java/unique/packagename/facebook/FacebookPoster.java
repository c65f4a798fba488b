/*
 * Holds one shared Facebook client and posts the app's invite text to the user's feed. The private
 * constructor runs on the first getInstance call and restores the saved access token and expiry
 * from settings; LoginListener writes those same settings after login. shareFeed builds the feed
 * parameters and opens the feed dialog, and WallPostListener reports its result.
 */
package unique.packagename.facebook;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;

import betlic.fortis.yungo.R;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import unique.packagename.VippieApplication;
import unique.packagename.features.tellfriend.ShareHelper;
import unique.packagename.settings.SettingsManager;

public final class FacebookPoster {
  /**
   * The permission requested when FacebookLoginClickListener starts authorization.
   */
  String[] permissions = { "publish_stream" };
  Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
  private AsyncFacebookRunner asyncRunner;

  private static FacebookPoster instance = null;
  
  public static FacebookPoster getInstance() {
    if (instance == null) {
      instance = new FacebookPoster();
    }
    return instance;
  }
  
  private FacebookPoster() {
    asyncRunner = new AsyncFacebookRunner(facebook);
    SettingsManager settingsManager =
        VippieApplication.getSettings().registerSipAccount();
    String accessToken = settingsManager.getSetting(
        "settings_key_facebook_token").value;
    // The expiry is parsed before the token is checked, so this setting must hold an integer
    // string even when no token is saved.
    int date = Integer.parseInt(settingsManager.getSetting(
        "settings_key_facebook_expires").value);
    // With an empty saved token, the client gets neither a token nor an expiry.
    if (!"".equals(accessToken)) {
      facebook.setAccessToken(accessToken);
      facebook.setAccessExpires(date);
    }
    facebook.isSessionValid();
  }

  public void shareFeed(final Activity context) {
    Resources res = context.getResources();
    String description = ShareHelper.buildInviteText(context);
    Bundle params = new Bundle();
    params.putString("link", "https://messenger.example/");
    params.putString("description", description);
    params.putString("picture", "");
    params.putString("name", res.getString(R.string.app_name));
    facebook.dialog(context, "feed", params,
        new WallPostListener(this, context));
  }
}
