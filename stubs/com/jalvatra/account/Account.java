/* Stand-in for the SIP engine maker's account view (not served): the same members as Account2. */
package com.jalvatra.account;

public interface Account extends Account2 {
}
