/*
 * Starts the outgoing invite channels from one wrapped activity: an SMS intent, an email chooser,
 * and yes/no dialogs for Facebook and Twitter posting. Every channel uses the same formatted text
 * from buildInviteText. The dialogs only attach listeners. The posting itself happens in those
 * listener classes when the user answers, so this class holds no state beyond the activity.
 */
package unique.packagename.features.tellfriend;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import betlic.fortis.yungo.R;

import com.jalvatra.log.Logger;

import unique.packagename.facebook.FacebookPoster;
import unique.packagename.facebook.FacebookLoginClickListener;
import unique.packagename.facebook.CancelClickListener;
import unique.packagename.util.StringUtils;

public final class ShareHelper {
    Activity activity;

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    public final void sendSms(String phoneNumber) {
        final String message = buildInviteText(activity);
        final Intent intent;
        // From KitKat on, SENDTO with an smsto: URI is used. Older versions use VIEW with an sms:
        // URI. When StringUtils.isEmpty reports the number as empty, the intent carries no data
        // URI and only the sms_body extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_SENDTO);
            if (!StringUtils.isEmpty(phoneNumber)) {
                intent.setData(Uri.parse("smsto:" + phoneNumber));
            }
            intent.putExtra("sms_body", message);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            if (!StringUtils.isEmpty(phoneNumber)) {
                intent.setData(Uri.parse("sms:" + phoneNumber));
            }
            intent.putExtra("sms_body", message);
        }
        // A failure to start, such as ActivityNotFoundException when no app handles the intent, is
        // logged rather than thrown, so the invite screen stays open.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * url must already be a complete mailto: URI. NEW_TASK on the chooser lets ctx be a
     * non-activity Context.
     */
    public static void sendEmail(Context ctx, String url) {
        Uri uri = Uri.parse(url);
        Intent send = new Intent(Intent.ACTION_SENDTO);
        send.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        send.setData(uri);
        send.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(Intent.createChooser(send, "Send email").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public final void showFacebookDialog() {
        final FacebookPoster facebookPoster = FacebookPoster.getInstance();

        AlertDialog.Builder postOnWallDialog = new AlertDialog.Builder(activity);

        final String dialogMessage = String.format(activity.getResources().getString(R.string.facebook_post_on_wall_question),
                activity.getResources().getString(R.string.app_name));

        postOnWallDialog.setMessage(dialogMessage);

        postOnWallDialog.setPositiveButton(R.string.button_yes,
                new FacebookLoginClickListener(facebookPoster, activity));

        postOnWallDialog.setNegativeButton(R.string.button_no,
                new CancelClickListener(facebookPoster));


        AlertDialog alrt = postOnWallDialog.create();
        alrt.show();
    }

    public final void showTwitterDialog() {

        AlertDialog.Builder postOnWallDialog = new AlertDialog.Builder(activity);

        final String dialogMessage = String.format(activity.getResources().getString(R.string.twitter_post_on_wall_question),
                activity.getResources().getString(R.string.app_name));

        postOnWallDialog.setMessage(dialogMessage);

        postOnWallDialog.setPositiveButton(R.string.button_yes,
                new TwitterPostClickListener(this, activity));

        postOnWallDialog.setNegativeButton(R.string.button_no,
                new TwitterCancelClickListener(this));


        AlertDialog alrt = postOnWallDialog.create();
        alrt.show();
    }

    /**
     * Fills the invite template's format slots with the app name and then a second string
     * resource, in that order. It is static so the mail listener and Tweet can call it with any
     * Context.
     */
    public static String buildInviteText(Context context) {
        return String.format(context.getString(R.string.contact_sms_invite_text), context.getString(R.string.app_name), context.getString(R.string.dialer_get_vippie));
    }
}
