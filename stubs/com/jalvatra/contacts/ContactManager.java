/*
 * Stand-in for the SIP engine maker's contact media manager (not served): remembers which
 * profile videos are waiting for download and which are downloaded.
 */
package com.jalvatra.contacts;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ContactManager {
    private static final ContactManager instance = new ContactManager();

    public final Set<String> pendingDownloads = Collections.synchronizedSet(new HashSet<String>());
    private final Set<String> downloaded = Collections.synchronizedSet(new HashSet<String>());

    public static ContactManager getInstance() {
        return instance;
    }

    public boolean isVideoDownloaded(String url) {
        return url != null && downloaded.contains(url);
    }

    public void markVideoDownloaded(String url) {
        pendingDownloads.remove(url);
        downloaded.add(url);
    }
}
