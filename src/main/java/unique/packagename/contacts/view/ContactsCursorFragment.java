/*
 * Lists device contacts with a search action and turns a row tap into a result that depends on the
 * pick mode. onCreate reads the filter, pick mode and type-change flag from the arguments and
 * restores the search text. onCreateView inflates the subclass layout and starts the lookup
 * loader, and onActivityCreated configures the list and starts the list loader. Loader results
 * come back through onLoadFinished to onCursorLoaded, and search text changes are handed to
 * onQueryChanged. A tap either reaches the host through ContactIdPickListener or
 * ContactUriPickListener, returns an Intent with setResult and finishes the host, or opens
 * ContactInfoActivity.
 */
package unique.packagename.contacts.view;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Phone;
import com.jalvatra.sip.SipUri;

import java.util.ArrayList;
import java.util.List;

import unique.packagename.VippieApplication;
import unique.packagename.VippieFragment;
import unique.packagename.contacts.ContactInfoActivity;
import unique.packagename.contacts.ContactSourceHolder;
import unique.packagename.contacts.add.ActivityResultHandler;
import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.contacts.model.ContactsFilter;
import unique.packagename.util.imageloader.AppImageLoader;

/**
 * Abstract contacts list that runs two loaders. Loader 1 fills the adapter's cursor from
 * queryState. Loader 10 refills adapter.entriesById. Subclasses must assign adapter before
 * onActivityCreated, which attaches it to the list.
 */
public abstract class ContactsCursorFragment extends VippieFragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener, SearchQueryListener {

    protected ListView listView;
    private ActivityResultHandler activityResultHandler;
    private TextView filterLabel;
    /**
     * Restored from saved state in onCreate. onActivityCreated starts the list loader only while
     * this is 0, so any other restored value skips that start.
     */
    protected int selectedItem = 0;
    protected ContactCursorAdapter adapter;
    protected TextView emptyView;
    /**
     * Taken from the mode argument, with NORMAL when it is absent. It decides in onItemClick what
     * a tap does, and for PICK_MULTIPLE_VIPPIE_NUMBER it puts the list in multiple-choice mode.
     */
    protected ContactPickMode pickMode = ContactPickMode.NORMAL;
    /**
     * True when arguments exist without the isTypeChangeAllowed key, but stays false when the
     * fragment has no arguments at all.
     */
    protected boolean typeChangeAllowed;

    /**
     * Holds the filter and search text that every list query is built from; it is null until
     * onCreate calls createQueryState.
     */
    protected ContactsQueryState queryState;
    /**
     * Called once per onCreate, before the arguments and the saved query are written into the
     * returned object.
     */
    protected abstract ContactsQueryState createQueryState();

