/*
 * Lets the user pick a buddy contact and blocks that contact's first non-temporary phone number,
 * first on the server and then in the local contact data. The contact list fragment reports the
 * chosen id through onContactIdPicked, which runs the lookup, the network request and the local
 * write on a new background thread. The local mark is written only when the server answers OK, but
 * the activity closes whatever the answer.
 */
package unique.packagename.block;

import android.support.v4.app.Fragment;

import com.jalvatra.contacts.Contact;

import unique.packagename.BaseFrameActivity;
import unique.packagename.contacts.ContactSourceHolder;
import unique.packagename.contacts.model.ContactsFilter;
import unique.packagename.contacts.provider.ContactOperations;
import unique.packagename.contacts.sync.ContactBatch;
import unique.packagename.contacts.view.ContactIdPickListener;
import unique.packagename.contacts.view.ContactPickMode;
import unique.packagename.contacts.view.ContactsListFragment;
import unique.packagename.http.ContactBlockRequest;
import unique.packagename.http.HttpActionExecutor;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpActionResponse.Status;

public class BlockContactPickerActivity extends BaseFrameActivity implements ContactIdPickListener {

    @Override
    public final Fragment createFragment() {
        return ContactsListFragment.newInstance(ContactsFilter.BUDDY, ContactPickMode.PICK_CONTACT_ID, false);
    }

    @Override
    public final void onContactIdPicked(final long contactId) {

        new Thread(new Runnable() {
            public void run() {
                // The lookup and the HTTP call run here, off the UI thread, so the picker stays
                // responsive while they finish.
                Contact contact = ContactSourceHolder.contactSource.findContactById(contactId);
                ContactBlockRequest request =
                        new ContactBlockRequest(true, contact.getFirstNonTemporaryPhone().number);

                HttpActionResponse response =
                        HttpActionExecutor.execute(BlockContactPickerActivity.this, request);

                if (response.getStatus() == Status.OK) {
                    ContactBatch batch = new ContactBatch(
                            BlockContactPickerActivity.this,
                            getContentResolver());

                    // The operation is only queued into the batch; nothing reaches the content
                    // resolver until batch.execute runs below.
                    ContactOperations.forRawContact(
                            contact.lastModified, batch)
                            .markPhoneBlocked(contact.getFirstNonTemporaryPhone(),
                                    true,
                                    contact);

                    // make the changes in local
                    batch.execute();
                }

                // finish must run on the UI thread, so it is posted back from this worker thread;
                // it also runs when the server refused the block.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }).start();
    }
}
