/*
 * Inflates the contacts list row layout into itself and exposes only that row's name text, so a
 * list footer can reuse the ordinary row look. The name is set through setName and read back
 * through getText.
 */
package unique.packagename.contacts.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import betlic.fortis.yungo.R;

public final class AddNumberFooterView
    extends LinearLayout
{
    TextView nameView;

    public AddNumberFooterView(Context context)
    {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.contacts_list_row, this, true);
        nameView = (TextView) findViewById(R.id.contacts_row_name);
    }

    public final void setName(String label)
    {
        // A null label clears the text instead of reaching setText, so getText then returns an
        // empty string.
        if (label != null)
        {
            nameView.setText(label);
        }
        else
        {
            nameView.setText("");
        }
    }

    public final String getText()
    {
        return nameView.getText().toString();
    }
}
