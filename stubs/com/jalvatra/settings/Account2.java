/* Stand-in for the SIP engine maker's settings-package account view (not served). */
package com.jalvatra.settings;

public interface Account2 extends com.jalvatra.account.Account2 {
}
