/*
 * Builds a radio list from the account default number, the profile username and the fetched DIDs,
 * and reports which one the user picked. Each onResume empties or creates the radio group and
 * starts a load. The load callbacks, posted to the main-thread handler, fill the list and check
 * the saved choice. A progress dialog shown during loading finishes the activity when dismissed.
 * finish() returns the chosen number as the action of a result Intent only when it differs from
 * the choice checked at load.
 */
package unique.packagename.features.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import betlic.fortis.yungo.R;

import com.jalvatra.account.Account2;

import java.util.ArrayList;
import java.util.TreeMap;

import unique.packagename.BaseActivity;
import unique.packagename.VippieApplication;
import unique.packagename.features.did.DidEntry;
import unique.packagename.features.did.DidInfo;
import unique.packagename.features.did.DidItem;
import unique.packagename.features.did.DidListener;
import unique.packagename.features.did.DidLoader;
import unique.packagename.widget.MainTextView;

/**
 * Let the user select user's DID number as display phone
 * DID numbers are loaded via DidLoader.
 */
public class UserDidNumberActivity extends BaseActivity {

    RadioGroup radioGroup;
    Context context;

    /**
     * Buttons in display order. The list is null until the first load completes and is rebuilt on
     * each load.
     */
    ArrayList<DidNumberRadioButton> numberButtons;
    /**
     * Index in numberButtons of the button checked when the list was built; finish() compares
     * against it to detect a change.
     */
    private int selectedIndex;

    ProgressDialog progressDialog;

    /**
     * Filled from the profile username in onResume, after the load starts but before any posted
     * load result runs.
     */
    String profileNumber;

    private DidLoader didLoader;
    /**
     * Created during construction on the main thread, so posted runnables touch views on the UI
     * thread.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dids_details);
        context = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On a return to the screen, the existing group is emptied and kept, so old buttons are
        // not duplicated. Only the first resume creates the group and adds it to the holder.
        if (radioGroup != null) {
            radioGroup.removeAllViews();
        }
        else {
            LinearLayout layout = ((LinearLayout) findViewById(R.id.radiogroup_holder));
            // Setup RadioGroup
            radioGroup = new RadioGroup(context);
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layout.addView(radioGroup, lparams);
        }
        didLoader = new DidLoader(context, new DidListener() {

            @Override
            public void onCountriesLoaded(TreeMap<String, DidInfo[]> map) {
            }

            @Override
            public void onItemsLoaded(ArrayList<DidItem> result) {
            }

            @Override
            public void onDidsLoaded(final ArrayList<DidEntry> dids) {
                // Posting defers the work until onResume has returned, so profileNumber and the
                // checked-change listener are set before the buttons are built.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            // The finish-on-dismiss listener is removed first, so closing the
                            // dialog after a successful load keeps the screen open.
                            progressDialog.setOnDismissListener(null);
                            progressDialog.dismiss();
                        }
                        // Two extra slots hold the default and profile numbers. Order is default,
                        // profile, then DIDs: default "123", username "alice" and DIDs "555" and
                        // "777" give indexes 0 to 3.
                        numberButtons = new ArrayList<DidNumberRadioButton>(dids.size() + 2);
                        final Account2 settings = VippieApplication.getSettings();
                        final String default_number = settings.getDefaultNumber();
                        // Set default phone number
                        if (!TextUtils.isEmpty(default_number)) {
                            DidNumberRadioButton mobileButton = new DidNumberRadioButton(
                                    UserDidNumberActivity.this, context);
                            styleButton(mobileButton);
                            mobileButton.setDisplayNumber(default_number);
                            radioGroup.addView(mobileButton);
                            numberButtons.add(mobileButton);
                        }
                        if (!TextUtils.isEmpty(profileNumber)) {
                            DidNumberRadioButton profileButton = new DidNumberRadioButton(
                                    UserDidNumberActivity.this, context);
                            styleButton(profileButton);
                            profileButton.setDisplayNumber(profileNumber);
                            radioGroup.addView(profileButton);
                            numberButtons.add(profileButton);
                        }
                        for (int i = 0; i < dids.size(); i++) {
                            DidNumberRadioButton check_radio = new DidNumberRadioButton(
                                    UserDidNumberActivity.this, context);
                            styleButton(check_radio);
                            radioGroup.addView(check_radio);
                            check_radio.setDisplayNumber(dids.get(i).number, true);
                            numberButtons.add(check_radio);
                        }
                        // With no buttons nothing is checked, so finish() leaves the activity's
                        // default cancelled result.
                        if (!numberButtons.isEmpty()) {
                            // Load user saved display selection.
                            final String selected = settings.getSelectedNumber();
                            final String defaultNumber = settings.getDefaultNumber();
                            // The saved selected number wins. Failing that, the default number is
                            // tried, and failing both, selectButtonByText checks index 0.
                            boolean selectionDone = markMatchingButton(selected, false);
                            if (!selectionDone) {
                                selectButtonByText(defaultNumber);
                            }
                        }
                    }
                });
            }

            @Override
            public void onDidEntry(DidEntry did) {
            }

            @Override
            public void onShowProgress() {
                // Skips showing a second dialog while one is already visible.
                if (progressDialog == null || !progressDialog.isShowing()) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            progressDialog = ProgressDialog.show(context, "", getString(R.string.please_wait));
                            progressDialog.setCancelable(true);
                            progressDialog.setCanceledOnTouchOutside(true);
                            // Until the numbers load, any dismissal finishes the activity. This includes back, a tap
                            // outside the dialog, and the dismiss() in onError, so a load error
                            // closes the screen after the toast.
                            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    UserDidNumberActivity.this.finish();
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onError() {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(UserDidNumberActivity.this, R.string.dids_load_error,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFinished() {
            }
        });
        didLoader.load();

        profileNumber = UserProfileManager.getInstance().getUsername();

        // Checking a button, including the programmatic check after loading, colours it red and
        // returns the previous one to the normal colour.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Held per listener, so it starts null after every resume.
            private RadioButton previousButton;
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton button = (RadioButton) group.findViewById(checkedId);
                button.setTextColor(getResources().getColor(R.color.vippie_red));
                if (previousButton != null) {
                    previousButton.setTextColor(getResources().getColor(R.color.text_noneditable));
                }
                previousButton = button;
            }
        });

    }

    /**
     * Gives every new button the unselected colour and the app font before it is added.
     */
    final void styleButton(RadioButton button) {
        button.setTextColor(getResources().getColor(R.color.text_noneditable));
        MainTextView.setCustomFont(button);
    }


