/*
 * Single no-argument callback, onChanged, for contact change notices.
 */
package com.jalvatra.contacts;

public interface ContactsChangeListener {
    void onChanged();
}
