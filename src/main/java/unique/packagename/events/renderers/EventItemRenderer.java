/*
 * Inflates and fills a compact reference view for an event, with sender name, body text, optional
 * image, cancel button and a line whose background shows direction. inflate builds the view and
 * stores an ItemViewHolder as its tag, and bind needs that tag. bind fills the holder in a fixed
 * order, with bindText and bindImage as the hooks that subclasses override. The sender name is
 * drawn at once from the event and drawn again when the contact lookup answers.
 */
package unique.packagename.events.renderers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import unique.packagename.contacts.ContactCallback;
import unique.packagename.contacts.ContactResolver;
import unique.packagename.contacts.ContactSourceHolder;
import unique.packagename.events.data.EventData;
import unique.packagename.util.imageloader.AppImageLoader;

public class EventItemRenderer
{
    public boolean showCancel = false;
    public CancelListener cancelListener;

    /**
     * Taken from the static source when the renderer is created, so later changes to that source
     * don't reach existing renderers.
     */
    protected ContactResolver contactLookup = ContactSourceHolder.contactSource;

    public static View inflate(LayoutInflater inflater, ViewGroup container) {
        // When container is non-null, the new view is attached to it and the container is
        // returned, so the lookups below then search the container.
        View view = inflater.inflate(R.layout.messages_replay, container);

        ItemViewHolder holder = new ItemViewHolder();
        holder.line = view.findViewById(R.id.line);
        holder.name = (TextView) view.findViewById(R.id.name);
        holder.body = (TextView) view.findViewById(R.id.body);
        holder.image = (ImageView) view.findViewById(R.id.image);
        holder.cancelButton = (ImageView) view.findViewById(R.id.button_cancel);

        holder.imageLoader = AppImageLoader.getInstance();

        view.setTag(holder);

        return view;
    }

    public final void bind(View view, final EventData event) {
        ItemViewHolder holder = (ItemViewHolder) view.getTag();

        holder.event = event;
        // Clearing the contact before drawing the name stops a recycled holder from showing the
        // previous event's contact until the lookup answers.
        holder.contact = null;
        bindSenderName(holder);


        ContactCallback callback = new ContactPickListener(this, holder);
        // The answer may arrive later. ContactPickListener ignores it if the holder has been
        // rebound in the meantime.
        contactLookup.requestContactForEvent(holder.event, callback);

        bindText(holder);

        if (showCancel) {
            holder.cancelButton.setVisibility(View.VISIBLE);
            holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // cancelListener is read at click time, so it must be set before the button is
                    // tapped.
                    cancelListener.onCancel();
                }
            });
        } else {
            holder.cancelButton.setVisibility(View.GONE);
        }

        if (holder.event.isIncoming()) {
            holder.line.setBackgroundResource(R.drawable.line_replay_incoming);
        } else {
            holder.line.setBackgroundResource(R.drawable.line_replay_outgoing);
        }

        bindImage(holder);

        // Reset after each bind, so setting showCancel to true shows the cancel button for the
        // next bind only.
        showCancel = false;
        view.setTag(holder);
    }

    protected void bindImage(ItemViewHolder holder) {
        holder.image.setVisibility(View.GONE);
    }

    protected void bindText(ItemViewHolder holder) {
        holder.body.setText(holder.event.getFooter());
    }

    public static void bindSenderName(ItemViewHolder holder) {
        // Outgoing events always show the fixed "you" string. Incoming ones use the resolved
        // contact name when there is one, and otherwise the event's display name.
        if (!holder.event.isIncoming()) {
            holder.name.setText(R.string.message_replay_you);
        } else if (holder.contact != null) {
            holder.name.setText(holder.contact.name);
        } else {
            holder.name.setText(holder.event.displayName);
        }
    }
}
