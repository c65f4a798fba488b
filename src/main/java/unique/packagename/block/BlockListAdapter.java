/*
 * Feeds a list of blocked contacts to a ListView, one row per contact showing the name, the avatar
 * and the number, normalized and prefixed with "+". getView reuses recycled rows through a
 * RowViewHolder kept as the row view's tag, so the findViewById lookups run only when a row is
 * first inflated. The contacts list is held by reference, and BlockListActivity removes entries
 * from it directly before calling notifyDataSetChanged.
 */
package unique.packagename.block;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import com.jalvatra.contacts.Contact;

import java.util.List;

import unique.packagename.sip.SipPhoneNumbers;
import unique.packagename.util.imageloader.AppImageLoader;

public final class BlockListAdapter extends BaseAdapter {

	private AppImageLoader imageLoader;
	protected final LayoutInflater inflater;
    /**
     * Package-visible and the same list object passed to the constructor, so removals made by the
     * activity change what getCount and getView see.
     */
    List<Contact> contacts;
    Context context;

	public BlockListAdapter(Context context, List<Contact> items) {
		super();

        this.contacts = items;
        this.context = context;
		this.imageLoader = AppImageLoader.getInstance();
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
        return this.contacts.size();
	}

    public Contact getContact(int position) {
        return contacts.get(position);
    }

	@Override
	public Object getItem(int position) {
		return this.getContact(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		RowViewHolder holder;
        final Contact contact = this.getContact(position);
        String name = contact.name;
        // The number is normalized on every bind, and the "+" is added only when the text is set
        // below.
        String phone = SipPhoneNumbers.normalizeNumber(contact.getFirstNonTemporaryPhone().number);
		
		if (convertView == null) {
			// The row is inflated with no parent; its views are looked up once and cached in the
			// holder.
			view = inflater.inflate(R.layout.block_list_row, null);

			holder = new RowViewHolder(this);
			holder.avatarImage = (ImageView) view.findViewById(R.id.avatar_image);
			holder.nameView = (TextView) view.findViewById(R.id.row_name);
            holder.numberView = (TextView) view.findViewById(R.id.row_number);

			view.setTag(holder);
		} else {
			holder = (RowViewHolder) view.getTag();
		}
		
		// Name and avatar are set only when a name exists. A reused row otherwise has them
		// cleared.
		if (contact.name != null) {
			holder.nameView.setText(name);
            this.imageLoader.displayAvatar(contact.getAvatar(), holder.avatarImage, contact.name);
        } else {
			holder.nameView.setText(null);
			holder.avatarImage.setImageDrawable(null);
        }

        if(contact != null) {
            holder.numberView.setText("+"+phone);
        }

		return view;
	}
}
