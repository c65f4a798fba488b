/*
 * Stand-in for the SIP engine maker's core account interface (not served). It joins the
 * engine's account views, so the app's AppSettings (which extends it) can be used as any of them.
 */
package com.jalvatra.core;

import com.jalvatra.account.Account;
import com.jalvatra.account.AccountSettings;
import com.jalvatra.settings.Settings;

public interface Account2 extends Account, AccountSettings, Settings, com.jalvatra.settings.Account2 {
}
