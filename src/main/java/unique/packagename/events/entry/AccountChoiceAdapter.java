/*
 * Supplies the rows of an account-picking dialog: each row shows only the account's name, and a
 * view handed back by the list is reused instead of inflating a new one.
 */
package unique.packagename.events.entry;

import android.accounts.Account;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import betlic.fortis.yungo.R;

final class AccountChoiceAdapter extends ArrayAdapter<Account> {
    private LayoutInflater inflater;

    public AccountChoiceAdapter(ContactVCardEntryType owner, Context context, Account[] objects) {
        // Resource id 0 is passed because getView below inflates its own layout rather than
        // relying on the base adapter's.
        super(context, 0, objects);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final Account item = getItem(position);
        View view = convertView;

        if (view == null) {
            view = inflater.inflate(R.layout.select_dialog_account_choice, null);
        }

        final TextView name = (TextView) view.findViewById(R.id.choice_account_name);
        name.setText(item.name);
        return view;
    }
}
