/*
 * Turns the properties offered in ShareContactFragment into list rows. The given list backs
 * getItem and getCount through ArrayAdapter, while getView fills a custom row layout itself.
 */
package unique.packagename.contacts.vcard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Email;
import ezvcard.property.Telephone;
import ezvcard.property.VCardProperty;

import java.util.List;

/**
 * List rows for the fields offered in ShareContactFragment. Telephone items get the call icon, Email items
 * the pc icon, and anything else an empty row.
 */
final class VcardItemAdapter extends ArrayAdapter<VCardProperty> {

    private final LayoutInflater inflater;
    final ShareContactFragment fragment;

    public VcardItemAdapter(ShareContactFragment fragment, Context context, List<VCardProperty> objects) {
        // Resource id 0 is passed because getView inflates its own row layout instead of using the
        // ArrayAdapter default.
        super(context, 0, objects);
        this.fragment = fragment;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        VCardProperty item = getItem(position);
        View result = convertView;
        // Recycled rows are reused. Every branch below sets the icon and both texts, so no value
        // from a previous item remains.
        if (result == null) {
            result = inflater.inflate(R.layout.contact_details_share_row, null);
        }
        ImageView image = (ImageView) result.findViewById(R.id.image);
        TextView name = (TextView) result.findViewById(R.id.name);
        TextView type = (TextView) result.findViewById(R.id.type);
        if (item instanceof Telephone) {
            image.setImageResource(R.drawable.call_blue);
            Telephone phoneField = (Telephone) item;
            name.setText(phoneField.getText());
            if (phoneField.getTypes().size() > 0) {
                // Only the first type is shown; a phone typed as cell, for example, shows "cell".
                // With no types, the label is cleared.
                type.setText(phoneField.getTypes().iterator().next().getValue());
            } else {
                type.setText("");
            }
        } else if (item instanceof Email) {
            image.setImageResource(R.drawable.platform_pc);
            Email emailField = (Email) item;
            name.setText(emailField.getValue());
            if (emailField.getTypes().size() > 0) {
                type.setText(emailField.getTypes().iterator().next().getValue());
            } else {
                type.setText("");
            }
        } else {
            // Resource id 0 clears the icon.
            image.setImageResource(0);
            name.setText("");
            type.setText("");
        }
        return result;
    }
}
