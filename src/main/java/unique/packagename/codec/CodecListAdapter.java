/*
 * Connects a CodecSection to the drag list: each row shows a codec's title and an enable checkbox.
 * drop() moves codecs within the section. Dragging never changes which priority values a section
 * holds, only which codec holds each one. After every move, the priorities captured when the
 * section was built are reassigned position by position.
 */
package unique.packagename.codec;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import unique.packagename.widget.draglist.DropListener;

final class CodecListAdapter extends ArrayAdapter implements DropListener {

    private Context context;
    private LayoutInflater inflater;
    private CodecSection section;

    public CodecListAdapter(Context context, CodecSection section) {
        super(context, R.layout.codecs_list_item);
        this.context = context;
        this.section = section;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final Object getItem(int position) {
        return getCodec(position);
    }

    @Override
    public final void drop(int from, int to) {
        String.format("CodecsActivity drop %d->%d", from, to);
        if (from != to) {
            // Moves the codec at from to index to. For example, with A,B,C holding priorities
            // 1,2,3, drop(0,2) gives the order B,C,A, and the loop then assigns B=1, C=2, A=3.
            section.codecs.add(to, section.codecs.remove(from));
            // the moved codecs take over the priorities of their new positions
            for (int i = 0; i < section.priorities.length; ++i) {
                final Codec codec = section.codecs.get(i);
                codec.setPriority(section.priorities[i]);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public final int getCount() {
        return section.codecs.size();
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }

    private Codec getCodec(int position) {
        return section.codecs.get(position);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        CodecViewHolder viewHolder;

        // A recycled row reuses the holder stored as its tag, so each row view is inflated and
        // searched for its child views only once.
        if (convertView != null) {
            viewHolder = (CodecViewHolder) convertView.getTag();
        }
        else {
            viewHolder = new CodecViewHolder();
            convertView = inflater.inflate(R.layout.codecs_list_item, parent, false);

            // view holder
            viewHolder.name = (TextView) convertView.findViewById(R.id.codec_name);
            viewHolder.enabled = (CheckBox) convertView.findViewById(R.id.codec_enabled);
            viewHolder.listener = new CodecCheckListener();

            viewHolder.enabled.setOnCheckedChangeListener(viewHolder.listener);
            convertView.setTag(viewHolder);
        }
        final Codec codec = getCodec(position);

        viewHolder.name.setText(context.getString(codec.getTitleId()));
        // The listener is detached while setChecked runs. Otherwise a recycled row would copy the
        // new codec's state into the codec it showed before.
        viewHolder.listener.codec = null;// prevent call listner
        viewHolder.enabled.setChecked(codec.isEnable());
        viewHolder.listener.codec = codec;

        return convertView;
    }

    @Override
    public final int getViewTypeCount() {
        return 1;
    }

    @Override
    public final long getItemId(int position) {
        // Ids are positions, so an id refers to whichever codec is currently in that row, not to a
        // fixed codec.
        return position;
    }
}
