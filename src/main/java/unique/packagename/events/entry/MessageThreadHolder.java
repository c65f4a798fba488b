/*
 * Holds a message-thread row's addContactView, body, number and archived views, on top of the base
 * holder's fields.
 */
package unique.packagename.events.entry;

import android.view.View;
import android.widget.TextView;

import unique.packagename.events.entry.callbacks.Releasable;

public final class MessageThreadHolder extends EntryHolder {

    public View addContactView;
    public TextView body;
    public TextView number;
    public TextView archived;

    public MessageThreadHolder(Releasable releasable) {
        super(releasable);
    }
}
