/*
 * Stand-in for the SIP engine maker's engine interface (not served). The app implements it in
 * unique.packagename.sip.SipManager.
 */
package com.jalvatra.sip;

public interface SipEngine extends SipManager {
    void open(boolean networkAvailable) throws SipException;
    void close();
    void register() throws SipException;
    void unregister() throws SipException;
    void unregisterAccount() throws SipException;
    BaseMessagesManager getSettings();
    BaseMessagesManager getInfoDispatcher();
    PresencePublisher getPresencePublisher();
    PresenceManager getPresenceManager();
    SipClient getSipClient();
    boolean isHandlerReady();
    void prepare();
    void startMonitoring();
    SipSession getSession();
}
