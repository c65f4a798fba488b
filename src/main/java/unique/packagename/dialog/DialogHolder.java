/*
 * Opens the status dialog: it fills a CustomDialog with the status layout, preloads the current
 * presence text and state from UserProfileManager, and hands the views to StatusSaveListener for
 * the OK button. The dialog is kept in the public dialog field so the listener can dismiss it
 * later, and each call replaces it with a new dialog.
 */
package unique.packagename.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import unique.packagename.features.profile.ProfileInfo;
import unique.packagename.features.profile.UserProfileManager;

public final class DialogHolder {

    public Activity activity;
    public CustomDialog dialog;

    public DialogHolder(Activity activity) {
        this.activity = activity;
    }

    /**
     * Lets the user edit the own status text and presence; OK saves them through
     * StatusSaveListener, which also updates statusView and presenceIcon.
     */
    public final void showSetStatusDialog(TextView statusView, ImageView presenceIcon) {
        dialog = new CustomDialog(activity);
        dialog.setTitleResId(R.string.profile_my_status);
        View content = dialog.inflateView(R.layout.dialog_set_status);
        EditText input = (EditText) content.findViewById(R.id.status_input);
        RadioGroup presenceGroup = (RadioGroup) content.findViewById(R.id.presence_group);
        ProfileInfo profile = UserProfileManager.getInstance();
        input.setText(profile.getPresenceText());
        // Presence codes 2, 4 and 5 check the online, away and busy buttons; any other code leaves
        // no button checked, which StatusSaveListener then saves as 3.
        switch (profile.getPresenceStatus()) {
            case 2:
                presenceGroup.check(R.id.presence_online);
                break;
            case 4:
                presenceGroup.check(R.id.presence_away);
                break;
            case 5:
                presenceGroup.check(R.id.presence_busy);
                break;
            default:
                break;
        }
        dialog.okButton.setOnClickListener(new StatusSaveListener(this, input, statusView, presenceGroup, presenceIcon));
        dialog.showActions();
        dialog.show();
    }

}
