/*
 * Hosts the main screen: one tab fragment in the container and a MoreFragment in the left drawer,
 * switched through showTab and an ActionBarDrawerToggle. onCreate starts a background version
 * check against the hello endpoint, and handler turns its result into a mandatory or optional
 * update dialog on the UI thread; otherwise monitoring starts directly. It also forwards share and
 * call intents, tracks the feedback request and starts event sync when the account lacks a
 * sync-finished marker. Drawer callbacks write moreFragment.drawerClosed, which onBackPressed and
 * MoreFragment.onStop read.
 */
package unique.packagename.tabs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import betlic.fortis.yungo.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.jalvatra.log.Logger;

import unique.packagename.BaseActivity;
import unique.packagename.TitleProvider;
import unique.packagename.VippieApplication;
import unique.packagename.avatarpicker.AvatarChangeListener;
import unique.packagename.callslog.CallLogFragment;
import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.contacts.view.ContactsFragment;
import unique.packagename.events.sync.EventsSyncService;
import unique.packagename.http.FastPostHttp;
import unique.packagename.messages.MessagesTabFragment;
import unique.packagename.messages.ThreadsFragment;
import unique.packagename.messages.share.ShareMessagesActivity;
import unique.packagename.settings.SettingsManager;
import unique.packagename.util.CallInterceptor;
import unique.packagename.util.ShareIntents;

/**
 * Tabbed dialer with pages Contacts, Recents and Messages.
 */
