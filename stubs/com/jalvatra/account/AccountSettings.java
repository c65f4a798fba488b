/* Stand-in for the SIP engine maker's registration settings view (not served). */
package com.jalvatra.account;

public interface AccountSettings extends Account2 {
    String getUser();
    String getProxy();
    int getPort();
}
