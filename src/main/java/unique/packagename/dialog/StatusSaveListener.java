/*
 * Saves the status dialog's input when OK is clicked: it shows the new text and presence icon at
 * once, writes to the profile only the fields that differ from the stored ones, and publishes
 * presence when something was saved. It then dismisses the dialog held by DialogHolder.
 */
package unique.packagename.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import com.jalvatra.sip.PresencePublisher;

import unique.packagename.VippieApplication;
import unique.packagename.features.profile.ProfileEditor;
import unique.packagename.features.profile.ProfileInfo;
import unique.packagename.features.profile.UserProfileManager;

public final class StatusSaveListener implements View.OnClickListener {

    final DialogHolder holder;
    final EditText input;
    final TextView statusView;
    final RadioGroup presenceGroup;
    final ImageView presenceIcon;

    public StatusSaveListener(DialogHolder holder, EditText input, TextView statusView, RadioGroup presenceGroup, ImageView presenceIcon){
        this.holder = holder;
        this.input = input;
        this.statusView = statusView;
        this.presenceGroup = presenceGroup;
        this.presenceIcon = presenceIcon;
    }

    public final void onClick(View v) {
        boolean textPresenceChanged = false;
        boolean statusPresenceChanged = false;
        String presenceText = this.input.getText().toString();
        statusView.setText(presenceText);

        // Stays 3 when no radio button is checked; the cases map the buttons back to the codes
        // DialogHolder reads, e.g. away gives 4.
        int presenceStatus = 3;
        switch (this.presenceGroup.getCheckedRadioButtonId()){
            case R.id.presence_online:{
                presenceStatus = 2;
                break;
            }

            case R.id.presence_away:{
                presenceStatus = 4;
                break;
            }

            case R.id.presence_busy:{
                presenceStatus = 5;
                break;
            }

        }

        this.presenceIcon.setImageResource(UserProfileManager.getPresenceIcon(presenceStatus));

        ProfileInfo profileInfo = UserProfileManager.getInstance();
        // One editor is shared: it is created for the first changed field and reused for the
        // second, so both changes land in a single commit. With no change it stays null and
        // nothing is committed or published.
        ProfileEditor editor = null;
        if ( !presenceText.equals(profileInfo.getPresenceText()) ){
            editor = profileInfo.edit().setPresenceText(presenceText);
            textPresenceChanged = true;
        }

        if ( presenceStatus != profileInfo.getPresenceStatus() ){
            if ( editor == null ){
                editor = profileInfo.edit();
            }

            editor.setPresenceStatus(presenceStatus);
            statusPresenceChanged = true;
        }

        if (editor != null){
            editor.commit();

            PresencePublisher publisher = VippieApplication.getSipManager().getPresencePublisher();
            if ( publisher != null ){
                // The flags tell the publisher which parts changed, e.g. only new text gives
                // publish(false, true); without a publisher the profile is still saved.
                publisher.publish(statusPresenceChanged, textPresenceChanged);
            }
        }

        if ((this.holder.dialog != null && this.holder.dialog.isShowing() && !this.holder.activity.isFinishing())){
            this.holder.dialog.dismiss();
        }

    }

}