    /**
     * Checks each button whose trimmed text equals text, and the last match sets selectedIndex.
     * With no match, index 0 is checked, so numberButtons must be non-empty.
     */
    final void selectButtonByText(final String text) {
        boolean selectionDone = false;
        for (int i = 0; i < numberButtons.size(); i++) {
            if (numberButtons.get(i) != null
                    && numberButtons.get(i).getText().toString().trim().equals(text)) {
                selectedIndex = i;
                numberButtons.get(i).setChecked(true);
                selectionDone = true;
            }
        }
        if (!selectionDone) {
            numberButtons.get(0).setChecked(true);
            selectedIndex = 0;
        }
    }


    /**
     * Uses the same matching as selectButtonByText but with no fallback. Returns true if any
     * button matched, or the incoming selectionDone if none did.
     */
    final boolean markMatchingButton(String text, boolean selectionDone) {
        // Load user saved display selection.
        for (int i = 0; i < numberButtons.size(); i++) {
            if (numberButtons.get(i) != null
                    && numberButtons.get(i).getText().toString().trim().equals(text)) {
                selectedIndex = i;
                numberButtons.get(i).setChecked(true);
                selectionDone = true;
            }
        }
        return selectionDone;
    }

    @Override
    public void finish() {
        // -1 means nothing is checked, and the activity's default cancelled result stands.
        final int id = radioGroup.getCheckedRadioButtonId();
        if (id != -1) {
            final RadioButton button = (RadioButton) radioGroup.findViewById(id);
            if (button != null) {
                // A different button from the one checked at load returns RESULT_OK with the
                // trimmed number as the Intent action. For example, if the list loaded on index 1
                // "alice" and the user picks "555", the result is an Intent with action "555".
                if (numberButtons != null && (numberButtons.get(selectedIndex) != button)) {
                    // Change in number selected
                    final String number = button.getText().toString().trim();
                    final Intent intent = new Intent(number);
                    setResult(RESULT_OK, intent);
                }
                else {
                    setResult(RESULT_CANCELED);
                }
            }
        }
        super.finish();
    }

    @Override
    public final String getScreenTitle() {
        return getString(R.string.settings_screen_display_name);
    }
}
