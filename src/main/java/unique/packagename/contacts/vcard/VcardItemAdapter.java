package unique.packagename.contacts.vcard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import ezvcard.b.i;
import ezvcard.c.ay;
import ezvcard.c.bg;
import ezvcard.c.o;

import java.util.List;

/**
 * List rows for the fields offered in ShareContactFragment. ay items get the call icon, o items
 * the pc icon, and anything else an empty row.
 */
final class VcardItemAdapter extends ArrayAdapter<bg> {

    private final LayoutInflater inflater;
    final ShareContactFragment fragment;

    public VcardItemAdapter(ShareContactFragment fragment, Context context, List<bg> objects) {
        super(context, 0, objects);
        this.fragment = fragment;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        bg item = getItem(position);
        View result = convertView;
        // Rows are reused through convertView; the fallback branch clears all three views.
        if (result == null) {
            result = inflater.inflate(R.layout.contact_details_share_row, null);
        }
        ImageView image = (ImageView) result.findViewById(R.id.image);
        TextView name = (TextView) result.findViewById(R.id.name);
        TextView type = (TextView) result.findViewById(R.id.type);
        if (item instanceof ay) {
            image.setImageResource(R.drawable.call_blue);
            ay phoneField = (ay) item;
            name.setText(phoneField.a);
            // Only the first type is shown, and only when one exists.
            if (phoneField.b().size() > 0) {
                type.setText(((i) phoneField.b().iterator().next()).c());
            }
        } else if (item instanceof o) {
            image.setImageResource(R.drawable.platform_pc);
            o emailField = (o) item;
            name.setText(emailField.c());
            if (emailField.b().size() > 0) {
                type.setText(((ezvcard.b.b) emailField.b().iterator().next()).c());
            }
        } else {
            image.setImageResource(0);
            name.setText("");
            type.setText("");
        }
        return result;
    }
}
