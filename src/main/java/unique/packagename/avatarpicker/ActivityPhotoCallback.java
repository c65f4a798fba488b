/*
 * Default PhotoChooserCallback that PhotoChooserDialog uses when its host activity does not
 * implement the callback itself. Deleting clears the local avatar row, file and cached image, then
 * asks the server to drop the avatar on a background thread. Choosing decodes the picked image,
 * then a worker thread uploads it as multipart, stores the returned URL in the profile, writes the
 * local avatar file and updates the contact photo. Both paths build the avatar file name from the
 * hidden avatars directory, the login and "av.jpg", and the temporary file names match those the
 * dialog writes.
 */
package unique.packagename.avatarpicker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalvatra.account.Account2;
import com.jalvatra.logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unique.packagename.VippieApplication;
import unique.packagename.contacts.provider.ContactPhotoSaver;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.features.profile.ProfileInfo;
import unique.packagename.features.profile.UserProfileManager;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.imageloader.AppImageLoader;

final class ActivityPhotoCallback implements PhotoChooserCallback {

  /**
   * Held weakly so the callback does not keep a finished activity alive; each handler returns at
   * once if the activity has been collected.
   */
  private final WeakReference<Activity> activityRef;

  ActivityPhotoCallback(Activity activity) {
    activityRef = new WeakReference<Activity>(activity);
  }

  @Override
  public void onPhotoDeleted() {
    final Activity activity = activityRef.get();
    if (activity == null) {
      return;
    }

    String vippie_login = VippieApplication.getSettings().getLogin();
    AvatarManager am = AvatarManager.getInstance();

    // Removes the avatar rows stored for the current login.
    String id[] = new String[] {vippie_login};
    am.database.delete("vippie_avatars", "vippie_login LIKE ? ", id);

    // The same login-based name is written by onPhotoChosen, and it is evicted from the image
    // loader cache so the old picture is not shown again.
    File f = new File(StorageUtils.getHiddenPath("avatars/") + vippie_login + "av.jpg");
    f.delete();

    AppImageLoader.getInstance().removeCachedAvatar(StorageUtils.getHiddenPath("avatars/") + vippie_login + "av.jpg");
    // Server deletion runs off the calling thread; only a non-empty returned URL is saved to the
    // profile, and the contact photo is then reset with a null bitmap.
    new Thread(new Runnable() {

      @Override
      public void run() {
        String avatarUrlNew = AvatarManager.deleteAvatars();
        if (avatarUrlNew != null && !avatarUrlNew.equals("")) {

          ProfileInfo profileInfo = UserProfileManager.getInstance();
          profileInfo.edit().setAvatarUrl(avatarUrlNew).commit();
          ContactPhotoSaver cps = new ContactPhotoSaver();
          cps.saveContactPhoto(activity, null, Long.parseLong(profileInfo.getPhone()));

        }
      }
    }).start();

    // The listener is told at once, without waiting for the background thread to finish.
    if (activity instanceof AvatarChangeListener) {
      ((AvatarChangeListener) activity).onAvatarChanged();
    }

  }

  @Override
  public void onPhotoChosen(String photoPath) {
    final Activity activity = activityRef.get();
    if (activity == null || photoPath == null) {
      return;
    }

    // Decoding happens on the calling thread, and the worker thread uses the captured bitmap.
    final Bitmap b = BitmapFactory
        .decodeFile(photoPath);

    new Thread(new Runnable() {

      @Override
      public void run() {

        try {

          // Re-encodes to JPEG at quality 95 into the same temp name the dialog's camera capture
          // writes to, overwriting it before upload.
          File f = new File(StorageUtils.getHiddenPath("avatars/") + "VippieAvatarTemp.jpg");
          OutputStream fOut = new FileOutputStream(f);
          try {
            b.compress(Bitmap.CompressFormat.JPEG, 95, fOut);
            fOut.flush();
          } finally {
            fOut.close();
          }
          String filePath = f.getPath();

          // The single form field a=add is sent along with the file.
          final List<NameValuePair> postParams = new ArrayList<NameValuePair>(1);
          postParams.add(new BasicNameValuePair("a", "add"));

          final String urlString = VippieApplication.getStorage().getUrl("/avatar.ashx");
          String jsonString = AvatarManager.sendFileMultipart(filePath, urlString, postParams);


          Account2 set = VippieApplication.getSettings();
          // The response counts as the new avatar URL only when it is longer than three
          // characters; otherwise nothing is stored and the listener is not called.
          if (jsonString.length() > 3) {
            ProfileInfo profileInfo = UserProfileManager.getInstance();
            profileInfo.edit().setAvatarUrl(jsonString).commit();

            // Keeps a local copy under the login-based name that onPhotoDeleted removes.
            f = new File(StorageUtils.getHiddenPath("avatars/") + set.getLogin()
                + "av.jpg");
            fOut = new FileOutputStream(f);
            b.compress(Bitmap.CompressFormat.JPEG, 95, fOut);
            fOut.flush();
            fOut.close();

            ContactPhotoSaver cps = new ContactPhotoSaver();
            cps.saveContactPhoto(activity, b, Long.parseLong(profileInfo.getPhone()));

            AppImageLoader.getInstance().removeCachedAvatar(StorageUtils.getHiddenPath("avatars/")
                + set.getLogin() + "av.jpg");

            // This runs on the worker thread, not the UI thread.
            if (activity instanceof AvatarChangeListener) {
              ((AvatarChangeListener) activity).onAvatarChanged();
            }
          }
        } catch (Exception e) {
          // Any failure, including I/O, the upload or parsing the phone number, is only logged.
          Logger.error("MyProfileActivity: error sending avatar", e);
        } finally {
          // Removes both the capture and the crop temp files whether the upload succeeded or not.
          File f = new File(StorageUtils.getHiddenPath("avatars/") + "VippieAvatarTemp.jpg");
          if (f.exists()) {
            f.delete();
          }
          f = new File(StorageUtils.getHiddenPath("avatars/") + "VippieCropTemp.jpg");
          if (f.exists()) {
            f.delete();
          }
        }
      }
    }).start();
  }

}
