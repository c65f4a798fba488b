/*
 * Shows the server's list of blocked numbers as contacts, and lets the user unblock one or open
 * the picker to block another. Every onResume fetches the list on a background thread by sending a
 * ContactBlockRequest with true and a null number. It resolves each returned number to a contact,
 * then installs a fresh BlockListAdapter on the UI thread and shows the empty message when the
 * count is zero. Tapping a row opens a dialog whose unblock action sends a request with false and
 * the contact's number. When the server answers OK, it marks the phone unblocked locally and
 * removes the row.
 */
package unique.packagename.block;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import com.jalvatra.contacts.Contact;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.BaseActivity;
import unique.packagename.contacts.provider.ContactOperations;
import unique.packagename.contacts.sync.ContactBatch;
import unique.packagename.contacts.ContactSourceHolder;
import unique.packagename.http.ContactBlockRequest;
import unique.packagename.http.HttpActionExecutor;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpActionResponse.Status;

public class BlockListActivity extends BaseActivity  {

	static final String TAG = BlockListActivity.class.getSimpleName();
	ListView listView;
	/**
	 * Null until the first load in onResume installs one, so rows become clickable only after
	 * that; each later load replaces it with a new instance.
	 */
	BlockListAdapter adapter;
	LinearLayout emptyView;

    @Override
    public final String getScreenTitle()
    {
        return getResources().getString(R.string.block_list_tittle);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.blocked_list_activity);
		
		this.listView = (ListView)this.findViewById(R.id.list);
		this.emptyView = (LinearLayout)this.findViewById(R.id.message);

		// Asks for the options menu to be rebuilt, which inflates blocked_list with the
		// block-contact action.
		invalidateOptionsMenu();

		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					final int position, long id) {
                // The contact is captured now because the unblock request uses it after the dialog
                // has already closed.
                final Contact contact = adapter.getContact(position);
                final BlockListAdapter clickedAdapter = adapter;

				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				final View view = inflater.inflate(R.layout.blocked_contact_dialog, null);
				
				TextView unblockView = (TextView) view.findViewById(R.id.unblock);
				unblockView.setText(BlockListActivity.this.getString(R.string.block_unblock, contact.name.toUpperCase()));
				
				AlertDialog.Builder builder = new AlertDialog.Builder(BlockListActivity.this);
				builder.setView(view);

				// The dialog is created before the listener is attached so that the listener can
				// dismiss it.
				final AlertDialog dialog = builder.create();
				
				unblockView.setOnClickListener(new View.OnClickListener() {
	                 @Override
	                 public void onClick(View v) {
	                     	// The request runs on its own thread and the dialog is dismissed at
	                     	// once, without waiting for the server's answer.
	                     	new Thread(new Runnable() 
							{
								public void run() 
								{
									// The false flag is the unblock form of the request; the
									// picker sends true for the same number to block it.
									ContactBlockRequest request = new ContactBlockRequest(false, contact.getFirstNonTemporaryPhone().number);

									HttpActionResponse response = HttpActionExecutor.execute(BlockListActivity.this, request);
									// On any other status nothing changes locally and the row
									// stays in the list.
									if (response.getStatus() == Status.OK) {
                                        ContactBatch batch = new ContactBatch(
                                                BlockListActivity.this,
                                                getContentResolver());

                                        ContactOperations.forRawContact(
                                                contact.lastModified, batch)
                                                .markPhoneBlocked(contact.getFirstNonTemporaryPhone(),
                                                        false,
                                                        contact);

                                        // make the changes in local
                                        batch.execute();

										runOnUiThread(new Runnable() {
											public void run() 
											{
                                                // Removes by the position captured when the dialog
                                                // opened, from the adapter that was shown then.
                                                clickedAdapter.contacts.remove(position);
												clickedAdapter.notifyDataSetChanged();

                                                // This checks the current adapter field, which a
                                                // reload in onResume may have replaced with a newer
                                                // one than clickedAdapter.
                                                if(adapter.getCount() == 0) {
                                                    emptyView.setVisibility(View.VISIBLE);
                                                } else {
                                                    emptyView.setVisibility(View.GONE);
                                                }
											}
										});
									}
								}
							}).start();
	              
	           			dialog.dismiss();
	                 }
				});
				
				dialog.show();
				
			}
		});
	}

	@Override
	protected void onResume() {
		// The list is refetched on every resume, so a contact blocked in the picker appears when
		// the user returns here.
		new Thread(new Runnable() {
			public void run() {
				try {
                    HttpActionResponse response = HttpActionExecutor.execute(BlockListActivity.this, new ContactBlockRequest(true, null));

                    List<String> numbers;
                    // Without a response, or offline, the screen shows an empty list.
                    if(response == null || response.getStatus() != Status.OK) {
                        numbers = new ArrayList<String>();
                    } else {
                        // The response text is parsed as a JSON object whose "in" array holds the
                        // numbers; {"in":["a","b"]} yields two numbers and two rows.
                        JSONObject result = new JSONObject((String)response.getData());
                        JSONArray in = result.getJSONArray("in");

                        numbers = new ArrayList<String>();
                        for (int i = 0; i < in.length(); i++) {
                            numbers.add(in.getString(i));
                        }

                        // The raw response text is written rather than the parsed numbers, and the
                        // boolean result is ignored.
                        saveToFile((String) response.getData(), "vblocklist");
                    }


                    List<Contact> contacts = new ArrayList<Contact>();
                    for (String number : numbers) {
                        // Each number is looked up with an empty name, giving one contact per
                        // number in the server's order.
                        contacts.add(ContactSourceHolder.contactSource.findContactByNumberAndName(number, ""));
                    }

					final BlockListAdapter newAdapter = new BlockListAdapter(
							BlockListActivity.this, contacts);

					// The adapter field is assigned only on the UI thread, where the click
					// handlers also read it.
					runOnUiThread(new Runnable(){
						public void run() {
							adapter = newAdapter;
							listView.setAdapter(adapter);

                            if(adapter.getCount() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
						}
					});
				} catch (JSONException e) {
					// On a parse failure the previous adapter and the empty view stay as they
					// were.
					Log.e(TAG, "problem parsing blocked list response", e);
				}
			}
		}).start();

		// The load thread is started before super.onResume, and its results arrive later through
		// runOnUiThread.
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.blocked_list, menu);
	    return super.onCreateOptionsMenu(menu);
	}
	    
	    
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Every context item selection is reported as handled and does nothing.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes the screen and the block action opens the picker; both cases still pass on
		// to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
        case R.id.action_block_contact:
            this.startActivity(new Intent(BlockListActivity.this, BlockContactPickerActivity.class));
            break;
		}
		return super.onOptionsItemSelected(item);
	}

    /**
     * Writes the text with the platform default charset to app-private storage, replacing any
     * existing file. It returns true on success, or false after printing the stack trace. The
     * finally block closes the stream even when the write throws.
     */
    final Boolean saveToFile(String responseText, String fileName)
    {
        try {

            FileOutputStream fos = openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                fos.write(responseText.getBytes());
            } finally {
                fos.close();
            }

            return true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

    }
}
