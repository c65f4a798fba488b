/*
 * Opens contact details. createFragment shows a ContactInfoFragment when the intent carries a
 * FoundUser, and an empty fragment otherwise. One newIntent factory passes a search result; the
 * other passes a contact's account name and id. Only the FoundUser extra is read here, so an
 * intent built from a Contact leads to the empty fragment.
 */
package unique.packagename.contacts;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jalvatra.contacts.Contact;

import unique.packagename.BaseFrameActivity;
import unique.packagename.features.search.FoundUser;

public class ContactInfoActivity extends BaseFrameActivity {

    @Override
    public final Fragment createFragment() {
        Fragment fragment;
        FoundUser user = (FoundUser) getIntent().getParcelableExtra("EXTRA_FOUND_USER");
        if(user != null) {
            fragment = ContactInfoFragment.newInstance(user);
        }
        else {
            fragment = new ContactEmptyFragment();
        }
        return fragment;
    }

    public static Intent newIntent(Context context, Contact contact) {
        Intent intent = new Intent(context, ContactInfoActivity.class);
        intent.putExtra("EXTRA_LOOKUP_KEY", contact.accountName);
        intent.putExtra("EXTRA_CONTACT_ID", contact.contactId);
        return intent;
    }

    public static Intent newIntent(Context context, FoundUser user) {
        Intent intent = new Intent(context, ContactInfoActivity.class);
        intent.putExtra("EXTRA_FOUND_USER", user);
        return intent;
    }
}
