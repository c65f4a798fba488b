/*
 * Per-view cache of the child views of an inflated event item, plus the event and contact bound to
 * it. inflate sets the views once, and each bind replaces the event and resets the contact.
 */
package unique.packagename.events.renderers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvatra.contacts.Contact;

import unique.packagename.events.data.EventData;
import unique.packagename.util.imageloader.AppImageLoader;

public final class ItemViewHolder
{
    public AppImageLoader imageLoader;

    public View line;
    public ImageView image;
    public TextView name;
    public TextView body;
    public EventData event;
    public Contact contact;
    public ImageView cancelButton;
}
