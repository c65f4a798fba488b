/*
 * A profile screen that lets the user edit first name, last name, sex, birthday, country and city
 * of the profile returned by UserProfileManager. onCreate fills the widgets from the profile and
 * attaches the pickers. Sex and birthday are committed at once from the popup and the date dialog.
 * Names, country and city are compared against the profile only in finish(), collected in one
 * lazily created ProfileEditor and uploaded once. When no profile is available, the country
 * spinner is hidden, a toast is shown, and finish() reports RESULT_CANCELED.
 */
package unique.packagename.features.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import betlic.fortis.yungo.R;

import com.jalvatra.log.Logger;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import unique.packagename.BaseActivity;

public class DetailsActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {
    Context context;
    private EditText firstNameField;
    private EditText lastNameField;
    private LinearLayout sexSection;
    private Spinner countrySpinner;
    private EditText cityField;
    private TextView sexValue;
    private TextView birthdayValue;
    /**
     * Position in countryAdapter. The spinner listener keeps it current, and finish() reads it to
     * derive the country code.
     */
    int selectedCountryIndex = 0;
    /**
     * A new popup is created on each tap on the sex value. onBackPressed and finish use this
     * reference to dismiss it.
     */
    PopupWindow sexPopup;
    /**
     * Records which date-dialog button was pressed. 999 matches none of the DialogInterface button
     * constants, so onDateSet ignores any call made while this value is set.
     */
    int dateDialogMode = 999;

