/*
 * Screen that searches for users by a typed query and lists the matches. A search starts from the
 * keyboard's search action or the add-contact button and needs at least three characters. It
 * clears the adapter and hands the lowercased query to UserSearcher. Each result callback posts to
 * the main handler and puts the delivered list in the adapter, hiding the list when it is empty
 * and the add-contact button when it is not. Tapping a result opens contact info for a matching
 * local contact if its id is positive, or for the found user otherwise.
 */
package unique.packagename.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import betlic.fortis.yungo.R;

import com.jalvatra.contacts.Contact;
import com.jalvatra.log.Logger;

import java.util.ArrayList;

import unique.packagename.BaseActivity;
import unique.packagename.features.search.FoundUser;
import unique.packagename.features.search.SearchAdapter;
import unique.packagename.features.search.UserSearchListener;
import unique.packagename.features.search.UserSearcher;

public class FindFriendsActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private UserSearcher userSearcher;

	private EditText searchField;
	SearchAdapter resultsAdapter;
	ListView resultsList;

	TextView addContactButton;

	/**
	 * Created while the activity is being built, so it is bound to that thread's looper. The
	 * searcher callbacks post here so they can touch views.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_friends);
		final Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar ( toolbar );

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			final public void onClick(View view) {
				onBackPressed();
			}
		});

		resultsAdapter = new SearchAdapter(this);

		resultsList = findViewById(R.id.search_results_list);
		resultsList.setAdapter(resultsAdapter);
		resultsList.setOnItemClickListener(this);
		addContactButton = findViewById(R.id.add_contact_search_button);
		addContactButton.setOnClickListener(this);

		// When several result callbacks fire for one search, the later one wins. A non-empty list
		// replaces what is shown, while an empty one hides the list even if an earlier callback
		// filled it.
		userSearcher = new UserSearcher(new UserSearchListener() {

			@Override
			public void onNoResults(ArrayList<FoundUser> list) {
				Logger.debug();
				handler.post(new Runnable() {

					@Override
					public void run() {
						new StringBuilder("FindFriendsActivity showUserList() found list size: ")
								.append(list.size());
						Logger.debug();
						if (list.size() <= 0) {
							resultsList.setVisibility(View.GONE);
						} else {
							// No code in this class makes the button visible again, so after the
							// first non-empty result a search can start only from the keyboard
							// action.
							addContactButton.setVisibility(View.GONE);
							resultsList.setVisibility(View.VISIBLE);

							// The adapter's list is replaced, not merged; onPhoneResults replaces it
							// the same way.
							resultsAdapter.results = list;
							resultsAdapter.notifyDataSetChanged();
						}
					}

				});
			}

			@Override
			public void onSearchStarted() {
				Logger.debug();
			}

			@Override
			public void onEmailResults(ArrayList<FoundUser> list) {
				Logger.debug();
				handler.post(new Runnable() {

					@Override
					public void run() {
						new StringBuilder("FindFriendsActivity showUserList() found list size: ")
								.append(list.size());
						Logger.debug();
						if (list.size() <= 0) {
							resultsList.setVisibility(View.GONE);
						} else {
							addContactButton.setVisibility(View.GONE);
							resultsList.setVisibility(View.VISIBLE);

							resultsAdapter.results = list;
							resultsAdapter.notifyDataSetChanged();
						}
					}

				});
			}

			@Override
			public void onPhoneResults(ArrayList<FoundUser> list) {
				Logger.debug();
				handler.post(new Runnable() {

					@Override
					public void run() {
						new StringBuilder("FindFriendsActivity showUserList() found list size: ")
								.append(list.size());
						Logger.debug();
						if (list.size() <= 0) {
							resultsList.setVisibility(View.GONE);
						} else {
							addContactButton.setVisibility(View.GONE);
							resultsList.setVisibility(View.VISIBLE);

							resultsAdapter.results = list;
							resultsAdapter.notifyDataSetChanged();
						}
					}

				});
			}

			@Override
			public void onSearchFinished() {
				Logger.debug();
				handler.post(new Runnable() {

					@Override
					public void run() {
						// Only refreshes the adapter; visibility stays as the last result callback
						// left it.
						resultsAdapter.notifyDataSetChanged();
					}

				});
			}

			@Override
			public void onLoginResults(ArrayList<FoundUser> list) {
				Logger.debug();
				handler.post(new Runnable() {

					@Override
					public void run() {
						new StringBuilder("FindFriendsActivity showUserList() found list size: ")
								.append(list.size());
						Logger.debug();
						if (list.size() <= 0) {
							resultsList.setVisibility(View.GONE);
						} else {
							addContactButton.setVisibility(View.GONE);
							resultsList.setVisibility(View.VISIBLE);

							resultsAdapter.results = list;
							resultsAdapter.notifyDataSetChanged();
						}
					}

				});
			}
		});

		searchField = findViewById(R.id.search);

		searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					performSearch();
					return true;
				}
				return false;
			}
		});

	}

	@Override
	public final String getScreenTitle() {
		return getString(R.string.find_friends);
	}

	final void performSearch() {
		// The query is lowercased with the default locale before the length check. For example,
		// "Ab" has length 2, below 3, so a toast appears and no search runs; "abc" passes.
		final String query = searchField.getText().toString().toLowerCase();

		if (TextUtils.isEmpty(query) || query.length() < 3) {
			Toast.makeText(FindFriendsActivity.this, R.string.add_min_char,
					Toast.LENGTH_LONG).show();
		} else {
			hideKeyboard();

			resultsAdapter.clear();
			userSearcher.search(query);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FoundUser user = (FoundUser) resultsAdapter.getItem(position);

		Contact contact = ContactSourceHolder.contactSource.findContactByNumberOrCreate(user.phoneNumber, false);

		Intent intentt;

		// A null contact counts as -1, so the local contact is used only when it exists with a
		// positive id. A missing contact, or one with id 0, opens the info screen from the found
		// user.
		if ((contact != null ? contact.contactId : -1L) > 0)
			intentt = ContactInfoActivity.newIntent(this, contact);
		else
			intentt = ContactInfoActivity.newIntent(this, user);

		startActivity(intentt);
	}

	@Override
	public void onClick(View view) {
		// Only the add-contact button is handled, and it runs the same search as the keyboard
		// action.
		switch (view.getId()) {
		case R.id.add_contact_search_button:
			performSearch();
			break;
		}
	}
}
