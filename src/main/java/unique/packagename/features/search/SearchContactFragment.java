/*
 * Builds the contact search tab: a text box and a button both start a user search, results fill a
 * list, and tapping a result opens contact details. A query is lowercased and must have at least
 * three characters; otherwise a toast asks for more. Each search clears the shown results, hides
 * the keyboard and goes through a UserSearcher. The searcher's result callbacks are posted through
 * a Handler onto that Handler's thread before they touch the list. A tapped result opens the
 * matching local contact when one with a positive id exists, and otherwise the found user itself.
 */
package unique.packagename.features.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import betlic.fortis.yungo.R;

import java.util.ArrayList;

import com.jalvatra.logging.Logger;
import com.jalvatra.contacts.Contact;
import unique.packagename.VippieFragment;
import unique.packagename.contacts.ContactInfoActivity;
import unique.packagename.contacts.ContactSourceHolder;

public final class SearchContactFragment extends VippieFragment {
	EditText searchBox;
	UserSearcher searcher;
	/**
	 * Created together with the fragment, so it posts to the looper of the thread that built it.
	 */
	Handler handler = new Handler();
	SearchAdapter resultsAdapter;
	ListView resultsList;
	private TextView searchButton;

	@Override
	@Nullable
	public final View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View searchContactsFragmentUI = inflater.inflate(
				R.layout.search_contact_fragment, container, false);