public class TabsFragmentActivity extends BaseActivity
	implements AvatarChangeListener
{
    Fragment currentFragment;
    MoreFragment moreFragment;
    private ActionBar actionBar;
    private ActionBarDrawerToggle drawerToggle;
    private View drawerView;
    DrawerLayout drawerLayout;
    /**
     * Built with the default constructor while the activity is constructed, so it runs on the main
     * looper and the version-check thread can show dialogs through it; what 0 carries release
     * notes for a mandatory update, what 1 for an optional one.
     */
    Handler handler = new Handler()
	{
	    public final void handleMessage(Message message)
	    {
		super.handleMessage(message);
		switch (message.what)
		{
		    case 0:
			final String obligatoryNotes = (String) message.obj;
			final AlertDialog.Builder obligatoryBuilder = new AlertDialog.Builder(TabsFragmentActivity.this);

			obligatoryBuilder.setTitle(R.string.hello_title_obligatory);
			obligatoryBuilder.setMessage(getString(R.string.hello_message_obligatory) + "\n" + obligatoryNotes);
			obligatoryBuilder.setPositiveButton(getText(R.string.hello_update), new android.content.DialogInterface.OnClickListener()
			{
			    public final void onClick(DialogInterface dialog, int which)
			    {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.yungo.fortis"));
				startActivity(intent);
			    }
			});
			obligatoryBuilder.setNegativeButton(getText(R.string.hello_exit), new android.content.DialogInterface.OnClickListener()
			{
			    public final void onClick(DialogInterface dialog, int which)
			    {
				VippieApplication.logout();
				finish();
			    }
			});

			final AlertDialog ad2 = obligatoryBuilder.create();
			// A mandatory update cannot be dismissed: the user must either open the market page or
			// log out and close the activity.
			ad2.setCancelable(false);
			ad2.setCanceledOnTouchOutside(false);
			ad2.show();
			break;
		    case 1:
			final String optionalNotes = (String) message.obj;
			final AlertDialog.Builder optionalBuilder = new AlertDialog.Builder(TabsFragmentActivity.this);
			optionalBuilder.setTitle(R.string.hello_title_optional);
			optionalBuilder.setMessage(getString(R.string.hello_message_optional) + "\n" + optionalNotes);
			optionalBuilder.setPositiveButton(getText(R.string.hello_update), new android.content.DialogInterface.OnClickListener()
			{
			    public final void onClick(DialogInterface dialog, int which)
			    {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.yungo.fortis"));
				startActivity(intent);
			    }
			});
			// Declining starts monitoring here, since the version-check thread returned without
			// doing so.
			optionalBuilder.setNegativeButton(getText(R.string.hello_do_not_update), new android.content.DialogInterface.OnClickListener()
			{
			    public final void onClick(DialogInterface dialog, int which)
			    {
				dialog.dismiss();
				VippieApplication.startMonitoring();
			    }
			});
			optionalBuilder.create().show();
			break;
		    default:
			break;
		}
	    };
	};

    /**
     * The home screen's tabs; the value is what putTabExtra stores.
     */
    public enum Tabs
    {
	TAB_CONTACTS(0), TAB_CALLSLOG(1), TAB_MESSAGES(2);

	private final int value;

	Tabs(int value)
	{
	    this.value = value;
	}

	public int getValue()
	{
	    return value;
	}
    }

    /**
     * Stores the enum itself as a Serializable under EXTRA_DEFAULT_TAB; onCreate reads it back to
     * pick the first fragment, using ContactsFragment when it is absent.
     */
    public static Intent createIntent(Context context, Tabs tab)
    {
	Intent intent = new Intent(context, TabsFragmentActivity.class);
	intent.putExtra("EXTRA_DEFAULT_TAB", tab);
	return intent;
    }

    /**
     * Stores the tab's int value, for example 2 for TAB_MESSAGES, under a key other than the one
     * createIntent uses.
     */
    public static Intent putTabExtra(Tabs tab, Intent intent)
    {
	return intent.putExtra("start_tab_extra", tab.getValue());
    }

    public static Intent putShowTabExtra(Intent intent)
    {
	return intent.putExtra("EXTRA_SHOW_TAB", 3);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);

	Logger.debug();

	// The version check runs only while the pending flag is unset; once set, later creations only
	// restart monitoring when the SIP manager reports no registration.
	if (!VippieApplication.isPendingFlag())
	{
	    new Thread(new Runnable()
	    {
		// Runs off the main thread because fetchHelloResponse makes a blocking POST; all UI work
		// goes back through handler.
		public final void run()
		{
		     // Fetch HELLO
		     final String response = TabsFragmentActivity.fetchHelloResponse();
		     final String versionName = VippieApplication.getAppVersionName();
		     new StringBuilder("DialerTabsFragmentActivity: response from Hello: ")
			     .append(response)
			     .append(" version is: ")
			     .append(versionName);
		     Logger.debug();
		     
		     if (response != null)
		     {
			 // Responses of three characters or fewer are not parsed and go straight to
			 // monitoring, as a null response does below.
			 if (response.length() > 3)
			 {
			     try
			     {
				 final JSONObject json = new JSONObject(response);
				 // A missing mv, cv or rn key, or any non-numeric version part, throws and lands
				 // in the catch.
				 final String mandatoryVersion = json.getString("mv");
				 final String currentVersion = json.getString("cv");
				 final String releaseNotes = json.getString("rn");

				 final String[] versionParts = versionName.split("\\.");
				 final String[] mandatoryParts = mandatoryVersion.split("\\.");
				 final String[] optionalParts = currentVersion.split("\\.");

				 // Set before comparing so later onCreate calls skip the check even while an
				 // update dialog is pending.
				 VippieApplication.setPendingFlag(true);

				 // Compares dotted parts numerically from the left: the first larger installed
				 // part stops the loop, the first smaller one requests the mandatory dialog.
				 // Example: installed 2.3.1 against 2.4 gives 2=2, then 3<4, so message 0 is sent;
				 // installed 2.5.0 stops at 5>4.
				 for (int j = 0; j < mandatoryParts.length; j++)
				 {
				     if (Integer.valueOf(versionParts[j]) > Integer.valueOf(mandatoryParts[j]))
				     {
					 break;
				     }

				     if (Integer.valueOf(versionParts[j]) < Integer.valueOf(mandatoryParts[j]))
				     {
					 handler.sendMessage(handler.obtainMessage(0, releaseNotes));
					 return;
				     }
				 }

				 // Runs only when the mandatory check did not return. If the installed version is
				 // at least as new as both versions, the thread shows no dialog and calls
				 // startMonitoring here.
				 for (int k = 0; k < optionalParts.length; k++)
				 {
				     if (Integer.valueOf(versionParts[k]) > Integer.valueOf(optionalParts[k]))
				     {
					 break;
				     }

				     if (Integer.valueOf(versionParts[k]) < Integer.valueOf(optionalParts[k]))
				     {
					 // Installed 2.4.0 against current 2.4.2 reaches 0<2 at the third part and
					 // sends message 1, leaving monitoring to the dialog's decline button.
					 handler.sendMessage(handler.obtainMessage(1, releaseNotes));
					 return;
				     }
				 }
				 VippieApplication.startMonitoring();
			     }
			     catch (Exception e)
			     {
				 // A parsing or comparison failure still sets the pending flag and starts
				 // monitoring.
				 Logger.error("DialerActivity problem parsing version response, conditionaly register", e);
				 // Conditional registration
				 VippieApplication.setPendingFlag(true);
				 VippieApplication.startMonitoring();
			     }

			 }
			 else
			 {
			     // Conditional registration
			     VippieApplication.startMonitoring();
			 }
		     }
		     else
		     {
			 // A null response means the POST failed; fetchHelloResponse has already logged the
			 // exception.
			 Logger.warn();
			 // Conditional registration
			 VippieApplication.startMonitoring();
		     }
		 }
	    }).start();
	}
	else if (!VippieApplication.getSipManager().isRegistered())
	{
	    Logger.debug();
	    // Conditional registration
	    VippieApplication.startMonitoring();
	}

	handleShareIntent(getIntent());
	handleDeepLink(getIntent());

	SettingsManager settings = VippieApplication.getSettings().getSettingsManager();
	// Until the feedback flag is set, each creation parses the launch counter and first-launch
	// time, so both settings must hold numbers.
	if (!Boolean.parseBoolean(settings.getSetting("feedback_request_shown").value))
	{
	    int feedbackRequestCounter = Integer.parseInt(settings.getSetting("launch_counter").value);
	    long firstLaunchDate = Long.parseLong(settings.getSetting("key_first_launch_date").value);

	    String.format("App launched: %s times, you need %d millis for feedback request", feedbackRequestCounter,
		    firstLaunchDate + 172800000 - System.currentTimeMillis());
	    Logger.debug();

	    if (feedbackRequestCounter >= 5)
	    {
		long now = System.currentTimeMillis();

		// Needs at least five launches and 172800000 ms since the first launch: with a first
		// launch at T, a fifth launch at T+100000000 changes nothing, one at T+172800000 or later
		// sets and saves the flag.
		if (now >= firstLaunchDate + 172800000)
		{
		    settings.getSetting("feedback_request_shown").setValue(true);
		    settings.saveToDefaultPreferences();
		}
	    }
	}

	// Account
	Logger.debug();
	Account account = AccountAuthenticator.getAccount(TabsFragmentActivity.this);
	AccountManager accountManager = AccountManager.get(TabsFragmentActivity.this);

	// TextUtils.isEmpty treats a null or empty marker alike, so sync starts on each creation until
	// that user data is filled in.
	if (TextUtils.isEmpty(accountManager.getUserData(account, "betlic.fortis.yungo.EVENTS_SYNC_FINISHED")))
	{
	    // start sync
	    EventsSyncService.start(TabsFragmentActivity.this);
	}

	setContentView(R.layout.drawer_layout);
	setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

	setupActionBar();

	Tabs defaultTab = (Tabs) getIntent().getSerializableExtra("EXTRA_DEFAULT_TAB");

	FragmentManager fragmentManager = getSupportFragmentManager();
	// After a recreation the fragment manager has already restored the container's fragment, so a
	// new one is added only when none is found, avoiding two stacked tab fragments.
	currentFragment = fragmentManager.findFragmentById(R.id.container);

	if (currentFragment == null)
	{
	    //@formatter:off
	    if (defaultTab != null)
	    {
		switch (defaultTab)
		{
		    case TAB_CALLSLOG:
			currentFragment = CallLogFragment.newInstance();
			break;
		    case TAB_MESSAGES:
			currentFragment = MessagesTabFragment.newInstance();
			break;
		    case TAB_CONTACTS:
		    default:
			currentFragment = ContactsFragment.newInstance();
			break;
    	        }
	    }
	    else
	    {
	        currentFragment = ContactsFragment.newInstance();
	    }
	    //@formatter:on	   
                    
	    fragmentManager.beginTransaction().add(R.id.container, currentFragment).commit();
	}  
	     
	actionBar = getSupportActionBar(); 
	drawerView = findViewById(R.id.left_drawer);
	drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);	
	
	// The callbacks swap the action bar between the tab's title and options and the more_menu
	// title, and record the state in moreFragment.drawerClosed.
	this.drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close)
	{
	    public void onDrawerClosed(View view)
	    {
		super.onDrawerClosed(view);

		// currentFragment must implement TitleProvider; the title is recomputed each time the
		// drawer closes.
		String title = ((TitleProvider) currentFragment).getTitle(view.getContext());
		currentFragment.setHasOptionsMenu(true);
		getSupportActionBar().setTitle(title);
		supportInvalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
		moreFragment.drawerClosed = true;
	    }

	    public void onDrawerOpened(View drawerView)
	    {
		super.onDrawerOpened(drawerView);
		currentFragment.setHasOptionsMenu(false);
		getSupportActionBar().setTitle(R.string.more_menu);
		supportInvalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
		moreFragment.drawerClosed = false;
	    }
	};

	drawerToggle.setDrawerIndicatorEnabled(true);
	drawerLayout.setDrawerListener(drawerToggle);

	// replace discards any restored drawer fragment, so the MoreFragment held here is the one the
	// drawer shows.
	moreFragment = new MoreFragment();
	getSupportFragmentManager().beginTransaction().replace(R.id.left_drawer, moreFragment).commit();
    }

    /**
     * Forwards an incoming share to ShareMessagesActivity with its extras copied.
     */
    private void handleShareIntent(Intent intent)
    {
	if (ShareIntents.isShareIntent(intent))
	{
	    Intent newIntent = new Intent(TabsFragmentActivity.this, ShareMessagesActivity.class);
	    ShareIntents.copyShareExtras(intent, newIntent);
	    startActivity(newIntent);
	}
    }

    /**
     * Handles intents delivered to an existing instance with the same call and share handlers as
     * onCreate.
     */
    protected void onNewIntent(Intent intent)
    {
	Logger.debug();
	super.onNewIntent(intent);
	handleDeepLink(intent);
	handleShareIntent(intent);
	Logger.debug();
    }

    /**
     * Each case returns without a transaction when currentFragment is already an instance of the
     * class that case checks, keeping that fragment; otherwise a new fragment replaces the
     * container's content.
     */
    public final void showTab(Tabs tab)
    {
	//@formatter:off
	switch (tab)
	{
	    case TAB_CALLSLOG:
	        if (!(currentFragment instanceof CallLogFragment))
	        {
	            currentFragment = CallLogFragment.newInstance();
	        }
	        else 
	        {
	            return;
	        }
	        break;
            case TAB_MESSAGES:
                if (!(currentFragment instanceof ThreadsFragment))
                {
                    currentFragment = MessagesTabFragment.newInstance();
                }
                else
                {
                    return;
                }
                break;
            case TAB_CONTACTS:
                if (!(currentFragment instanceof ContactsFragment))
                {
                    currentFragment = ContactsFragment.newInstance();
                }
                else
                {
                    return;
                }
                break;
	}
	//@formatter:on
	// show new tab
	getSupportFragmentManager().beginTransaction().replace(R.id.container, currentFragment).commit();
    }

    /**
     * Only a call action with data is handled: the URI string is percent-decoded, for example %2B
     * becomes +, stored as the interceptor's pending number, and message 7 is sent to the
     * interceptor's handler.
     */
    private void handleDeepLink(Intent intent)
    {
	if (intent != null)
	{
	    CallInterceptor externalCallIntentListener = new CallInterceptor(this);
	    String action = intent.getAction();
	    Uri data = intent.getData();
	    if (CallInterceptor.isCallAction(action) && data != null)
	    {
	        externalCallIntentListener.pendingNumber = Uri.decode(data.toString());
	        externalCallIntentListener.handler.sendEmptyMessage(7);	    
	    }
	}
    }

    protected void onPause()
    {
	super.onPause();
    }

    public void onDestroy()
    {
	Logger.debug();
	this.drawerToggle.setDrawerIndicatorEnabled(false);
	super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
	Logger.error();
	// While the drawer is open, back only closes it
	if (!moreFragment.drawerClosed)
	{
	    closeDrawer();
	}
	else
	{
	    super.onBackPressed();
	}
    }

    /**
     * Posts os=and and dv set to the app version to the storage's /hello.ashx URL and returns the
     * body; any exception is logged and yields null. The call blocks, and in this class it runs
     * only on the version-check thread.
     */
    static String fetchHelloResponse()
    {
	String responseString = null;
	final String version = VippieApplication.getAppVersionName();
	final List<NameValuePair> dataToSend = new ArrayList<NameValuePair>(2);
        dataToSend.add(new BasicNameValuePair("os", "and"));
        dataToSend.add(new BasicNameValuePair("dv", version));
        final FastPostHttp fastPostHttp = new FastPostHttp();
	try
	{
	    responseString = fastPostHttp.post(dataToSend, VippieApplication.getStorage().getUrl("/hello.ashx"));
	}
	catch (Exception e1)
	{
	    Logger.error("Error setting voicemail attachmend send email ", e1);
	}
	return responseString;
    }
    
    public void nop(View v)
    {
	
    }

    public void forceCrash(View view)
    {
	throw new RuntimeException("This is a crash");
    }
    
    /**
     * Called from back handling and from MoreFragment.onStop; drawerClosed is updated afterwards
     * by the toggle's onDrawerClosed, not here.
     */
    public final void closeDrawer()
    {
	this.drawerLayout.closeDrawer(this.drawerView);
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
	super.onPostCreate(savedInstanceState);
	// Matches the drawer indicator to the restored drawer state; drawerToggle exists here because
	// onCreate built it.
	this.drawerToggle.syncState();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
	super.onConfigurationChanged(newConfig);
	this.drawerToggle.onConfigurationChanged(newConfig);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
	// Pass the event to ActionBarDrawerToggle, if it returns
	// true, then it has handled the app icon touch event
	if (this.drawerToggle.onOptionsItemSelected(item))
	{
	    return true;
	}
	return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume()
    {
	super.onResume();
	// If there was a pending selected menu item, presumably from before an
	// activity navigation call, re-apply the selection highlighting in the
	// menu.
	View line = moreFragment.selectedMenuItem;
	if (line != null)
	{
	    line.setSelected(true);
	}
    }
    
    @Override
    public final void onAvatarChanged()
    {
	// updateAvatar touches views, so it is posted to the UI thread; the null check covers a call
	// before onCreate has created moreFragment.
	this.runOnUiThread(new Runnable()
	{
	    public final void run()
	    {
		if (moreFragment != null)
		{
		    moreFragment.updateAvatar();
		}
	    }
	});
    }
    
    @Override
    public final String getScreenTitle()
    {
	return getString(R.string.contacts_title);
    }
}
