/*
 * Fetches call and SMS rates for one country code on a background thread and hands the parsed
 * lists to a RateCallback. fetchData gives each request a rising id and starts a worker. The
 * worker posts the code and the stored login to the rates endpoint through fetchRates and turns
 * the "cr" and "sr" arrays into RateItem lists. It then delivers the result only while its id is
 * still the newest. On a failed request a toast is shown through uiHandler, which belongs to the
 * thread that built the loader.
 */
package unique.packagename.features.rates;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import betlic.fortis.yungo.R;

import com.jalvatra.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.features.balance.CurrencyFormatter;
import unique.packagename.http.FastPostHttp;

public final class RateLoader
{
  Context context;
  RateCallback callback;
  private boolean loading;
  /**
   * Changed and read only while holding the loader's monitor, so a worker's comparison against it
   * sees the latest value.
   */
  private int requestId;
  Handler uiHandler = new Handler();

  public RateLoader(Context context)
  {
    super();
    loading = false;
    this.context = context;
  }

  /**
   * Returns the raw response body, or null if the post throws; the worker treats null as a
   * connection failure. The form fields are the country code plus the stored login and password.
   */
  static String fetchRates(String s)
  {
    String s1 = null;
    List<NameValuePair> list = new ArrayList<NameValuePair>(1);
    VippieApplication.getSettings();

    list.add(new BasicNameValuePair("cc", s));
    list.add(new BasicNameValuePair("l", VippieApplication.getSettings().getLogin()));
    list.add(new BasicNameValuePair("p", VippieApplication.getSettings().getPassword()));
    FastPostHttp fastposthttp = new FastPostHttp();

    try
    {
      s1 = fastposthttp.post(list, VippieApplication.getStorage().buildUrl("/rates.ashx"));
    }
    catch(Exception exception)
    {
      Logger.error("Error getting rates info ", exception);
    }
    return s1;
  }
  
  /**
   * Each call starts its own thread and earlier requests are not cancelled. Only the result of the
   * most recent call is delivered to callback.
   */
  public void fetchData(final String p) {
    final RateLoader loader = this;
    final int id;
    synchronized (this) {
      // Example: calls for "44" then "49" get ids 1 and 2; if the "44" reply finishes last, 1
      // differs from requestId 2 and that result is dropped.
      id = ++requestId;
    }
    (new Thread() {

      public void run() {
        String s = RateLoader.fetchRates(p);
        Logger.debug();
        RateResult rateResult = new RateResult();
        
        if(s != null)
        {
          try
          {
            // A malformed body, or an item lacking "d" or "r", throws and stops parsing; items
            // already added stay in the result, which is still delivered below.
            final JSONObject jSONObject = new JSONObject(s);
            RateItem rateItem;
            // Either array may be absent, and its list then stays empty.
            if(jSONObject.has("cr")) {
              final JSONArray arr = jSONObject.getJSONArray("cr");

              for(int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                // "r" is passed through CurrencyFormatter.withSymbol before it is stored, so rows
                // show the rate with a currency symbol.
                rateItem = new RateItem(obj.getString("d"), CurrencyFormatter.withSymbol(obj.getString("r")));
                rateResult.callRates.add(rateItem);
              }
            }

            if(jSONObject.has("sr")) {
              final JSONArray arr = jSONObject.getJSONArray("sr");

              for(int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);

                rateItem = new RateItem(obj.getString("d"), CurrencyFormatter.withSymbol(obj.getString("r")));
                rateResult.smsRates.add(rateItem);
              }
            }
          }
          
          catch(JSONException jsonexception)
          {
            (new StringBuilder("RatesActivity: error parsing json from response")).append(jsonexception);
            Logger.info();
          }
        }
        else {
          
          // The worker cannot touch UI itself, so the toast is posted to uiHandler's thread;
          // delivery of the empty result still follows.
          loader.uiHandler.post(new Runnable() {

            public void run() {
              Toast.makeText(context, context.getText(R.string.registration_problem_with_internet_connection), Toast.LENGTH_LONG).show();
            }
          });
        }
        
        // Called on the worker thread for the most recent request, even after a failure, in which
        // case the lists are empty. callback must be set before fetchData runs.
        synchronized (loader) {
          if (id == loader.requestId) {
            loader.callback.onResult(rateResult);
          }
        }
      }

    }).start();
  }
}
