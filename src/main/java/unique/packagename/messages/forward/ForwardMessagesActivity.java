/*
 * Lets the user pick recipients from recent threads and buddy contacts, then forwards a list of
 * messages, passed in the launching intent, to each of them. createIntent packs the messages and
 * onCreate reads them back, closing with a toast if they are absent. onSelectionChanged, the
 * SelectionListener callback, counts checked items across the tab fragments and shows the share
 * button only while that count is above zero. Tapping the button gathers unique targets from the
 * fragments, then a background thread builds one outgoing event per target and message and marks
 * each dirty, while the activity finishes without waiting.
 */
package unique.packagename.messages.forward;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.Toast;

import betlic.fortis.yungo.R;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Phone;
import com.jalvatra.sip.SipFormattedUri;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unique.packagename.TitleProvider;
import unique.packagename.contacts.ContactSourceHolder;
import unique.packagename.contacts.model.ContactsFilter;
import unique.packagename.contacts.view.ContactPickMode;
import unique.packagename.contacts.view.ContactsListFragment;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.GroupChatEventData;
import unique.packagename.events.data.MessageEventData;
import unique.packagename.messages.PickerActivity;
import unique.packagename.messages.PickerTab;
import unique.packagename.messages.ThreadsFragment;
import unique.packagename.messages.model.MsgThreadsFilter;
import unique.packagename.messages.model.MsgThreadsPickMode;

public class ForwardMessagesActivity extends PickerActivity implements SelectionListener {

    public static final String TAG = ForwardMessagesActivity.class.getSimpleName();
    /**
     * Filled from the intent in onCreate and read later by the worker thread, possibly after the
     * activity has finished.
     */
    ArrayList<EventData> selectedMessages;
    /**
     * Assigned only when messages were found; hidden until at least one item is checked.
     */
    private FloatingActionButton shareButton;

