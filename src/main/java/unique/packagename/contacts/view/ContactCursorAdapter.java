/*
 * Abstract cursor adapter that starts with no cursor and keeps a map of per-contact entries keyed
 * by contact id for subclasses.
 */
package unique.packagename.contacts.view;

import android.content.Context;
import android.support.v4.widget.CursorAdapter;

import java.util.HashMap;

public abstract class ContactCursorAdapter extends CursorAdapter {

    HashMap<Long, ContactEntry> entriesById = new HashMap<Long, ContactEntry>();

    public ContactCursorAdapter(Context context) {
        super(context, null, 0);
    }

}
