/*
 * Hosts ShareContactFragment for a chosen contact. When the fragment reports a finished vCard, it
 * stores the card as an outgoing contact-card event and closes with RESULT_OK. createIntent packs
 * every input into extras. onCreate keeps the replay event, createFragment passes the id and
 * lookup key on, and onVcardCreated reads the remaining extras.
 */
package unique.packagename.contacts.vcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipUri;

import unique.packagename.BaseFrameActivity;
import unique.packagename.events.data.ContactVCardEventData;
import unique.packagename.events.data.EventData;

public class CreateVcardFromContactActivity extends BaseFrameActivity implements VcardCreatedListener {

    private EventData replayEventData;

    public static Intent createIntent(Context context, long contactId, String contactLookupKey, SipUri sendTo,
            int sendToType, EventData replayEventData, Contact nativeContact) {
        Intent intent = new Intent(context, CreateVcardFromContactActivity.class);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("contact_lookup_key", contactLookupKey);
        intent.putExtra("send_to", sendTo);
        intent.putExtra("send_to_type", sendToType);
        intent.putExtra("replay_event_data", replayEventData);
        intent.putExtra("contact", nativeContact);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here so that onVcardCreated can attach it to the new event.
        replayEventData = getIntent().getParcelableExtra("replay_event_data");
    }

    @Override
    public final Fragment createFragment() {
        Intent intent = getIntent();
        // -1 is passed on when the id extra is absent.
        return ShareContactFragment.newInstance(intent.getLongExtra("contact_id", -1),
                intent.getStringExtra("contact_lookup_key"));
    }

    @Override
    public final void onVcardCreated(String vcard) {
        Contact contact = getIntent().getParcelableExtra("contact");
        SipUri sendTo = getIntent().getParcelableExtra("send_to");
        // 3 is used as the event type when the extra is absent.
        int sendToType = getIntent().getIntExtra("send_to_type", 3);
        ContactVCardEventData eventData = ContactVCardEventData.create(sendTo, vcard);
        eventData.type = sendToType;
        eventData.setReplay(replayEventData);
        // The event state becomes -2 only when the contact's first non-temporary phone is
        // verified.
        if (contact != null && contact.getFirstNonTemporaryPhone() != null &&
                contact.getFirstNonTemporaryPhone().verified) {
            eventData.state = -2;
        }
        // Called only after type, replay and state are set, so the event is marked with its final
        // field values.
        eventData.markDirty(this);
        setResult(RESULT_OK);
        finish();
    }
}
