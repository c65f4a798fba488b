/*
 * Shows a splash screen while it makes sure an account exists and its contact sync is set up, then
 * opens the tabbed main screen and closes itself. onCreate either queues retryTask at once or
 * checks the account's auth token and sync state on a worker thread. These paths lead to
 * checkAccountAndProceed, reached through the handler, the sync broadcast, an account-removal
 * callback or a tap. That method creates an account when none exists, then calls startMainTabs.
 * startMainTabs records first-run or launch-count settings and starts TabsFragmentActivity.
 */
package unique.packagename;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import betlic.fortis.yungo.R;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalvatra.logging.Logger;

import java.io.IOException;

import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.events.service.EventsService;
import unique.packagename.features.splash.SplashEventManager;
import unique.packagename.notification.NotificationService;
import unique.packagename.registration.DeviceId;
import unique.packagename.settings.SettingsManager;
import unique.packagename.tabs.TabsFragmentActivity;
import unique.packagename.util.ShareIntents;
import unique.packagename.util.StorageUtils;

public class Main extends Activity {

    static final String logTag = Main.class.getSimpleName();

    /**
     * Listens for the contacts-sync broadcast for this activity's lifetime; it is unregistered in
     * onDestroy and checked by onTouchEvent.
     */
    private BroadcastReceiver syncReceiver;
    private BroadcastReceiver accountReceiver;
    private FirebaseAnalytics analytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(SplashEventManager.getSplashLayout());
        analytics = FirebaseAnalytics.getInstance(this);
        syncReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                    // Only the extra value "ok" triggers the account check; any other value, or
                    // none, is ignored and the splash keeps waiting for another trigger.
                    if ("ok".equals(intent.getStringExtra("betlic.fortis.yungo.CONTACTS_SYNC"))){
                        // Retry account check
                        runOnUiThread(retryTask);
                    }
            }
        };

        // Registered before the token thread starts, so an initial sync requested below cannot
        // finish before anyone is listening.
        registerReceiver(syncReceiver, new IntentFilter("betlic.fortis.yungo.CONTACTS_SYNC"));

        final Account xmppAccount = AccountAuthenticator.getAccount(this);
        // With no account yet, the token check is skipped and checkAccountAndProceed runs next,
        // which starts account creation.
        if (xmppAccount == null) {
            handler.post(retryTask);
        } else {
            Thread getTokenThread = new Thread() {
                public void run() {
                    // With no activity and no callback, this returns a future that is read by the
                    // blocking getResult below, which is why the work runs on its own thread
                    // instead of the main thread.
                    AccountManagerFuture<Bundle> tokenFuture = AccountManager.get(Main.this).getAuthToken(xmppAccount, "", null, null, null, null);
                    try {
                        // Keeps the splash up for at least two seconds on this path before waiting
                        // for the token.
                        sleep(2000);
                        Bundle bundle = tokenFuture.getResult();
                        String authtoken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                        if (TextUtils.isEmpty(authtoken)) {
                            Log.w(logTag, "getAuthToken empty token!");
                            handler.post(retryTask);
                        } else {
                            String syncedUsername = VippieApplication.getSettings().getSyncedUsername();
                            // A stored synced username means the account is usable; without one,
                            // the account is removed and the flow restarts from account creation.
                            if (TextUtils.isEmpty(syncedUsername) == false) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean requestedInitialSync = false;
                                        Account account = AccountAuthenticator.getAccount(Main.this);
                                        String finishedSync = AccountManager.get(Main.this).getUserData(account, "betlic.fortis.yungo.CONTACTS_FINISHED_SYNC");
                                        // An empty CONTACTS_FINISHED_SYNC user-data value means
                                        // the first contacts sync has not completed for this
                                        // account.
                                        if (TextUtils.isEmpty(finishedSync)){
                                            requestedInitialSync = true;
                                            Bundle bundle = new Bundle();
                                            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                                            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                                            // Requests an immediate manual sync, then a periodic
                                            // sync every 86400 seconds, that is once a day.
                                            ContentResolver.requestSync(account, ContactsContract.AUTHORITY, bundle);
                                            ContentResolver.addPeriodicSync(account,
                                                    ContactsContract.AUTHORITY,
                                                    new Bundle(),
                                                    86400L);

                                        }
                                        // When the initial sync was requested, no retry is queued;
                                        // the flow continues when syncReceiver gets the "ok"
                                        // broadcast.
                                        if (!requestedInitialSync) {
                                            handler.post(retryTask);
                                        }
                                    }
                                });
                            } else {
                                // Cancels any pending contacts sync before the account is removed.
                                ContentResolver.cancelSync(xmppAccount, ContactsContract.AUTHORITY);

                                AccountManager accountManager = AccountManager.get(Main.this);
                                accountManager.removeAccount(xmppAccount, new AccountManagerCallback<Boolean>() {
                                    @Override
                                    public void run(AccountManagerFuture<Boolean> future) {
                                        // Runs whatever the removal result: it clears stored
                                        // account data and re-runs the check, which takes the
                                        // no-account branch if the removal took effect.
                                        VippieApplication.resetAccountData(Main.this);
                                        checkAccountAndProceed();
                                    }
                                }, null);
                            }

                        }
                    } catch (OperationCanceledException e) {
                        // Any failure while getting the token falls back to the account check on
                        // the main thread via the handler.
                        handler.post(retryTask);
                        Log.e(logTag, "OperationCanceledException", e);
                    } catch (IOException e) {
                        handler.post(retryTask);
                        Log.e(logTag, "IOException", e);
                    } catch (AuthenticatorException e) {
                        handler.post(retryTask);
                        Log.e(logTag, "AuthenticatorException", e);
                    } catch (InterruptedException e) {
                        Log.e(logTag, "AuthenticatorException", e);
                        handler.post(retryTask);
                    }
                }
            };
            getTokenThread.start();
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so posted tasks run there.
     */
    Handler handler = new Handler();
    Runnable retryTask = new MainRunnable();

    /**
     * Each run re-enters checkAccountAndProceed; the single retryTask instance is what gets posted
     * and later removed by reference.
     */
    private class MainRunnable implements Runnable {
        @Override
        public void run() {
            checkAccountAndProceed();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (syncReceiver != null) {
            unregisterReceiver(syncReceiver);
        }
        if (accountReceiver != null) {
            unregisterReceiver(accountReceiver);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When neither receiver field is set, a tap removes any queued retry and proceeds directly.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (syncReceiver == null && accountReceiver == null) {
                handler.removeCallbacks(retryTask);
                checkAccountAndProceed();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Several triggers can call this. Once finish() has run, the isFinishing guard stops later
     * calls from starting the tabs screen again.
     */
    final synchronized void checkAccountAndProceed() {
        if (isFinishing()) {
            return;
        }
        Account xmppAccount = AccountAuthenticator.getAccount(this);
        if (xmppAccount == null) {
            String accountType = getText(R.string.account_type).toString();
            // Passing this activity lets AccountManager launch the authenticator's sign-up screen
            // itself; the callback ignores the result and always continues to the tabs.
            AccountManager.get(this).addAccount(accountType, null, null, null, this, new AccountManagerCallback<Bundle>() {
                @Override
                public void run(AccountManagerFuture<Bundle> bundleAccountManagerFuture) {
                    setFirebaseLoginProperty();
                    startMainTabs();
                    finish();
                }
            }, null);
        } else {
            setFirebaseLoginProperty();
            // The signed-in event is logged only when an account already existed, not after one is
            // created.
            analytics.logEvent(getString(R.string.firebase_signed_in), null);
            startMainTabs();
            finish();
        }
    }

    final void setFirebaseLoginProperty() {
        analytics.setUserProperty(getString(R.string.firebase_login), VippieApplication.getSettings().getLogin());
    }

    final void startMainTabs() {
        EventsService.start(this);
        NotificationService.start(this);
        VippieApplication.setAppRunning(true);

        Account account = AccountAuthenticator.getAccount(this);
        AccountManager amgr = AccountManager.get(this);

        // firstRun is empty for a new account or when no account exists, and either case selects
        // the first-run branch.
        String first_run = null;
        if (account != null) {
            first_run = amgr.getUserData(account, "firstRun");
        }

        if (TextUtils.isEmpty(first_run)) {
            Logger.debug();
            new StringBuilder("New device Id sip instance like: ").append(DeviceId.getUdid());
            Logger.debug();
            new StringBuilder("New device Id for reg: ").append(DeviceId.getDeviceIdentifier(this));
            Logger.debug();

            StorageUtils.initStorage(this);

            if (account != null) {
                // Marks the account so that later launches take the launch-counter branch.
                amgr.setUserData(account, "firstRun", "false");
            }

            SettingsManager settings = VippieApplication.getSettings().registerSipAccount();

            if(!Boolean.parseBoolean(settings.get("feedback_request_shown").value)) {
                // A first launch date of 0 means none was recorded; it is then set to the current
                // time in milliseconds, so later passes leave it unchanged.
                if(Long.parseLong(settings.get("key_first_launch_date").value) == 0) {
                    long newDate = System.currentTimeMillis();
                    settings.get("key_first_launch_date").value = String.valueOf(newDate);
                    settings.save();
                }
            }

        } else {
            SettingsManager settings = VippieApplication.getSettings().registerSipAccount();

            // Increments the stored launch count, for example "4" is saved as 5; parseInt throws
            // if the stored value is not a number.
            int counter = Integer.parseInt(settings.get("launch_counter").value);
            settings.get("launch_counter").setValue(counter + 1);
            settings.save();
            Logger.debug();
        }

        TextUtils.isEmpty(first_run);

        Intent intent = new Intent(this, TabsFragmentActivity.class);

        // Carries any share data from the launching intent over to the tabs screen.
        ShareIntents.copyShareData(getIntent(), intent);

        if (ShareIntents.isShareIntent(getIntent())) {
            Logger.debug();
            // A share launch opens the tabs screen in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // CLEAR_TOP removes activities above an existing tabs screen in its task; NO_ANIMATION
        // suppresses the transition from the splash.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }
}
