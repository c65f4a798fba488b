/*
 * A contacts list in multiple-choice mode that lets the user pick several contacts and hand them
 * back. Selected contact ids live in one set that is shared with the list adapter, kept up to date
 * by item clicks, and used to restore check marks after each cursor reload. Ids passed in the
 * launching intent are left out of the list. The group-chat menu action turns the ids into Contact
 * objects and gives them to the host activity through ContactSelectCallback, or, when the activity
 * does not implement it, returns them as an activity result and finishes.
 */
package unique.packagename.contacts.view;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;

import betlic.fortis.yungo.R;

import com.jalvatra.contacts.Contact;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import unique.packagename.contacts.ContactSourceHolder;
import unique.packagename.contacts.model.ContactsFilter;

public class ContactsSelectFragment
    extends ContactsCursorFragment
{
    private static final String TAG = ContactsSelectFragment.class.getSimpleName();

    /**
     * The same set instance is given to the adapter in onCreate, so the adapter sees each change
     * without being told, and the set persists across loader restarts.
     */
    private Set<Long> selectedContactIds = new HashSet<Long>();

    @Override
    public void onLoadFinished(Loader loader, Object data)
    {
        onCursorLoaded(loader, (Cursor) data);
    }

    /**
     * The filter and the pick mode are stored by their enum ordinals under "type" and "mode".
     */
    public static ContactsSelectFragment newInstance(ContactsFilter filter,
                                                     ContactPickMode pickMode)
    {
        ContactsSelectFragment fragment = new ContactsSelectFragment();
        Bundle args = new Bundle();
        args.putInt("type", filter.ordinal());
        args.putInt("mode", pickMode.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected final ContactsQueryState createQueryState()
    {
        Object projection = ContactsQueryState.PROJECTION;
        getActivity();
        return new ContactsQueryState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        if (intent != null)
        {
            if (intent.hasExtra("contacts"))
            {
                // Ids from the "contacts" string array extra go into the query state, where
                // buildSelection turns them into an _id NOT IN clause.
                queryState.excludedIds = intent.getStringArrayExtra("contacts");
            }
        }
        // The adapter is built after queryState exists, because it receives it together with
        // pickMode.
        adapter = new ContactListAdapter(getActivity(), queryState, pickMode, R.layout.contacts_multiple_choice_row);
        ((ContactListAdapter) adapter).checkedIds = selectedContactIds;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem item = menu.findItem(R.id.action_create_group_chat);
        // The action is hidden unless a fragment turns it on; this fragment always shows it.
        item.setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_create_group_chat:
                ArrayList<Contact> contactsList = new ArrayList<Contact>(selectedContactIds.size());
                // Each id is looked up through ContactSourceHolder.contactSource, so the list
                // keeps the set's iteration order, which is not the order of selection.
                for (long id : selectedContactIds)
                {
                    contactsList.add(ContactSourceHolder.contactSource.getContact(Long.valueOf(id)));
                }

                new StringBuilder("selected contacts:").append(contactsList);
                // An activity that implements the callback keeps running and receives the list
                // directly; any other activity gets it under "key_multiple_contacts_picked" with
                // RESULT_OK and is finished.
                if (getActivity() instanceof ContactSelectCallback)
                {
                    ((ContactSelectCallback) getActivity()).onContactsSelected(contactsList);
                }
                else
                {
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("key_multiple_contacts_picked", contactsList);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
                break;
        }
        // The superclass still sees every item, including the handled one.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected final int getLayoutId()
    {
        return R.layout.contact_multiple_choice_fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The bottom bar from the shared layout is hidden on this screen.
        view.findViewById(R.id.bottom_bar).setVisibility(View.GONE);
        setTitleRes(R.string.contacts_invite_title);
        return view;
    }

    @Override
    public final void onCursorLoaded(Loader<Cursor> loader, Cursor cursor)
    {
        super.onCursorLoaded(loader, cursor);
        // restore the check marks of contacts selected before the reload
        if (!selectedContactIds.isEmpty())
        {
            // A reload can change row positions, so each row's id is checked against the set and
            // its check mark set again by position; an empty set skips the loop.
            for (int i = 0; i < adapter.getCount(); i++)
            {
                long id = adapter.getItemId(i);
                if (selectedContactIds.contains(id))
                {
                    listView.setItemChecked(i, true);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent,
                            View view,
                            int position,
                            long id)
    {
        // The list has already toggled the row when this runs, so the view's new checked state
        // decides whether the id is added or removed. Views that are not Checkable leave the set
        // unchanged.
        if (view instanceof Checkable)
        {
            if (((Checkable) view).isChecked())
            {
                selectedContactIds.add(id);
            }
            else
            {
                selectedContactIds.remove(id);
            }
        }
        // The adapter is refreshed on every click, so rows that read the shared set can redraw.
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onQueryChanged(String query)
    {
        // Before the fragment is attached there is no loader manager to use, so such a query
        // change is ignored.
        if (isAdded())
        {
            // An empty query is stored as null, and loader 1 is restarted so it runs again with
            // the new text.
            queryState.query = TextUtils.isEmpty(query) ? null : query;
            getLoaderManager().restartLoader(1, null, this);
        }
    }
}
