/*
 * Builds an Android settings screen from a header resource, opens other screens for specific
 * headers and runs the logout flow. Logout starts at a confirmation dialog that calls
 * PushRegistrar.register(false, this). Its onSuccess result, or a logoutReceiver broadcast whose
 * "logout_state" extra is true, marks a pending launch and schedules account removal through the
 * shared handler. The handler removes the account on message 1 and runs server deactivation on a
 * background thread on message 0. The header list is cached in one field, so every adapter set on
 * the screen wraps that same list.
 */
package unique.packagename.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.Toast;

import betlic.fortis.yungo.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unique.packagename.VippieApplication;
import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.dialer.AboutAndHelpActivity;
import unique.packagename.features.profile.UserDidNumberActivity;
import unique.packagename.features.starredmessages.StarredMessagesActivity;
import unique.packagename.features.tellfriend.TellFriendActivity;
import unique.packagename.http.FastPostHttp;
import unique.packagename.service.cloud.PushRegistrar;
import unique.packagename.service.cloud.RegistrationCallback;
import unique.packagename.settings.preference.HeaderAdapter;
import unique.packagename.settings.preference.SettingsPreferenceActivity;
import unique.packagename.settings.preference.SettingsPreferenceFragment;

import com.jalvatra.account.Account2;
import com.jalvatra.log.Logger;

public class SettingsActivity extends SettingsPreferenceActivity implements RegistrationCallback
{

    /**
     * Set by onBuildHeaders, or copied from the first adapter passed to setListAdapter if still
     * null; after that every new adapter reuses this list.
     */
    private List<Header> headers;

