/*
 * Receives callbacks from the pjsip stack and turns them into app actions. Most callbacks copy
 * their arguments into an Intent extra bundle under a fixed action and pass it to
 * PJSIPManager.sendIntent. An incoming call starts a call activity directly. A text message goes
 * first to command handlers; if none accepts it, the event factories parse it into an EventData,
 * which event handlers resolve before it is persisted. Delivery reports match sent messages
 * through PJSIPManager.pendingMessages. The class shares PJSIPManager's static context, regState
 * and pendingMessages.
 */
package unique.packagename.service.pjsip;

import android.content.Intent;
import android.text.TextUtils;

import com.jalvatra.contacts.Contact;
import com.jalvatra.logging.Logger;
import com.jalvatra.pjsipwrapper.PjsipEventListener;
import com.jalvatra.sip.SipFormattedUri;
import com.jalvatra.sip.SipUri;

import java.util.Date;
import java.util.List;

import unique.packagename.calling.CallActivity;
import unique.packagename.calling.CallGroupChatActivity;
import unique.packagename.commands.CommandHandler;
import unique.packagename.commands.HandlerRegistry;
import unique.packagename.contacts.ContactSourceHolder;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.parser.TextEventDataParser;
import unique.packagename.events.factory.EventFactories;
import unique.packagename.events.factory.IEventFactory;
import unique.packagename.events.handlers.EventHandler;
import unique.packagename.events.handlers.EventHandlerRegistry;

/**
 * Handles events from jni/pjsip and forwards them as broadcasts or activity starts.
 */
final class PjsipEventHandler implements PjsipEventListener {
    /**
     * Only static-looking callbacks are used through the listener interface; PJSIPManager creates
     * the one instance it hands to the stack.
     */
    PjsipEventHandler() { }

    @Override
    public void onRegStateChanged(int code, String reason) {
        // regState is updated before the broadcast, so a receiver that reads PJSIPManager.regState
        // sees the new code.
        PJSIPManager.regState = code;

        final Intent intent = new Intent("betlic.fortis.yungo.REGSTATE_CHANGED");
        intent.putExtra("EXTRA_REGSTATE", code);
        intent.putExtra("EXTRA_REGSTATE_INFO", reason);

        PJSIPManager.sendIntent(intent);
    }


    @Override
    public void onIncomingCall(final int callId, final String uri, final boolean isVideoCallRequested) {
        SipUri from = SipUri.parse(uri);

        final Intent intent;
        // A caller whose user part begins with the fixed prefix "88881" is routed to
        // CallGroupChatActivity's intent; every other caller gets the regular call activity.
        if(from.user.startsWith("88881")) {
            intent = CallGroupChatActivity.createCallIntent(PJSIPManager.context, from);
        }else {
            intent = new Intent(PJSIPManager.context, CallActivity.getActivityClass());
        }
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a non-activity
        // context. CLEAR_TOP brings an existing call screen in the task to the front and drops
        // what sits above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("EXTRA_CALL_ID", callId);
        intent.putExtra("EXTRA_CALL_URI", from);
        intent.putExtra("EXTRA_CALL_TYPE", 0);
        intent.putExtra("EXTRA_CALL_VIDEO", isVideoCallRequested);

        //add contact if we have it
        SipFormattedUri sipFormattedUri = new SipFormattedUri(from, from.host);

        Contact contact = ContactSourceHolder.contactSource.findContactByUri(sipFormattedUri);
        if (contact != null) {
            // The contact extra is added only when a match exists; otherwise the call screen gets
            // no "contact" extra.
            intent.putExtra("contact", contact);
        }

        PJSIPManager.context.startActivity(intent);
    }

    @Override
    public void onCallStateChanged(final int callId, int state, int statusCode, String statusInfo) {
        final Intent intent = new Intent("betlic.fortis.yungo.CALLSTATE_CHANGED");
        intent.putExtra("EXTRA_CALL_ID", callId);
        intent.putExtra("EXTRA_CALLSTATE", state);
        intent.putExtra("EXTRA_STATUS", statusCode);
        intent.putExtra("EXTRA_STATUS_INFO", statusInfo);

       PJSIPManager.sendIntent(intent);
    }