    /**
     * The list is stored as a parcelable array list under the same key that onCreate reads, so the
     * two keys must stay equal.
     */
    public static Intent createIntent(Context ctx, ArrayList<EventData> selectedMessages) {
        Intent intent = new Intent(ctx, ForwardMessagesActivity.class);
        intent.putParcelableArrayListExtra("messages_to_forward", selectedMessages);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedMessages = getIntent().getParcelableArrayListExtra("messages_to_forward");
        // Null when the activity was started without the extra. finish() does not end onCreate, so
        // the else branch is what keeps the button setup from running.
        if (selectedMessages == null) {
            Toast.makeText(this, "Missing messages to forward", Toast.LENGTH_LONG).show();
            finish();
        } else {
            // The cast relies on share_fab in the layout being a FloatingActionButton.
            shareButton = (FloatingActionButton) findViewById(R.id.share_fab);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Recipients are deduplicated by uri.number. The first fragment in list order to
                    // yield a key decides that target's type, and later matches are ignored.
                    List<TitleProvider> items = fragments;
                    // target type 3: direct message, 4: group chat
                    final Map<String, ForwardTarget> map = new HashMap<String, ForwardTarget>();
                    List<? extends TitleProvider> fragments = items;
                    Iterator<? extends TitleProvider> iterator2 = fragments.iterator();
                    while (iterator2.hasNext()) {
                        TitleProvider fragment = iterator2.next();
                        // Contacts tab: every selected contact adds each of its phones as a
                        // direct-message target, keyed by that phone's formatted number.
                        if (fragment instanceof ContactsListFragment) {
                            List<Contact> selectedContacts = ((ContactsListFragment) fragment).getSelectedContacts();
                            Iterator<Contact> cIter = selectedContacts.iterator();
                            while (cIter.hasNext()) {
                                Phone phone;
                                // Phones whose pay flag is set are skipped.
                                Iterator<Phone> pIter = cIter.next().phones.iterator();
                                while (pIter.hasNext()) {
                                    if (!(phone = pIter.next()).pay) {
                                        SipFormattedUri uri = phone.getFormattedUri();
                                        if (!map.containsKey(uri.number)) {
                                            map.put(uri.number, new ForwardTarget(uri, 3));
                                        }
                                    }
                                }
                            }
                            // Skips the ThreadsFragment check, so a fragment is handled as one
                            // kind only.
                            continue;
                        }
                        if (fragment instanceof ThreadsFragment) {
                            // selectedEvents is a map, and only its values are used. Each target's
                            // type is taken from the event's own getType, so the kind of the
                            // picked thread carries through.
                            Collection<EventData> selectedEvents = ((ThreadsFragment) fragment).selectedEvents.values();
                            Iterator<EventData> eIter = selectedEvents.iterator();
                            while (eIter.hasNext()) {
                                EventData data = eIter.next();
                                SipFormattedUri uri = data.toSipFormattedUri();
                                if (!map.containsKey(uri.number)) {
                                    map.put(uri.number, new ForwardTarget(uri, data.getType()));
                                }

                            }
                        }
                    }
                    // The map and selectedMessages are captured by the thread and not changed
                    // after this point.
                    new Thread(new Runnable() {
                        @Override
                        public final void run() {
                            // Creates one event per target and message pair. For example, 2
                            // targets and 3 messages give 6 events.
                            for (ForwardTarget targetContact : map.values()) {
                                for (EventData mData : selectedMessages) {
                                    EventData data = null;
                                    SipFormattedUri uri = targetContact.uri;
                                    // Changes the message kind: a direct message sent to a group
                                    // target is rebuilt as a group-chat event with the same
                                    // footer.
                                    if (mData instanceof MessageEventData && targetContact.type == 4) {
                                        data = GroupChatEventData.create(uri, mData.getFooter());
                                    } else if (mData instanceof GroupChatEventData && targetContact.type == 3) {
                                        // A group-chat message sent to a direct target is rebuilt
                                        // as a direct message, with the contact looked up by the
                                        // target uri.
                                        Contact contact = ContactSourceHolder.contactSource.findContactByUri(uri);
                                        data = MessageEventData.createMessage(uri, mData.getFooter(), contact);
                                    } else {
                                        String uriLabel = uri.number;
                                        String displayName = uri.displayName;
                                        // A message that already matches the target kind is copied
                                        // with the target's uri.number, uri.displayName and type.
                                        data = mData.createOutgoing(uriLabel, displayName, targetContact.type);
                                    }
                                    // This lookup runs for every pair, including pairs that went
                                    // through the conversion branches.
                                    Contact contact = ContactSourceHolder.contactSource.findContactByUri(uri);
                                    // The state is set to -2 only when the contact's first
                                    // non-temporary phone is verified. Otherwise it keeps whatever
                                    // value the create call gave it.
                                    if (contact != null && contact.getFirstNonTemporaryPhone() != null && contact.getFirstNonTemporaryPhone().verified) {
                                        data.state = -2;
                                    }
                                    // The activity is passed as the context, and this can run
                                    // after the finish call below.
                                    data.markDirty(ForwardMessagesActivity.this);
                                }
                            }
                        }
                    }).start();

                    // Closes right after the thread starts, so the user sees no result of the
                    // sends here.
                    ForwardMessagesActivity.this.finish();

                }
            });
        }
    }

    @Override
    public final List<PickerTab> getTabs() {
        // Builds two tabs, recent message threads first and buddy contacts second, and both allow
        // multiple selection.
        ArrayList<PickerTab> tabs = new ArrayList<>();
        ThreadsFragment messageThreadsFragment = ThreadsFragment.newInstance(MsgThreadsFilter.RECENT, MsgThreadsPickMode.MULTIPLE, false);
        tabs.add(new PickerTab(this, messageThreadsFragment, R.string.forward_tab_recent, R.drawable.tab_messages));
        ContactsListFragment contactsFragment = ContactsListFragment.newInstance(ContactsFilter.BUDDY, ContactPickMode.PICK_MULTIPLE_VIPPIE_NUMBER, false);
        tabs.add(new PickerTab(this, contactsFragment, R.string.forward_tab_contact, R.drawable.tab_contacts));
        return tabs;
    }

    @Override
    public final void onSelectionChanged() {
        // Sums the selections of all tabs. For example, one checked thread and no contacts gives
        // 1, and the button shows.
        int count = 0;
        List<TitleProvider> items = fragments;
        Iterator<TitleProvider> iterator = items.iterator();
        while (iterator.hasNext()) {
            TitleProvider fragment = iterator.next();
            if (fragment instanceof ContactsListFragment) {
                count += ((ContactsListFragment) fragment).getCheckedCount();
            } else if (fragment instanceof ThreadsFragment) {
                // Threads are counted through their list view's checked items, while contacts use
                // the fragment's own count.
                count += ((ThreadsFragment) fragment).getListView().getCheckedItemCount();
            }
        }
        int visibility = (count > 0) ? View.VISIBLE : View.GONE;
        shareButton.setVisibility(visibility);
    }
}
