/*
 * Contact callback that sets the held toolbar's title to the selected contact's name.
 */
package unique.packagename.features.attachment;

import android.support.v7.widget.Toolbar;

import com.jalvatra.contacts.Contact;

import unique.packagename.contacts.ContactCallback;

final class ToolbarTitleUpdater implements ContactCallback {

    private Toolbar toolbar;

    ToolbarTitleUpdater(final Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onContactSelected(Contact contact) {
        // A null contact leaves the current title untouched.
        if (contact != null) {
            this.toolbar.setTitle(contact.name);
        }
    }

}//end ToolbarTitleUpdater