    @Override
    public void onMessageReceived(String afferentNumber, String eventData) { //processing incoming message
        EventData event = null;
        IEventFactory factory = null;

        // Command handlers get the first chance. The first one that accepts the body handles it,
        // and the message then never becomes a stored event.
        for (CommandHandler msgHandler : HandlerRegistry.getHandlers()) {
            if (msgHandler.accepts(eventData)) {
                msgHandler.handle(PJSIPManager.context, eventData);
                return;
            }
        }

        // Primary factories are tried in list order, and only the first whose parser matches the
        // body builds the event, so the order of that list decides overlapping matches.
        for (int i = 0; i < EventFactories.getPrimaryFactories().size(); i++) {
            factory = EventFactories.getPrimaryFactories().get(i);

            TextEventDataParser dataParser = factory.createParser();

            if (dataParser.matchesBody(eventData)) {

                SipUri afferent = SipUri.parse(afferentNumber);

                event = factory.newEvent();

                // The event is stamped with the local receive time and direction 1, and flagged as
                // new.
                event.timestamp = new Date().getTime();
                event.direction = 1;
                event.setNew(true);

                // handleContent fills the event and may return a further body. If that body is
                // non-empty, the first secondary factory that matches it copies the event into its
                // own type and parses the body with no sender URI.
                String replayBody = dataParser.handleContent(event, eventData, afferent);
                if (!TextUtils.isEmpty(replayBody)) {
                    for (IEventFactory secondaryFactory : EventFactories.getSecondaryFactories()) {
                        TextEventDataParser secondaryParser = secondaryFactory.createParser();
                        if (secondaryParser.matchesBody(replayBody)) {
                            event = secondaryFactory.copyEvent(event);
                            secondaryParser.handleContent(event, replayBody, null);

                            break;
                        }
                    }
                }
                //do it one time only
                break;
            }
        }

        // An event without a subtype (or no match at all) is dropped: no handlers run and nothing
        // is saved. Handlers run before the save.
        if (event != null && event.hasSubType()) {

            for (EventHandler handler : EventHandlerRegistry.getHandlers()) {
                handler.resolveEvent(PJSIPManager.context, event);
            }

            // The primary factory that matched is passed even when a secondary factory produced
            // the event, so the conflict lookup goes through the primary factory.
            saveEvent(factory, event);
        }
    }

    /**
     * Deduplicates by confId. Events with an empty confId return without being marked. If stored
     * events share the confId, those are updated instead of the new one. Otherwise only an
     * incoming event is marked dirty.
     */
    private static void saveEvent(IEventFactory factory, EventData event) {
        if (factory == null || event == null) {
            return;
        }

        boolean needToSave = true;
        String confId = event.confId;
        if (!TextUtils.isEmpty(confId)) {
            List<EventData> conflicts = factory.loadEvents(PJSIPManager.context.getContentResolver(), event);
            if (conflicts != null && !conflicts.isEmpty()) {
                if (conflicts.size() > 1) {
                    new StringBuilder("PJSIPManager found ").append(conflicts.size()).append(" events with the same confId:").append(confId)
                            .append(". Please report this and fixme me!!");
                    Logger.e();
                }
                // There is at least one event with the same id
                needToSave = false;
                // Merge rules: the state only moves upward (event state 3 over conflict 2 gives 3;
                // a conflict at 5 keeps 5). isNew is copied only while the conflict is still new,
                // so an event already marked read stays read.
                for (EventData conflict : conflicts) {
                    if (event.state > conflict.state) {
                        conflict.state = event.state;
                    }
                    if (conflict.isNew()) {
                        conflict.isNew = event.isNew;
                    }
                    conflict.markDirty(PJSIPManager.context);
                }
            }

            if (needToSave) {
                // An outgoing event with no stored match is only logged, never marked dirty.
                if (event.isIncoming()) {
                    event.markDirty(PJSIPManager.context);
                } else {
                    new StringBuilder("PJSIPManager ignore event:").append(event);
                    Logger.d();
                }
            }
        }
    }

