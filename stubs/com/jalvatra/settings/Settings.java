/* Stand-in for the SIP engine maker's settings view (not served): the same members as Account2. */
package com.jalvatra.settings;

public interface Settings extends com.jalvatra.account.Account2 {
}
