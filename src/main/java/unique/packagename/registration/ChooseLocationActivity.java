/*
 * Screen where the user picks a service region before logging in. RegionSpinnerAdapter fills the
 * spinner. The first selection comes from the saved region ISO, matched by index in the
 * regions_iso array; if none is saved, it comes from the SIM ISO matched against the bracketed ISO
 * in the item text; otherwise it is the first item. Tapping the agree view saves the region in
 * upper case along with the server settings, reloads storage and opens the login screen.
 */
package unique.packagename.registration;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import unique.packagename.BaseActivity;
import unique.packagename.VippieApplication;
import unique.packagename.registration.fragment.SingleActivityLogin;
import unique.packagename.settings.SettingsManager;

public class ChooseLocationActivity extends BaseActivity {
    private CountrySpinnerAdapter regionAdapter;
    Spinner regionSpinner;
    private TextView agreeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_choose_location);
        setupActionBar();
        regionSpinner = (Spinner) findViewById(R.id.registration_region_spiner);
        regionAdapter = new RegionSpinnerAdapter(this, this);
        regionSpinner.setAdapter(regionAdapter);
        String regionName = VippieApplication.getSettings().getRegionIso();
        if (!TextUtils.isEmpty(regionName)) {
            String[] regions = getResources().getStringArray(R.array.regions_iso);
            for (int i = 0; i < regions.length; i++) {
                // The index in regions_iso is used directly as the spinner position, so that array
                // must list regions in the same order as the adapter's regions array.
                if (regions[i].equals(regionName)) {
                    regionSpinner.setSelection(i);
                    break;
                }
            }
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            String simCountryISO = telephonyManager.getSimCountryIso();
            int idx = 0;
            // An empty SIM ISO, or no matching item, leaves the selection at the first region.
            if (!simCountryISO.equals("")) {
                for (int i = 0; i < regionAdapter.getCount(); i++) {
                    String item = regionAdapter.getItem(i).toString();
                    if (item.contains("[" + simCountryISO.toUpperCase() + "]")) {
                        idx = i;
                        break;
                    }
                }
            }
            regionSpinner.setSelection(idx, true);
        }
        agreeView = (TextView) findViewById(R.id.agree_location);
        agreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // parseIso returns the bracketed ISO in lower case; it is upper-cased before being
                // stored.
                String regionIso = CountrySpinnerAdapter.parseIso((String) regionSpinner.getSelectedItem());
                SettingsManager settings = VippieApplication.getSettings().registerSipAccount();
                settings.setStringSetting("region_iso", regionIso.toUpperCase());
                settings.setStringSetting("web_server_url", "https://newapi.exampleapp.example/");
                settings.setStringSetting("provisioning_server_url", "");
                settings.saveToDefaultPreferences();
                // Runs after the save so that storage picks up the new region and server settings.
                VippieApplication.getStorage().reload();
                Intent intent = SingleActivityLogin.createIntent(ChooseLocationActivity.this);
                startActivity(intent);
            }
        });

    }

    @Override
    protected final void setupActionBar() {
        // Title and up navigation are set only when the activity has an action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            setActionBarTitle(getString(R.string.app_name));
        }
    }

    @Override
    public final String getScreenTitle() {
        return getString(R.string.app_name);
    }

    @Override
    public final void setActionBarTitle(String title) {
        if (title != null)
            getSupportActionBar().setTitle(title);
    }

    @Override
    protected final boolean isAppStateTracked() {
        return false;
    }
}