    @Override
    public void onMessageStatus(String message, int code) {
        // 408 is the SIP request-timeout status. It makes the manager re-check the network before
        // the message status is reported.
        if (code == 408) {
            Logger.d();
            PJSIPManager.onNetworkChanged();
        }

        // Removing the entry keyed by the message text ensures each pending message is resolved at
        // most once; a report for an unknown message is only logged.
        EventData event = PJSIPManager.pendingMessages.remove(message);
        if (event != null) {
            IEventFactory factory = EventFactories.getFactory(event.getType(), event.subType);
            if (factory != null) {
                // Only 2xx codes count as delivered: 202 gives OK, while 408 or 486 gives FAILED.
                // The raw code is passed on as well.
                IEventFactory.Status status = code >= 200 && code < 300 ? IEventFactory.Status.OK : IEventFactory.Status.FAILED;
                factory.notifyStatus(PJSIPManager.context, event, status, code);
            }
        } else {
            Logger.e();
        }
    }

    @Override
    public void onMediaStateChanged(final int callId, final int mediaState) {
        // The remaining callbacks follow one pattern: each copies its arguments into extras under
        // a fixed action and broadcasts them through PJSIPManager.sendIntent without further
        // processing.
        final Intent intent = new Intent("betlic.fortis.yungo.MEDIASTATE_CHANGED");
        intent.putExtra("EXTRA_CALL_ID", callId);
        intent.putExtra("EXTRA_AUDIO_MEDIA_STATE", mediaState);

        PJSIPManager.sendIntent(intent);
    }

    @Override
    public void onVideoModeChanged(final int callId, final int isVideoCallRequested) {
        final Intent intent = new Intent("betlic.fortis.yungo.VIDEOMODE_CHANGED");
        intent.putExtra("EXTRA_CALL_ID", callId);
        // The video flag arrives as an int and is passed on as an int extra. The boolean
        // conversion is left to the receivers.
        intent.putExtra("EXTRA_IS_VIDEO_CALL_REQUESTED", isVideoCallRequested);

        PJSIPManager.sendIntent(intent);
    }

    @Override
    public void onRemoteVideoOffer(int callId) {
        final Intent intent = new Intent("betlic.fortis.yungo.INTENT_REMOTE_VIDEO_OFFER");
        intent.putExtra("EXTRA_CALL_ID", callId);

        PJSIPManager.sendIntent(intent);
    }

    @Override
    public void onMwi(String messageSummary) {
        Intent intent = new Intent("betlic.fortis.yungo.MWI");
        intent.putExtra("EXTRA_MESSAGE_BODY", messageSummary);

        PJSIPManager.sendIntent(intent);
    }

    @Override
    public void onPresence(String uri, int state, String statusText) {
        Intent intent = new Intent("betlic.fortis.yungo.SIP_PRESENCE");
        intent.putExtra("EXTRA_URI", uri);
        intent.putExtra("EXTRA_STATUS", state);
        intent.putExtra("EXTRA_STATUS_INFO", statusText);

        PJSIPManager.sendIntent(intent);
    }

    @Override
    public void onPresenceSubscriptionRequest(String uri) {
        Intent intent = new Intent("betlic.fortis.yungo.SIP_PRESENCE_SUBSCRIPTION_REQUEST");
        intent.putExtra("EXTRA_URI", uri);

        PJSIPManager.sendIntent(intent);
    }

    @Override
    public void onPresenceNotify(String contentType, String content) {
        Intent intent = new Intent("betlic.fortis.yungo.SIP_PRESENCE_NOTIFY");
        intent.putExtra("EXTRA_CONTENT_TYPE", contentType);
        intent.putExtra("EXTRA_CONTENT", content);

        PJSIPManager.sendIntent(intent);
    }

    @Override
    public void onInfoReceived(String uri, String body) { //method adds support for SIP INFO messages
        Logger.d();

        Intent intent = new Intent("betlic.fortis.yungo.SIP_INFO_MSG");
        intent.putExtra("EXTRA_URI", uri);
        intent.putExtra("EXTRA_SIP_INFO_BODY", body);

        PJSIPManager.sendIntent(intent);
    }

    @Override
    public void onSipAccountsChanged() {
        Logger.d();
        // This broadcast carries no extras, so receivers must query the current accounts
        // themselves.
        final Intent intent = new Intent("betlic.fortis.yungo.SIP_ACOUNTS_MSG");
        PJSIPManager.sendIntent(intent);
    }
}
