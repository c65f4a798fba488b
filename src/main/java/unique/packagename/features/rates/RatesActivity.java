/*
 * Lets the user pick a country and shows its call and SMS rates in two lists. Picking a spinner
 * item extracts the dialing code from the item text and asks the RateLoader for rates. The
 * loader's callback posts to the UI handler, which swaps the new lists into both RatesAdapters and
 * hides the heading of any empty list. onCreate preselects the country matching the SIM's ISO code
 * and creates the loader and its callback last.
 */
package unique.packagename.features.rates;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import com.jalvatra.log.Logger;

import unique.packagename.BaseActivity;
import unique.packagename.features.recharge.RateSpinnerAdapter;
import unique.packagename.widget.LinearListView;

public class RatesActivity extends BaseActivity
{
  private Context context;

  private Spinner countrySpinner;
  RateSpinnerAdapter countryAdapter;
  private LinearListView callRatesList;
  private LinearListView smsRatesList;

  private TextView callRatesText;
  private TextView smsRatesText;

  private ProgressBar countryProgress;

  Handler handler = new Handler();
  RatesAdapter callRatesAdapter;
  RatesAdapter smsRatesAdapter;
  RateLoader loader;
  int selectedPosition = 0;
  String selectedCode = "";
  boolean firstLoad = true;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.rates_activity);
    context = this;

    callRatesText = (TextView) findViewById(R.id.rates_call_rates);
    smsRatesText = (TextView) findViewById(R.id.rates_sms_rates);

    countrySpinner = (Spinner) findViewById(R.id.rates_country_spiner);
    callRatesList = (LinearListView) findViewById(R.id.rates_cr);
    smsRatesList = (LinearListView) findViewById(R.id.rates_sr);

    countryAdapter = new RateSpinnerAdapter(this);

    countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
      {
        Logger.info();
        selectedPosition = position;
        // The country code is written as "(+NN)" inside the item text
        String str = countryAdapter.getItem(selectedPosition).toString();
        // Example: text ending in "(+48)" puts pos just past "(+", and the substring up to the
        // next ")" is "48".
        int pos = str.indexOf("(+") + 2;
        selectedCode = str.substring(pos, str.indexOf(")", pos));
        // The loader is only built at the end of onCreate, so a selection event arriving before
        // then fetches nothing.
        if(loader != null) loader.fetchData(selectedCode);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent)
      {
        selectedPosition = 0;
        selectedCode = "";
      }
    });

    countrySpinner.setAdapter(countryAdapter);
    // getSimCountryIso yields a two-letter lowercase code such as "de". It is uppercased and
    // matched against a "[DE]" tag in the item text. With no SIM country or no match, position 0
    // is selected.
    String countryStr = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
    int pos = 0;
    if(!countryStr.equals(""))
    {
      for(int i = 0; i < countryAdapter.getCount(); i++)
      {
        if(countryAdapter.getItem(i).toString().contains("["+countryStr.toUpperCase()+"]"))
        {
          pos = i;
          break;
        }
      }
    }
    countrySpinner.setSelection(pos, true);

    countryProgress = (ProgressBar) findViewById(R.id.rates_country_progress);

    callRatesAdapter = new RatesAdapter(this);
    callRatesList.setAdapter(callRatesAdapter);
    smsRatesAdapter = new RatesAdapter(this);
    smsRatesList.setAdapter(smsRatesAdapter);

    // Both adapters still have null items here, so both counts are 0 and both headings start
    // hidden.
    updateEmptyViews();

    RateCallback callback = new RateCallback()
    {
      @Override
      public void onResult(final RateResult result)
      {
        // onResult is called on the loader's worker thread, so the adapter swap and view updates
        // are posted to this activity's handler.
        handler.post(new Runnable()
        {
          @Override
          public void run()
          {
            // The adapters take the result's lists as they are. Each result replaces the previous
            // rows entirely, including with empty lists after a failed request.
            callRatesAdapter.items = result.callRates;
            callRatesAdapter.notifyDataSetChanged();
            smsRatesAdapter.items = result.smsRates;
            smsRatesAdapter.notifyDataSetChanged();
            updateEmptyViews();
            firstLoad = false;
          }
        });


      }
    };

    loader = new RateLoader(this);
    loader.callback = callback;
  }

  /**
   * Shows each section heading only when its list has rows, so a country without SMS rates shows
   * no SMS heading.
   */
  final void updateEmptyViews()
  {
    if(callRatesAdapter.isEmpty())
    {
      callRatesText.setVisibility(View.GONE);
    }
    else
    {
      callRatesText.setVisibility(View.VISIBLE);
    }
    if(smsRatesAdapter.isEmpty())
    {
      smsRatesText.setVisibility(View.GONE);
    }
    else
    {
      smsRatesText.setVisibility(View.VISIBLE);
    }

  }

  @Override
  public final String getScreenTitle()
  {
    return getString(R.string.account_rates);
  }
}
