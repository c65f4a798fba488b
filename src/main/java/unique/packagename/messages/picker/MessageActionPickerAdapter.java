/*
 * Binds a list of picker items to grid cells, each showing its type's label and icon, and forwards
 * taps to a listener. A cell holder is inflated per cell. On bind, the item is read by position
 * and a fresh click listener is attached to the cell root. The list is kept as passed in, and the
 * listener field is assigned from outside after construction.
 */
package unique.packagename.messages.picker;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import betlic.fortis.yungo.R;

import java.util.List;

public final class MessageActionPickerAdapter extends RecyclerView.Adapter {
    /**
     * May be null; taps are then ignored. Read at click time, so setting it after binding still
     * takes effect.
     */
    MessageActionPickerListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MessageActionViewHolder actionHolder = (MessageActionViewHolder) holder;
        final MessageActionPickerItem item = this.items.get(position);

        actionHolder.nameView.setText(item.type.getIdName());
        ((MessageActionViewHolder) holder).iconView.setImageResource(item.type.getIdIcon());

        // A new listener is set on every bind, so a recycled cell always reports the item it
        // currently shows.
        actionHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (listener != null)
                    listener.onItemPicked(item);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageActionViewHolder(this,
                LayoutInflater.from(parent.getContext()).inflate(R.layout.message_action_picker_adapter, parent, false));
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    private List<MessageActionPickerItem> items;

    public MessageActionPickerAdapter(List<MessageActionPickerItem> list) {
        this.items = list;
    }
}