    ProfileInfo userProfile;
    /**
     * Stays null until finish() finds a changed text field, so a null value means there is nothing
     * to upload.
     */
    private ProfileEditor profileEditor;
    private ProfileSpinnerAdapter countryAdapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.details_activity);
        context = this;

        firstNameField = (EditText) findViewById(R.id.profile_first_name_val);
        lastNameField = (EditText) findViewById(R.id.profile_last_name_val);
        sexSection = (LinearLayout) findViewById(R.id.profile_sex_section);
        sexValue = (TextView) findViewById(R.id.profile_sex_val);
        birthdayValue = (TextView) findViewById(R.id.profile_birthday_val);
        countrySpinner = (Spinner) findViewById(R.id.details_country_spiner);
        cityField = (EditText) findViewById(R.id.profile_city_val);

        userProfile = UserProfileManager.getInstance();
        if (userProfile != null) {
            // spinner
            countryAdapter = new ProfileSpinnerAdapter(this);
            countrySpinner.setAdapter(countryAdapter);

            TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            String countryIso = userProfile.getCountryIso();
            Logger.debug();
            // An empty stored country falls back to the SIM country. It is upper-cased because
            // findCountryIndex matches with a case-sensitive contains on the bracketed code.
            if ("".equals(countryIso)) {
                countryIso = telephonyManager.getSimCountryIso();
                countryIso = countryIso.toUpperCase();
            }
            selectedCountryIndex = findCountryIndex(countryIso);
            countrySpinner.setSelection(selectedCountryIndex);
            countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    selectedCountryIndex = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // The literal text "NULL" is treated as unset, so the field is left empty instead of
            // showing that word.
            if (!userProfile.getFirstName().equals("NULL")) {
                firstNameField.setText(userProfile.getFirstName());
            }
            if (!userProfile.getLastName().equals("NULL")) {
                lastNameField.setText(userProfile.getLastName());
            }
            if (!userProfile.getCity().equals("NULL")) {
                cityField.setText(userProfile.getCity());
            }
            if (!userProfile.getSex().equals("NULL")) {
                updateSexText();
            }
            updateBirthdayText();
            sexValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    hideKeyboard();
                    LayoutInflater inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.sex_choose,
                            null);
                    sexPopup = new PopupWindow(
                            layout,
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT);
                    sexPopup.setTouchable(true);
                    sexPopup.setOutsideTouchable(true);
                    sexPopup.setFocusable(true);
                    sexPopup.setBackgroundDrawable(new BitmapDrawable());
                    ImageView m = (ImageView) layout
                            .findViewById(R.id.profile_sex_m_radio);
                    ImageView w = (ImageView) layout
                            .findViewById(R.id.profile_sex_w_radio);
                    // Only the radio for the current value is checked. For any value other than
                    // "f" or "m", both radios keep the image set by the layout.
                    String s = userProfile.getSex();
                    if (s.equals("f")) {
                        w.setImageResource(R.drawable.radiobutton_normal_checked);
                    } else if (s.equals("m")) {
                        m.setImageResource(R.drawable.radiobutton_normal_checked);
                    }

                    LinearLayout w_layout = (LinearLayout) layout
                            .findViewById(R.id.profile_sex_w);
                    w_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Committed immediately, separate from finish(). Because updateSexText
                            // then shows the matching label, finish() sees no difference for sex.
                            userProfile.edit().setSex("f").commit();
                            updateSexText();
                            sexPopup.dismiss();
                        }
                    });

                    LinearLayout m_layout = (LinearLayout) layout
                            .findViewById(R.id.profile_sex_m);
                    m_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            userProfile.edit().setSex("m").commit();
                            updateSexText();
                            sexPopup.dismiss();
                        }
                    });

                    sexPopup.showAtLocation(v, Gravity.CENTER, 0, 0);

                }
            });

            birthdayValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    hideKeyboard();
                    // These starting values are overwritten in both branches below.
                    int year = 2000;
                    int month = 01;
                    int day = 01;
                    Date date = userProfile.getBirthday();
                    if (UserProfile.isDefaultDate(date)) {
                        Calendar calendar = Calendar.getInstance();
                        year = calendar.get(GregorianCalendar.YEAR);
                        // Calendar months start at 0, as do Date.getMonth() and the month argument
                        // of DatePickerDialog, so no shift is needed. Only Date.getYear() needs
                        // the 1900 offset.
                        month = calendar.get(GregorianCalendar.MONTH);
                        day = calendar.get(GregorianCalendar.DAY_OF_MONTH);
                    } else {
                        year = date.getYear() + 1900;
                        month = date.getMonth();
                        day = date.getDate();
                    }

                    // Reset before every dialog, so a mode left over from an earlier dialog cannot
                    // trigger a save.
                    dateDialogMode = 999;
                    DatePickerDialog outerDialog = new DatePickerDialog(DetailsActivity.this, DetailsActivity.this, year, month, day);

                    outerDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getText(R.string.date_delete), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dateDialogMode = AlertDialog.BUTTON_NEGATIVE;
                            // The zero arguments are ignored, because the NEGATIVE branch of
                            // onDateSet does not read them.
                            onDateSet(null, 0, 0, 0);
                        }
                    });
                    outerDialog.setButton(AlertDialog.BUTTON_POSITIVE, getText(R.string.date_set), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dateDialogMode = AlertDialog.BUTTON_POSITIVE;
                            // The date is read from the dialog's own picker, because this button
                            // handler receives no date values.
                            DatePickerDialog innerDialog = (DatePickerDialog) dialog;
                            DatePicker datePicker = innerDialog.getDatePicker();
                            onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        }
                    });

                    outerDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getText(R.string.date_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Only records the button, so onDateSet is never reached and nothing
                            // changes.
                            dateDialogMode = AlertDialog.BUTTON_NEUTRAL;
                        }
                    });
                    outerDialog.show();

                }
            });

        } else {
            if (countrySpinner != null) {
                countrySpinner.setVisibility(View.INVISIBLE);
            }
            Toast.makeText(context,
                    getString(R.string.profile_problem_details),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only "f" and "m" change the label. Any other value leaves the previous text in place.
     */
    void updateSexText() {
        if (userProfile != null) {
            String s = userProfile.getSex();
            if (s.equals("f")) {
                sexValue.setText(getString(R.string.profile_sex_female));
            } else if (s.equals("m")) {
                sexValue.setText(getString(R.string.profile_sex_male));
            }
        }
    }

    /**
     * Shows the formatted birthday unless isDefaultDate accepts it. A default date, or any
     * exception while formatting, leaves the field empty.
     */
    private void updateBirthdayText() {
        if (userProfile != null) {
            boolean isSet = false;
            Date date = userProfile.getBirthday();
            try {
                if (!UserProfile.isDefaultDate(date)) {
                    String d = userProfile.getBirthdayString(context);
                    birthdayValue.setText(d);
                    isSet = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!isSet) {
                birthdayValue.setText("");
            }
        }
    }

    /**
     * Returns the first adapter position whose text contains the bracketed code, otherwise 0.
     * Example: "DE" matches the first item containing "[DE]", and an empty code returns 0 without
     * searching.
     */
    private int findCountryIndex(String countryIso) {
        int matchIndex = 0;
        if (!"".equals(countryIso)) {
            for (int i = 0; i < countryAdapter.getCount(); i++) {
                if (countryAdapter.getItem(i).toString().contains("[" + countryIso + "]")) {
                    matchIndex = i;
                    break;
                }
            }
        }
        return matchIndex;
    }

    /**
     * Profile edits are written here, before the activity closes. Each value is compared with the
     * profile, and only changed values go to the shared editor; upload runs only if at least one
     * value changed.
     */
    @Override
    public void finish() {
        if (userProfile != null) {
            String tmp;
            tmp = firstNameField.getText().toString();
            if (!tmp.equals(userProfile.getFirstName())) {
                getProfileEditor().setFirstName(tmp);
            }
            tmp = lastNameField.getText().toString();
            if (!tmp.equals(userProfile.getLastName())) {
                getProfileEditor().setLastName(tmp);
            }
            tmp = lastNameField.getText().toString();
            if (!tmp.equals(userProfile.getLastName())) {
                getProfileEditor().setLastName(tmp);
            }
            String sexText = sexValue.getText().toString();
            // Sex is recovered from the displayed label. For example, the female label gives "f".
            // A label matching neither string keeps the profile's current value, so no change is
            // recorded.
            tmp = sexText.equals(getString(R.string.profile_sex_female)) ? "f"
                    : sexText.equals(getString(R.string.profile_sex_male)) ? "m" : userProfile.getSex();
            if (!tmp.equals(userProfile.getSex())) {
                getProfileEditor().setSex(tmp);
            }
            tmp = countryAdapter.getItem(selectedCountryIndex).toString();
            // Takes the text between the first "[" and the first "]". For example, an item
            // "Germany [DE]" gives "DE". Adapter items must contain both brackets for this to
            // work.
            String countryIso = tmp.substring(tmp.indexOf("[") + 1, tmp.indexOf("]"));
            if (!countryIso.equals(userProfile.getCountryIso())) {
                getProfileEditor().setCountryIso(countryIso);
            }
            tmp = cityField.getText().toString();
            if (!tmp.equals(userProfile.getCity())) {
                getProfileEditor().setCity(tmp);
            }

            if (profileEditor != null) {
                profileEditor.upload(this);
            }
            // RESULT_OK is returned whenever a profile exists, even when nothing changed.
            setResult(Activity.RESULT_OK);
        } else {
            setResult(Activity.RESULT_CANCELED, null);
        }

        // Dismissed before super.finish() so the popup window does not outlive the activity.
        if (sexPopup != null) {
            sexPopup.dismiss();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open sex popup. Only when the popup is closed, or was never
        // created, does the activity handle back normally.
        if (sexPopup != null) {
            if (sexPopup.isShowing()) {
                sexPopup.dismiss();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Creating the editor lazily means every change made in finish() lands in one editor, which is
     * then uploaded once.
     */
    private ProfileEditor getProfileEditor() {
        if (profileEditor == null) {
            profileEditor = userProfile.edit();
        }
        return profileEditor;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        switch (dateDialogMode) {
            case DialogInterface.BUTTON_NEGATIVE:
                // The delete button stores this fixed date and then refreshes the label through
                // updateBirthdayText.
                saveBirthday("1900-01-01");
                updateBirthdayText();
                break;
            case DialogInterface.BUTTON_POSITIVE: {
                GregorianCalendar current = new GregorianCalendar();
                Calendar tap = Calendar.getInstance();
                // Only the year, month and day are replaced, so the chosen date keeps the current
                // time of day. A date later than now is rejected with a toast instead of being
                // saved.
                tap.set(year, monthOfYear, dayOfMonth);
                if (!tap.after(current)) {
                    // The month is shifted back to start at 1, with no zero padding. Example:
                    // 1990, month index 4, day 7 gives "1990-5-7".
                    saveBirthday(String.valueOf(year) + "-" + String.valueOf(monthOfYear + 1) + "-" + String.valueOf(dayOfMonth));
                    updateBirthdayText();
                    break;
                }
                Toast.makeText(context, R.string.details_activity_birht_date_in_future_error, Toast.LENGTH_LONG).show();
                break;
            }
            default:
                break;
        }
    }

    private void saveBirthday(String date) {
        try {
            // If parsing fails, the stack trace is printed and nothing is committed, so the
            // previous birthday stays.
            Date d = UserProfile.parseDate(date);
            userProfile.edit().setBirthday(d).commit();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final String getScreenTitle() {
        return getString(R.string.more_my_profile_details);
    }
}