    /**
     * Loader results arrive untyped here; the data is cast to Cursor and routed by loader id in
     * onCursorLoaded.
     */
    public void onLoadFinished(Loader loader, Object data) {
        onCursorLoaded(loader, (Cursor) data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        queryState = createQueryState();
        if (getArguments() != null) {
                // The arguments hold enum ordinals, as written by
                // ContactsListFragment.newInstance, and are mapped back with values(). An ordinal
                // outside the enum's range throws ArrayIndexOutOfBoundsException.
                queryState.filter = ContactsFilter.values()[getArguments().getInt("type",
                        ContactsFilter.ALL.ordinal())];
            pickMode = ContactPickMode.values()[getArguments().getInt("mode",
                    ContactPickMode.NORMAL.ordinal())];
            typeChangeAllowed = getArguments().getBoolean("isTypeChangeAllowed", true);
        }

        // Without this call onCreateOptionsMenu, and so the search action, would never run.
        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            // A missing key leaves query null, which onCreateLoader treats as no search and
            // answers from the unfiltered URIs.
            queryState.query = savedInstanceState.getString("query");
            selectedItem = savedInstanceState.getInt("com.example.android.contactslist.ui.SELECTED_ITEM", 0);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // listView and emptyView come from onCreateView, which runs before this method; the empty
        // view shows while the adapter has no rows.
        listView.setEmptyView(emptyView);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        // Image loading pauses only during a fling, not during ordinary scrolling.
        listView.setOnScrollListener(new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(AppImageLoader.getInstance(), false, true));

        if(ContactPickMode.PICK_MULTIPLE_VIPPIE_NUMBER.equals(this.pickMode)) {
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }

		// adapter is assigned in the subclass's onCreate, which has run by this point.
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		if (selectedItem == 0) {
			ContactsFilter newFilter = this.queryState.filter;
 
			queryState.filter = newFilter;
			// Only ALL and FAVORITE call applyFilter before loading; BUDDY and any other filter go
			// to the loader unchanged.
			switch (newFilter) {
			case ALL:
				queryState.applyFilter();
				break;
			case FAVORITE:
				queryState.applyFilter();
				break;
			}
			// restartLoader discards any existing loader 1, so onCreateLoader builds a fresh query
			// from the current queryState.
			getLoaderManager().restartLoader(1, null, this);
		}
    }

    @SuppressLint("WrongConstant")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The subclass layout is expected to contain the empty_list, contacts_filter_label and
        // list views, since the list is used below without a null check.
        View v = inflater.inflate(getLayoutId(), container, false);

        emptyView = (TextView) v.findViewById(R.id.empty_list);
        filterLabel = (TextView) v.findViewById(R.id.contacts_filter_label);
        listView = (ListView) v.findViewById(R.id.list);

        // The label is shown only when picking a contact id from all contacts; otherwise its
        // visibility stays as the layout sets it.
        if (pickMode == ContactPickMode.PICK_CONTACT_ID && queryState.filter == ContactsFilter.ALL) {
            filterLabel.setText(getString(R.string.filter_all_contacts));
            filterLabel.setVisibility(View.VISIBLE);
        }

        // Loader 10 is restarted on every view creation, so entriesById is reread each time.
        getLoaderManager().restartLoader(10, null, this);
        return v;
    }

