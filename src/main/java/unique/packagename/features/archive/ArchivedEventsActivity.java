/*
 * Hosts ThreadsFragment in its archived-instance form inside the shared frame activity, and takes
 * the screen title from a string resource.
 */
package unique.packagename.features.archive;

import android.support.v4.app.Fragment;

import betlic.fortis.yungo.R;

import unique.packagename.BaseFrameActivity;
import unique.packagename.messages.ThreadsFragment;

public class ArchivedEventsActivity extends BaseFrameActivity {

    @Override
    public final Fragment createFragment() {
        return ThreadsFragment.newArchivedInstance();
    }

    @Override
    public final String getScreenTitle() {
        return getString(R.string.archive_chat_tittle);
    }
}
