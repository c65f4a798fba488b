package unique.packagename.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import unique.packagename.features.profile.UserProfileManager;

/**
 * Holds the activity together with a dialog that may be assigned later. dialog stays null until
 * then.
 */
public final class DialogHolder {

    public Activity activity;
    public CustomDialog dialog;

    public DialogHolder(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the dialog that sets the own status text and presence; OK saves them through
     * StatusSaveListener, which also updates statusView and presenceIcon.
     */
    public void showSetStatusDialog(TextView statusView, ImageView presenceIcon) {
        dialog = new CustomDialog(activity);
        View content = dialog.inflateView(R.layout.dialog_set_status);
        EditText input = (EditText) content.findViewById(R.id.status_input);
        input.setText(UserProfileManager.getInstance().getPresenceText());
        RadioGroup presenceGroup = (RadioGroup) content.findViewById(R.id.presence_group);
        dialog.setTitleResId(R.string.profile_my_status);
        dialog.showActions();
        dialog.okButton.setOnClickListener(
                new StatusSaveListener(this, input, statusView, presenceGroup, presenceIcon));
        dialog.show();
    }
}