    /**
     * Shared by every bound preference; it always returns true, so the new value is always saved
     * after the summary is updated.
     */
    static Preference.OnPreferenceChangeListener summaryUpdateListener = new Preference.OnPreferenceChangeListener()
    {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value)
        {
            String stringValue = value.toString();
            if (preference instanceof ListPreference)
            {
                ListPreference listPreference = (ListPreference) preference;
                // findIndexOfValue returns -1 when the value is not among the entry values, which
                // clears the summary; with values {"a","b"} and value "b" the index is 1 and
                // entries[1] is shown.
                int prefIndex = listPreference.findIndexOfValue(stringValue);
                preference.setSummary(prefIndex >= 0 ? listPreference.getEntries()[prefIndex] : null);
            }
            else if (preference instanceof RingtonePreference)
            {
                // An empty stored value is shown as the silent-ringtone label instead of being
                // parsed as a URI.
                if (TextUtils.isEmpty(stringValue))
                {
                    preference.setSummary(R.string.pref_ringtone_silent);
                }
                else
                {
                    Ringtone ringtone = RingtoneManager.getRingtone(preference.getContext(), Uri.parse(stringValue));
                    // getRingtone returns null when the URI cannot be resolved, so the summary is
                    // cleared rather than dereferencing null.
                    if (ringtone == null)
                    {
                        preference.setSummary(null);
                    }
                    else
                    {
                        String name = ringtone.getTitle(preference.getContext());
                        preference.setSummary(name);
                    }
                }
            }
            else
            {
                // Any other preference type shows the plain string form of its value.
                preference.setSummary(stringValue);
            }
            return true;
        }
    };

    /**
     * Shows the preference's current value as its summary and keeps it updated.
     */
    static void bindPreferenceSummaryToValue(Preference preference)
    {
        // Attaches the listener, then calls it once with the stored value so the summary is right
        // before any change. The key defaults to "" when unset, and getString throws if the key
        // holds a non-string value, so only string-backed preferences should be bound.
        preference.setOnPreferenceChangeListener(summaryUpdateListener);
        summaryUpdateListener.onPreferenceChange(preference,
                PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                .getString(preference.getKey(), ""));
    }

    private BroadcastReceiver logoutReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context ctx, Intent arg1)
        {
            // A true extra follows the same path as onSuccess; false or a missing extra only shows
            // the abort message.
            if (arg1.getBooleanExtra("logout_state", false))
            {

                VippieApplication.markPendingLaunch();
                scheduleAccountRemoval();

            }
            else
            {

                Toast.makeText(ctx, R.string.settings_logout_abort_msg, Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * Does nothing when no account exists. Otherwise it cancels contact sync, logs out and asks
     * AccountManager to remove the account asynchronously.
     */
    private void removeAccount()
    {
        AccountManager am = AccountManager.get(this);

        Account account = AccountAuthenticator.getAccount(this);

        if (account != null)
        {
            // Stops any running contacts sync for the account before the account is removed.
            ContentResolver.cancelSync(account, ContactsContract.AUTHORITY);
            VippieApplication.logout();
            // A null handler makes AccountManager deliver the callback on the main thread.
            am.removeAccount(account, new AccountManagerCallback<Boolean>()
            {

                @Override
                public void run(AccountManagerFuture<Boolean> arg0)
                {
                    VippieApplication.resetAccountData(SettingsActivity.this);
                    // Calls itself again after clearing app data, so the removal repeats for as
                    // long as AccountAuthenticator.getAccount still returns an account.
                    removeAccount();

                }

            }, null);

        }
    }

    /**
     * Hands the work to the handler, so removal runs on the handler's thread whichever thread
     * delivers this callback.
     */
    @Override
    public void onSuccess()
    {

        VippieApplication.markPendingLaunch();
        scheduleAccountRemoval();

    }

    @Override
    public void onFailure()
    {
        // The callback thread is not known here, so the toast is moved onto the UI thread.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                Toast.makeText(SettingsActivity.this, R.string.settings_logout_abort_msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Can be called from any thread. Posting first and then sending message 1 queues removal
     * behind the messages already waiting on the handler.
     */
    final void scheduleAccountRemoval()
    {
        handler.post(new Runnable()
        {

            @Override
            public void run()
            {
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Created in a field initializer, so it binds to the looper of the thread constructing the
     * activity. Message 0 deactivates on the server, 1 removes the local account and 2 only logs
     * out.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
            case 0:
            {
                // deactivateAccount does blocking network I/O, which Android does not allow on the
                // main thread.
                new Thread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        String result = deactivateAccount();

                        Logger.trace();

                        // A null result means the request threw and was logged; in that case
                        // nothing further happens and no message is shown.
                        if (result != null)
                        {
                            if ("200".equals(result))
                            {

                                scheduleAccountRemoval();

                            }
                            else
                            {
                                // The error toast is posted to the handler because this code runs
                                // on the worker thread.
                                handler.post(new Runnable()
                                {

                                    @Override
                                    public void run()
                                    {
                                        Toast.makeText(SettingsActivity.this, getText(R.string.error_deactivating), Toast.LENGTH_LONG).show();
                                    }
                                });

                            }
                        }

                    }

                }).start();
                break;
            }
            case 1:
            {
                removeAccount();
                break;
            }
            case 2:
            {
                VippieApplication.logout();

                break;
            }

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        AppSettings settings = VippieApplication.getSettings();
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Binds the application's preference store to the default SharedPreferences before any
        // settings fragment reads it.
        settings.getPreferenceStore().bind(defaultPrefs);

        // The up arrow is handled in onOptionsItemSelected, which finishes the activity.
        ActionBar supportActionBar = super.getDelegate().getSupportActionBar();
        if (supportActionBar != null)
        {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    @Override
    public void onHeaderClick(Header header, int position)
    {
        // The base class handles the header first, for example opening its fragment; the ids below
        // then start extra activities.
        super.onHeaderClick(header, position);
        if (header.id == R.id.settings_header_prefs_starredmsg)
        {
            Intent i = new Intent(this, StarredMessagesActivity.class);
            i.putExtra("all", true);
            startActivity(i);
        }
        else if (header.id == R.id.settings_header_change_number)
        {
            // Request code 10 is matched in onActivityResult to store the returned display name.
            startActivityForResult(new Intent(this, UserDidNumberActivity.class), 10);
        }
        else if (header.id == R.id.settings_header_logout)
        {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.settings_logout_title);
            builder.setMessage(getString(R.string.settings_logout_msg));

            builder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    // Unregisters push, and the outcome arrives in onSuccess or onFailure; logout
                    // goes ahead only on success.
                    PushRegistrar.register(false, SettingsActivity.this);
                }
            });

            // Cancel only closes the dialog.
            builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {

                }
            });

            AlertDialog dlg = builder.create();
            dlg.show();
        }
        else if (header.id == R.id.settings_header_about)
        {
            startActivity(new Intent(this, AboutAndHelpActivity.class));
        }
        else if (header.id == R.id.settings_header_free_credit)
        {
            startActivity(new Intent(this, TellFriendActivity.class));
        }
        else if (header.id == R.id.settings_header_tell_friend)
        {
            Intent i = new Intent(this, TellFriendActivity.class);
                i.putExtra("extra_share", true);
                startActivity(i);

        }
    }

    @Override
    public void setListAdapter(ListAdapter adapter)
    {

        // Each adapter item is cast to Header, so the adapter must contain only headers.
        if (headers == null)
        {
            headers = new ArrayList<Header>();
            int count = adapter.getCount();
            for (int i = 0; i < count; i++)
            {
                Header h = (Header) adapter.getItem(i);
                headers.add(h);
            }
        }

        super.setListAdapter(new HeaderAdapter(this, headers));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            if (requestCode == 10)
            {

                // The new display name is carried in the result intent's action string.
                VippieApplication.getSettings().getPreferenceStore().put("settings_key_display_name", data.getAction());
            }
        }
    }

    /**
     * Static and blocking: it posts login "l" and password "p" to the remove.ashx URL and returns
     * the response body. Any exception is logged and turned into a null return.
     */
    static String deactivateAccount()
    {

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        Account2 settings = VippieApplication.getSettings();
        nameValuePairs.add(new BasicNameValuePair("l", settings.getLogin()));
        nameValuePairs.add(new BasicNameValuePair("p", settings.getPassword()));

        String result = null;
        FastPostHttp fhttp = new FastPostHttp();
        try
        {

            result = fhttp.post(nameValuePairs, VippieApplication.getStorage().buildUrl("/remove.ashx"));

        }
        catch (Exception ex)
        {
            Logger.error("Error deactivating account ", ex);
        }

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            // app icon in action bar clicked; close this screen.
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onIsMultiPane()
    {
        // The mask keeps only the screen-size bits, so two panes are used only on screens classed
        // as extra large.
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onBuildHeaders(List<Header> target)
    {
        // Keeping the list the framework fills means setListAdapter finds headers already set and
        // wraps this list instead of copying the adapter.
        loadHeadersFromResource(R.xml.settings, target);
        headers = target;
        for (Header header : target)
        {

        }

    }

    @Override
    protected boolean isValidFragment(String fragmentName)
    {
        // Only these five fragment class names may be opened by PreferenceActivity, whether named
        // by a header or an incoming intent; any other name is rejected.
        return SettingsPreferenceFragment.class.getName().equals(fragmentName) || SipSettingsFragment.class.getName().equals(fragmentName)
                || VideoSettingsFragment.class.getName().equals(fragmentName) || VoicemailSettingsFragment.class.getName().equals(fragmentName)
                || ContactSyncSettingsFragment.class.getName().equals(fragmentName);
    }
}
