/*
 * Fetches the voicemail settings off the UI thread. When done, it either shows a load-failure
 * toast or pushes the result into the owning VoicemailSettingsFragment. VoicemailTask handles the
 * progress dialog and calls onTaskComplete only while the activity is not finishing.
 */
package unique.packagename.settings;

import android.app.Activity;
import android.widget.Toast;

import betlic.fortis.yungo.R;

import com.jalvatra.logging.Logger;

import unique.packagename.features.voicemail.VoicemailInfo;
import unique.packagename.features.voicemail.VoicemailManager;

final class VoicemailLoadTask extends VoicemailTask
{
    /**
     * Written by doInBackground on the worker thread and read by onTaskComplete on the UI thread
     * once AsyncTask delivers the result.
     */
    private VoicemailInfo settings;

    public VoicemailLoadTask(final VoicemailSettingsFragment voicemailSettingsFragment, final Activity activity,
            final String title, final String message)
    {
        super(voicemailSettingsFragment, activity, title, message);
    }

    @Override
    protected final Object doInBackground(final Object[] params)
    {
        settings = VoicemailManager.fetchVoicemail();
        return null;
    }

    @Override
    protected final void onTaskComplete()
    {
        final VoicemailInfo voicemailInfo = settings;
        new StringBuilder("MainVoicemailActivity retrieved settings : ").append(voicemailInfo);
        Logger.debug();
        // A null fetch result is treated as a failure, and the fragment's preferences are left as
        // they were.
        if (voicemailInfo == null)
            Toast.makeText(activity, R.string.voicemail_error_retrieving_settings, Toast.LENGTH_LONG).show();
        else
            fragment.applyVoicemailInfo(settings);
    }
}
