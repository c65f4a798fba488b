/*
 * Holds one picker grid cell. It keeps the root view, which is the tap target, plus the label and
 * icon views looked up by id when the cell is created, and the adapter that created it.
 */
package unique.packagename.messages.picker;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import betlic.fortis.yungo.R;

public final class MessageActionViewHolder extends RecyclerView.ViewHolder {
    final MessageActionPickerAdapter adapter;

    TextView nameView;
    ImageView iconView;
    View root;

    public MessageActionViewHolder(MessageActionPickerAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        this.root = view;
        this.nameView = (TextView)view.findViewById(R.id.name);
        this.iconView = (ImageView)view.findViewById(R.id.icon);
    }
}
