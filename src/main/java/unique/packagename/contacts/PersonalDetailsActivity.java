/*
 * Shows the personal details of the user whose login arrives in the intent extra written by
 * putLoginExtra. onCreate binds the text and flag views, then asks UserProfileManager for that
 * login's profile. The listener fills each field and loads a flag image from the assets, named
 * after the lowercased country.
 */
package unique.packagename.contacts;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import java.io.IOException;
import java.io.InputStream;

import unique.packagename.BaseActivity;
import unique.packagename.features.profile.UserProfile;
import unique.packagename.features.profile.UserProfileLoadedListener;
import unique.packagename.features.profile.UserProfileManager;

public class PersonalDetailsActivity extends BaseActivity {

    static final String TAG = PersonalDetailsActivity.class.getSimpleName();

    TextView firstNameView;
    TextView lastNameView;
    TextView sexView;
    TextView birthdayView;
    TextView cityView;
    TextView countryView;
    ImageView flagView;

    private String loginName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra leaves loginName null, and it is passed to the profile load unchanged.
        this.loginName = getIntent().getStringExtra("extra_login");

        setContentView(R.layout.contact_info_personal_details);

        firstNameView = findViewById(R.id.profile_first_name_val);
        lastNameView = findViewById(R.id.profile_last_name_val);
        sexView = findViewById(R.id.profile_sex_val);
        birthdayView = findViewById(R.id.profile_birthday_val);
        cityView = findViewById(R.id.profile_city_val);
        countryView = findViewById(R.id.contact_personal_details_country);
        flagView = findViewById(R.id.contact_personal_details_flag);

        // The views are bound before this call, so the listener can fill them as soon as the
        // profile arrives.
        UserProfileManager.loadProfileWithCredentials(this, loginName, null,
                new ProfileListener(), true);
    }

    @Override
    public final String getScreenTitle() {
        return getString(R.string.contact_info_personal_details);
    }

    /**
     * result and its country must be non-null, because the flag path calls toLowerCase on the
     * country. For example, a country of "PL" loads flags/pl.png. A missing asset's IOException is
     * logged and leaves the flag view unchanged.
     */
    private void showProfile(UserProfile result) {
        firstNameView.setText(result.getFirstName());
        lastNameView.setText(result.getLastName());
        sexView.setText(result.getSexString());
        birthdayView.setText(result.getBirthdayString(this));
        cityView.setText(result.getCity());
        countryView.setText(result.getCountry());
        try {
            flagView.setImageBitmap(loadAsset(
                    String.format("flags/%s.png", result.getCountry().toLowerCase()), this));
        } catch (IOException e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * The stream is closed in finally even when decoding fails, and any error from that close is
     * ignored. A missing asset therefore surfaces as the IOException thrown by open.
     */
    private static Bitmap loadAsset(String assetName, Context context)
            throws IOException {
        AssetManager assetManager = context.getAssets();
        InputStream in = null;
        try {
            in = assetManager.open(assetName);
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the home item is consumed, which closes the screen. Other items return false so
        // normal menu handling continues.
        boolean ret = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                ret = true;
                break;
        }
        return ret;
    }

    private class ProfileListener implements
            UserProfileLoadedListener {
        @Override
        public void onProfileLoaded(final UserProfile result) {
            showProfile(result);
        }
    }

    /**
     * Writes the login under the same key that onCreate reads, for the intent that starts this
     * screen.
     */
    public static void putLoginExtra(Intent intent, String loginName) {
        intent.putExtra("extra_login", loginName);
    }
}
