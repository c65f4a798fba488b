/*
 * Stand-in for the SIP engine maker's engine configuration (not served): network availability
 * and the SIP server list with its cache.
 */
package com.jalvatra.sip;

import java.util.List;

public class SipConfig {
    private static final SipConfig instance = new SipConfig();

    public String serverList = "";
    public final ServerCache serverCache = new ServerCache();
    private volatile boolean networkAvailable;

    public static SipConfig getInstance() {
        return instance;
    }

    public void setNetworkAvailable(boolean networkAvailable) {
        this.networkAvailable = networkAvailable;
    }

    /** Resolved server entries; null when nothing is cached. */
    public static class ServerCache {
        public List<String> entries;
    }
}