    /**
     * Layout resource that onCreateView inflates for the list, the empty text and the filter
     * label.
     */
    protected abstract int getLayoutId();

    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The query and the checked position are saved together, and only for a non-empty query.
		// With no search text nothing is saved, so a restore gives selectedItem 0 and the list
		// loader starts in onActivityCreated.
		if (!TextUtils.isEmpty(this.queryState.query)) {
			outState.putString("query", this.queryState.query);
            if (isAdded()) {
                outState.putInt("com.example.android.contactslist.ui.SELECTED_ITEM",
                        listView.getCheckedItemPosition());
            }
		}
	}

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle arguments) {
        Loader<Cursor> cursorLoader = null;

        if (id == 1) {
            FragmentActivity activity = getActivity();
            // BUDDY passes the search text into the selection instead of the URI, so
            // buildSelection matches it rather than the provider's filter URI.
            if (queryState.filter == ContactsFilter.BUDDY) {
                Account account = AccountAuthenticator.getAccount(activity);
                String selection = queryState.buildSelection(queryState.query, null);
                Uri uri = ContactsContract.Contacts.CONTENT_URI;
                // limit to the account's contacts when one is available
                if (account != null) {
                    uri = uri.buildUpon().appendQueryParameter("account_name", account.name)
                            .appendQueryParameter("account_type", account.type).build();
                }
                cursorLoader = new CursorLoader(activity, uri, ContactsQueryState.PROJECTION, selection, null,
                        "sort_key COLLATE LOCALIZED ASC");
            } else if (queryState.filter == ContactsFilter.FAVORITE) {
                // FAVORITE keeps only starred rows through the starred=? selection with argument
                // 1. With a query such as ann lee, the text is encoded as ann%20lee and appended
                // to the filter URI.
                Uri uri = queryState.query == null ? ContactsContract.Contacts.CONTENT_URI
                        : Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(queryState.query));
                cursorLoader = new CursorLoader(activity, uri, ContactsQueryState.PROJECTION,
                        queryState.buildSelection(null, "starred=?"), new String[]{"1"},
                        "sort_key COLLATE LOCALIZED ASC");
            } else if (queryState.filter == ContactsFilter.ALL) {
                // ALL makes the same URI choice as FAVORITE, with no clause of its own passed to
                // buildSelection.
                Uri uri = queryState.query == null ? ContactsContract.Contacts.CONTENT_URI
                        : Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(queryState.query));
                cursorLoader = new CursorLoader(activity, uri, ContactsQueryState.PROJECTION,
                        queryState.buildSelection(null, null), null, "sort_key COLLATE LOCALIZED ASC");
            } else {
                // Any other filter lists phone data rows with PHONE_PROJECTION and no selection,
                // so each row is a number rather than a contact.
                Uri uri = queryState.query == null ? ContactsContract.CommonDataKinds.Phone.CONTENT_URI
                        : Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
                        Uri.encode(queryState.query));
                cursorLoader = new CursorLoader(activity, uri, ContactsQueryState.PHONE_PROJECTION, null, null,
                        "sort_key COLLATE LOCALIZED ASC");
            }
        } else if (id == 10) {
            cursorLoader = ContactsQueryState.createLoader(getActivity());
        } else {
            Log.e("ContactsCursorFragmentA", "onCreateLoader - incorrect ID provided (" + id + ")");
        }

        return cursorLoader;
    }

    /**
     * Loader 1 swaps the adapter's row cursor. Loader 10 clears entriesById before refilling it
     * when data is non-null, so contacts gone from the new cursor do not linger; a null cursor
     * leaves the previous entries in place.
     */
    public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == 1) {
            adapter.changeCursor(data);
        } else if (loader.getId() == 10) {
            if (data != null) {
                adapter.entriesById.clear();
                ContactQuery.loadContactsInto(data, adapter.entriesById);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader cursorLoader) {
        // Only loader 1's cursor is released; entriesById keep their last contents.
        if (cursorLoader.getId() == 1) {
            adapter.changeCursor(null);
        }
    }

    /**
     * Inflates the search menu, hides the group chat item and wires the SearchView so that every
     * text change goes to onQueryChanged.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_contact, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        menu.findItem(R.id.action_create_group_chat).setVisible(false);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        // Styling
        SearchView.SearchAutoComplete searchTextView = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchTextView.setHintTextColor(getResources().getColor(R.color.search_text_hint));
        searchTextView.setTextColor(getResources().getColor(R.color.search_text));
        searchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.textfield_default_holo_dark);

        searchView.setQueryHint(getString(R.string.contacts_search_hint));
        searchView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public final boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to the SearchView itself; the list
                // already follows each keystroke.
                return false;
            }

            public final boolean onQueryTextChange(String s) {
                onQueryChanged(s);

                return true;
            }
        });

        // Reopens the search item whenever a query is active, for example one restored in
        // onCreate.
        if (!TextUtils.isEmpty(queryState.query)) {
            MenuItemCompat.expandActionView(searchItem);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		// The adapter item is the cursor moved to the tapped row. The branches below read column 0
		// as the contact id and column 6 as the lookup key.
		Cursor cursor = (Cursor) parent.getItemAtPosition(position);

		// Phone-number modes resolve the tapped contact through ContactSourceHolder and return one
		// of its phone entries through onContactPicked.
		if (this.pickMode == ContactPickMode.PICK_PHONE_NUMBER
				|| this.pickMode == ContactPickMode.PICK_PHONE_NUMBER_FOR_TELL
				|| this.pickMode == ContactPickMode.PICK_PHONE_NUMBER_FOR_TELL_SMS) {
            long contactId = cursor.getLong(0);
            final Contact contact = ContactSourceHolder.contactSource.getContact(contactId);

            // With more than one phone, a choice dialog lists each one as its type label, a space
            // and the number. With exactly one phone it is picked directly, so the contact is
            // assumed to have at least one phone.
            if (contact.phones.size() > 1) {
                Context act = getActivity();
                List<String> lst = new ArrayList<>();
                for (Phone p : contact.phones) {
                    lst.add(ContactsContract.CommonDataKinds.Phone.getTypeLabel(act.getResources(), p.type, p.extension)
                            + " " + p.number);
                }

                VippieApplication.showChoiceDialog(act, contact.name, lst.toArray(new String[lst.size()]),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, final int listPosition) {
                                // Dialog positions line up with contact.phones because the labels
                                // were built in the same iteration order; the ArrayList copy gives
                                // index access, so choosing the second label picks the second
                                // phone.
                                onContactPicked(new ArrayList<>(contact.phones).get(listPosition), contact);
                                dialog.dismiss();
                            }
                        });
            } else {
                onContactPicked(contact.phones.iterator().next(), contact);
            }
        } else if (this.pickMode == ContactPickMode.PICK_CONTACT_ID) {
            long contactId = cursor.getLong(0);
            String lookupKey = cursor.getString(6);

            // A host implementing ContactIdPickListener gets the id and stays open. Any other host
            // receives contact_id and contact_lookup_key as its result and is finished.
            if (getActivity() instanceof ContactIdPickListener) {
                ((ContactIdPickListener) getActivity()).onContactIdPicked(contactId);
            } else {
                Intent intent = new Intent();
                intent.putExtra("contact_id", contactId);
                intent.putExtra("contact_lookup_key", lookupKey);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        } else if (ContactPickMode.PICK_CONTACT.equals(pickMode)) {
            // PICK_CONTACT always returns through setResult, never through a listener.
            Intent intent = new Intent();
            long contactId = cursor.getLong(0);
            String lookupKey = cursor.getString(6);
            intent.putExtra("contact_id", contactId);
            intent.putExtra("contact_lookup_key", lookupKey);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else if (pickMode == ContactPickMode.PICK_PHONE_NUMBER_FOR_SHARE) {
            // Taps do nothing in share mode.
            return;
		} else {
            // NORMAL and every mode not handled above open the contact's details screen.
            long contactId = cursor.getLong(0);
            String lookupKey = cursor.getString(6);
            Intent intent = new Intent(getActivity(), ContactInfoActivity.class);
            intent.putExtra("EXTRA_CONTACT_ID", contactId);
            intent.putExtra("EXTRA_LOOKUP_KEY", lookupKey);
            startActivity(intent);
		}
	}

    /**
     * Hands the chosen address to a ContactUriPickListener host, or otherwise returns it as the
     * uri extra and finishes the host. contact may be null, as it is for a directly typed number.
     */
    protected final void onContactPicked(SipUri uri, Contact contact) {
        if (getActivity() instanceof ContactUriPickListener) {
            ((ContactUriPickListener) getActivity()).onUriPicked(uri, contact);
        } else {
            Intent intent = new Intent();
            intent.putExtra("uri", uri);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int _requestCode, int resultCode, Intent data) {
        super.onActivityResult(_requestCode, resultCode, data);

		// Only successful results are handled. Request 11 goes to activityResultHandler when one
		// is set; any other request code forwards the data as the host's own result and finishes
		// the host.
		if (resultCode == Activity.RESULT_OK) {
			switch (_requestCode) {
			case 11:
				if (this.activityResultHandler != null) {
					this.activityResultHandler.handleActivityResult(this, _requestCode,
							resultCode, data);
				}
				break;

			default:
				getActivity().setResult(Activity.RESULT_OK, data);
				getActivity().finish();
				break;
			}
		}
	}

    
    @Override
	public void onStop() {
		super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final String getTitle(Context context) {
        // The title is the same for every subclass, since this method is final.
        return context.getString(R.string.contacts_title);
    }
}
