/*
 * Concrete contacts list built on ContactsCursorFragment. newInstance stores the filter and mode
 * as enum ordinals in the arguments that the parent's onCreate reads, and this class's onCreate
 * then builds the ContactListAdapter. In PICK_MULTIPLE_VIPPIE_NUMBER mode, taps toggle ids in a
 * set shared with the adapter, and each load re-checks the matching rows. onResume clears the
 * search. In PICK_PHONE_NUMBER mode, a query that passes the number check adds a footer that
 * returns the typed number.
 */
package unique.packagename.contacts.view;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import betlic.fortis.yungo.R;

import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipUri;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unique.packagename.contacts.ContactSourceHolder;
import unique.packagename.contacts.model.ContactsFilter;
import unique.packagename.messages.forward.SelectionListener;
import unique.packagename.registration.CountryPrefixResolver;

public final class ContactsListFragment extends ContactsCursorFragment {

    /**
     * Set only while it is attached as the list footer in PICK_PHONE_NUMBER mode; null otherwise.
     */
    AddNumberFooterView footerView;

    /**
     * Row ids chosen in multi-select mode. The same set object is given to the adapter, so toggles
     * made here are visible to it without copying.
     */
    private Set<Long> selectedIds = new HashSet<>();

    /**
     * Gets a new instance of the ContactsListFragment.
     *
     * @param type Type of the contacts filter. Use ContactsFilter.ALL for no filtering.
     * @param mode Picker mode - defines what type of picker is evoking this fragment.
     * @param typeChangeAllowed Determines if the filter type can be changed.
     * @return new fragment
     */
    public static ContactsListFragment newInstance(final ContactsFilter type, final ContactPickMode mode,
                                                   final boolean typeChangeAllowed) {
        final ContactsListFragment fragment = new ContactsListFragment();

        final Bundle bundle = new Bundle();
        // Stored as ordinals, which the parent's onCreate maps back with values().
        bundle.putInt("type", type.ordinal());
        bundle.putInt("mode", mode.ordinal());
        bundle.putBoolean("isTypeChangeAllowed", typeChangeAllowed);
        fragment.setArguments(bundle);

        return fragment;
    }

    public static ContactsListFragment newInstance(final ContactPickMode mode) {
        // Shortcut with no filtering and with filter type changes allowed.
        return ContactsListFragment.newInstance(ContactsFilter.ALL, mode, true);
    }

    @Override
    protected ContactsQueryState createQueryState() {
        return new ContactsQueryState();
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        // Created after super.onCreate, which has already set the queryState and pickMode that the
        // adapter receives.
        adapter = new ContactListAdapter(getContext(), queryState, pickMode, R.layout.contacts_list_row);

        if (pickMode == ContactPickMode.PICK_MULTIPLE_VIPPIE_NUMBER) { // selection mode
            ((ContactListAdapter) adapter).checkedIds = selectedIds;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.contact_list_fragment;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = super.onCreateView(inflater, container, savedInstanceState);

        // The three share and tell modes each get their own title; all other modes get the
        // contacts title.
        switch (pickMode) {
            case PICK_PHONE_NUMBER_FOR_SHARE:
                setTitleRes(R.string.vippie_share);
                break;
            case PICK_PHONE_NUMBER_FOR_TELL:
                setTitleRes(R.string.tell_who_invites_you);
                break;
            case PICK_PHONE_NUMBER_FOR_TELL_SMS:
                setTitleRes(R.string.more_tell_friends);
                break;
            default:
                setTitleRes(R.string.contacts_title);
                break;

        }

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The context menu is registered only in NORMAL mode.
        if (pickMode == ContactPickMode.NORMAL) {
            registerForContextMenu(listView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting the query to null restarts the list loader unfiltered on every resume. In
        // PICK_PHONE_NUMBER mode it also removes any number footer.
        onQueryChanged(null);
    }

    /**
     * Sets the adapter's selectedPosition to -1 and redraws; does nothing before the adapter
     * exists.
     */
    public void clearHighlight() {
        if (this.adapter != null) {
            ((ContactListAdapter) this.adapter).selectedPosition = -1;
            ((ContactListAdapter) this.adapter).notifyDataSetChanged();
        }
    }

    public final void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In multi-select mode a tap toggles the row id, tells a SelectionListener host and
        // redraws; every other mode uses the parent's tap handling.
        if (pickMode == ContactPickMode.PICK_MULTIPLE_VIPPIE_NUMBER) {
            if (selectedIds.contains(id)) {
                selectedIds.remove(id);
            } else {
                selectedIds.add(id);
            }

            if(getActivity() instanceof SelectionListener) {
                ((SelectionListener)getActivity()).onSelectionChanged();
            }

            // Redraws so the rows reflect the updated checkedIds.
            adapter.notifyDataSetChanged();
        } else {
            super.onItemClick(parent, view, position, id);
        }
    }

    /**
     * Counts the ids in selectedIds, not the ListView's checked rows.
     */
    public int getCheckedCount() {
        return selectedIds.size();
    }

    public List<Contact> getSelectedContacts() {
        final List<Contact> list = new ArrayList<>();

        // Makes one lookup per selected id; the order follows the HashSet, not the list.
        for (final long id : selectedIds) {
            list.add(ContactSourceHolder.contactSource.getContact(id));
        }

        return list;
    }

    @Override
    public void onCursorLoaded(final Loader<Cursor> loader, final Cursor data) {
        super.onCursorLoaded(loader, data);
        // After a load, rows whose ids are still selected are checked again in the ListView. For
        // example, with 42 selected and row 3 having id 42, this calls setItemChecked(3, true). It
        // also runs after loader 10.
        if (pickMode == ContactPickMode.PICK_MULTIPLE_VIPPIE_NUMBER && !selectedIds.isEmpty()) {
            for (int i = 0; i < adapter.getCount(); i ++) {
                if (selectedIds.contains(adapter.getItemId(i))) {
                    listView.setItemChecked(i, true);
                }
            }
        }
    }

    @Override
    public void onQueryChanged(final String query) {
        // Ignored until the fragment is attached, since the loader manager and the list are used
        // below.
        if (!isAdded()) {
            return;
        }

        // Empty text becomes null, so onCreateLoader uses the unfiltered URIs.
        queryState.query = TextUtils.isEmpty(query) ? null : query;

        getLoaderManager().restartLoader(1, null, this);
        switch (pickMode) {
            case PICK_PHONE_NUMBER:
                // The footer needs at least three characters that CountryPrefixResolver accepts as
                // a number; for example, 12 is too short and removes an existing footer. The
                // footer is created once and renamed on later queries.
                if (query != null && query.length() >= 3 && CountryPrefixResolver.isValidNumber(query)) {
                    if (footerView == null) {
                        footerView = new AddNumberFooterView(getContext());
                        footerView.setName(query);
                        footerView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                // The footer text becomes a direct-number SipUri, which is
                                // returned with a null contact.
                                final SipUri uri = new SipUri(footerView.getText(), "", footerView.getText(), "");
                                uri.isDirectNumber = true;

                                onContactPicked(uri, null);
                            }
                        });
                        listView.addFooterView(footerView);
                    } else {
                        footerView.setName(query);
                    }
                } else if (footerView != null) {
                    listView.removeFooterView(footerView);
                    // Nulling the field lets the next qualifying query build a new footer.
                    footerView = null;
                }

                break;
            default:
        }
    }

    public final void onLoadFinished(final Loader loader, final Object data) {
        onCursorLoaded(loader, (Cursor) data);
    }
}
