/*
 * Hosts a GroupChatDetailsFragment for a group chat id passed through the intent, in a title-less
 * activity.
 */
package unique.packagename.contacts.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import betlic.fortis.yungo.R;

public class GroupChatBadgeFragmentActivity extends AppCompatActivity {
    /**
     * Callers should start this activity through this method, so that the id lands under the extra
     * key that onCreate reads.
     */
    public static Intent createIntent(Context context,@NonNull String groupChatId){
        Intent intent = new Intent(context, GroupChatBadgeFragmentActivity.class);
        intent.putExtra(GroupChatBadgeFragmentActivity.EXTRA_ADDRESS, groupChatId);
        return intent;
    }

    private static final String EXTRA_ADDRESS = "extra_address";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to precede setContentView, as Android refuses feature requests once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.details_dialog_activity);

        final GroupChatDetailsFragment dialog = GroupChatDetailsFragment.newInstance(getIntent().getStringExtra(EXTRA_ADDRESS));
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.frame, dialog).commit();
    }
}