		this.searchBox = (EditText) searchContactsFragmentUI
				.findViewById(R.id.add_contact_search_box);
		this.searchBox
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public final boolean onEditorAction(TextView v,
							int actionId, KeyEvent event) {
						// Only the keyboard's search action is handled; returning false lets other
						// actions take their default path.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							String query = SearchContactFragment.this.searchBox
									.getText().toString().toLowerCase();
							// The length check alone decides: "ab" is rejected, and "abc" goes
							// through.
							if (!TextUtils.isEmpty(query) && query.length() >= 3) {
								SearchContactFragment.this.searchBox
										.clearFocus();
								((InputMethodManager) SearchContactFragment.this
										.getActivity().getSystemService(
												Context.INPUT_METHOD_SERVICE))
										.hideSoftInputFromWindow(
												SearchContactFragment.this.searchBox
														.getWindowToken(), 0);
								resultsAdapter.clear();
								// searcher is assigned at the end of onCreateView, and this
								// listener only fires after the view is shown, so the field is set
								// by then.
								searcher.search(query);
							} else {
								Toast.makeText(getActivity(),
										R.string.add_min_char,
										Toast.LENGTH_LONG).show();
							}
							return true;
						}
						return false;
					}
				});

		resultsAdapter = new SearchAdapter(this.getActivity());

		this.resultsList = (ListView) searchContactsFragmentUI

		.findViewById(R.id.search_results_list);
		this.resultsList.setAdapter(this.resultsAdapter);
		this.resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> adapterView,
					View view, int index, long id) {
				FoundUser foundedUser = (FoundUser) resultsAdapter.getItem(index);
				Intent intent;

				// The found user's phone number is used to look up a local contact; a null contact
				// counts as id -1.
				Contact contact = ContactSourceHolder.contactSource
						.findContactByNumberOrCreate(foundedUser.phoneNumber, false);
				long contactId = contact != null ? contact.contactId : -1;
				// Any id of zero or below opens the details of the found user instead of a stored
				// contact.
				if (contactId <= 0L) {
					intent = ContactInfoActivity.newIntent(getActivity(),
							foundedUser);
				} else {
					intent = ContactInfoActivity.newIntent(getActivity(),
							contact);
				}
				getActivity().startActivity(intent);
			}
		});
		this.searchButton = (TextView) searchContactsFragmentUI
				.findViewById(R.id.add_contact_search_button);
		this.searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// Same rules as the keyboard search action: lowercase, at least three characters,
				// then clear and search.
				String query = SearchContactFragment.this.searchBox.getText()
						.toString().toLowerCase();
				if (!TextUtils.isEmpty(query) && query.length() >= 3) {
					SearchContactFragment.this.searchBox.clearFocus();
					InputMethodManager imm = (InputMethodManager) SearchContactFragment.this
							.getActivity().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							SearchContactFragment.this.searchBox
									.getWindowToken(), 0);
					resultsAdapter.clear();
					searcher.search(query);
				} else {
					Toast.makeText(getActivity(), R.string.add_min_char,
							Toast.LENGTH_LONG).show();
				}
			}
		});

		this.searcher = new UserSearcher(new UserSearchListener() {
			@Override
			public final void onLoginResults(
					final ArrayList<FoundUser> listUsers) {
				Logger.log();
				// The list and adapter are touched only inside the posted runnable, on the
				// handler's thread.
				handler.post(new Runnable() {
					@Override
					public final void run() {
						StringBuilder sb = new StringBuilder();
						sb
								.append("SearchContactFragment showUserList() found list size: ");
						sb.append(listUsers.size());
						Logger.log();
						// An empty list hides the results view and leaves the adapter's previous
						// contents as they were.
						if (listUsers.size() <= 0) {
							resultsList.setVisibility(View.GONE);
							return;
						}
						resultsList.setVisibility(View.VISIBLE);
						// The adapter's list is replaced by the callback's list itself, before the
						// refresh.
						resultsAdapter.results = listUsers;
						resultsAdapter.notifyDataSetChanged();
					}
				});
			}

			// Handles its list exactly like onLoginResults: an empty list hides the view, and
			// anything else replaces the adapter's results.
			@Override
			public final void onNoResults(
					final ArrayList<FoundUser> listUsers) {
				Logger.log();
				handler.post(new Runnable() {
					@Override
					public final void run() {
						StringBuilder sb = new StringBuilder();
						sb
								.append("SearchContactFragment showUserList() found list size: ");
						sb.append(listUsers.size());
						Logger.log();
						if (listUsers.size() <= 0) {
							resultsList.setVisibility(View.GONE);
							return;
						}
						resultsList.setVisibility(View.VISIBLE);
						resultsAdapter.results = listUsers;
						resultsAdapter.notifyDataSetChanged();
					}
				});
			}

			// Same handling as onLoginResults.
			@Override
			public final void onPhoneResults(
					final ArrayList<FoundUser> listUsers) {
				Logger.log();
				handler.post(new Runnable() {
					@Override
					public final void run() {
						StringBuilder sb = new StringBuilder();
						sb
								.append("SearchContactFragment showUserList() found list size: ");
						sb.append(listUsers.size());
						Logger.log();
						if (listUsers.size() <= 0) {
							resultsList.setVisibility(View.GONE);
							return;
						}
						resultsList.setVisibility(View.VISIBLE);
						resultsAdapter.results = listUsers;
						resultsAdapter.notifyDataSetChanged();
					}
				});
			}

			// Same handling as onLoginResults.
			@Override
			public final void onEmailResults(
					final ArrayList<FoundUser> listUsers) {
				Logger.log();
				handler.post(new Runnable() {
					@Override
					public final void run() {
						StringBuilder sb = new StringBuilder();
						sb
								.append("SearchContactFragment showUserList() found list size: ");
						sb.append(listUsers.size());
						Logger.log();
						if (listUsers.size() <= 0) {
							resultsList.setVisibility(View.GONE);
							return;
						}
						resultsList.setVisibility(View.VISIBLE);
						resultsAdapter.results = listUsers;
						resultsAdapter.notifyDataSetChanged();
					}
				});
			}

			@Override
			public final void onSearchStarted() {
				Logger.log();
			}

			@Override
			public final void onSearchFinished() {
				Logger.log();
				// Refreshes the list once the search ends, also on the handler's thread.
				handler.post(new Runnable() {
					@Override
					public final void run() {
						resultsAdapter.notifyDataSetChanged();
					}
				});
			}

		});

		return searchContactsFragmentUI;
	}

	@Override
	public final String getTitle(Context context) {
		return getString(R.string.add_contact_search_tab);
	}
}
