/*
 * Shows the account balance and sells fixed recharge amounts through the platform store's in-app
 * billing service. onCreate binds the billing service, registers a balance listener and requests a
 * balance refresh; balance text reaches the view through handler message 5. purchaseItem builds a
 * product id from the package name and the chosen amount and asks BillingHelper for a buy intent.
 * The purchase returns through onActivityResult with request code 1001, where the server
 * finalization runs on a worker thread and the purchase is consumed in billing. onPause unbinds
 * the service once the screen is finishing, and onDestroy detaches the balance listener.
 */
package unique.packagename.features.recharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalvatra.log.Logger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.BaseActivity;
import unique.packagename.VippieApplication;
import unique.packagename.observer.BillingObserver;
import unique.packagename.features.balance.Balance;
import unique.packagename.features.balance.BalanceListener;
import unique.packagename.features.balance.IBalanceHandler;
import unique.packagename.http.FinalizeTransactionAction;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.widget.LinearListView;

public class InAppPurchaseFragmentActivity extends BaseActivity
{
  
  static final DecimalFormat integerFormat = new DecimalFormat("0");
  private static final DecimalFormat priceFormat = new DecimalFormat("0.00");
  FirebaseAnalytics analytics;
  LinearListView rechargeList;
  TextView balanceText;

  BillingHelper billingService;

  IBalanceHandler balanceHandler;

  private BillingObserver billingObserver;

  private String productId;

  private Context context;

  private ActivityRef balanceReceiver = new ActivityRef(this);

  /**
   * Created on the activity's thread, so messages sent from any thread update views there. Message
   * 5 carries the balance text in obj; message 10 asks the shared balance handler to refresh.
   */
  Handler handler = new Handler()
  {
    public void handleMessage(Message message)
    {
      switch(message.what)
      {
        case 5:
          String balanceStr = (String) message.obj;
          DisplayMetrics dm = new DisplayMetrics();
          getWindowManager().getDefaultDisplay().getMetrics(dm);
          SpannableString ss = new SpannableString(balanceStr);
          // At 120 dpi or lower the text is shown as given. Above 120 and other than exactly 160,
          // the whole text is enlarged 1.2 times.
          if(dm.densityDpi > 120) {
            ss = new SpannableString(balanceStr);
            if(dm.densityDpi == 160) {
              ss.setSpan(new RelativeSizeSpan(0.7f), 0, 0, 0);
            }
            else {
              ss.setSpan(new RelativeSizeSpan(1.2f), 0, ss.length(), 0);
            }
          }
          balanceText.setText(ss);
          break;
        case 10:
          IBalanceHandler handler = VippieApplication.getFeatures().getBalanceHandler();

          if(handler != null)
          {
            handler.handle(IBalanceHandler.OnAction.REFRESH);
          }
          break;
      }
    }
  };

  private BalanceListener balanceListener = new BalanceListener()
  {
    @Override
    public void onBalance(final Balance balance)
    {
      // Routing the text through message 5 keeps the view update on the handler's thread,
      // whichever thread reports the balance.
      handler.sendMessage(handler.obtainMessage(5, balance.text));
    }

    @Override
    public void onRefresh()
    {
      handler.post(new Runnable()
      {
        @Override
        public void run()
        {

        }
      });

    }
  };

  /**
   * Does nothing unless the list has an adapter, the position has an item and a balance has
   * already been received.
   */
  void purchaseItem(int position)
  {
    RechargeListAdapter adapter = (RechargeListAdapter) rechargeList.getAdapter();
    if(adapter != null)
    {
      RechargeAmount item = adapter.getItem(position);
      if(item != null && balanceHandler.getBalance() != null)
      {
        String prefix = VippieApplication.getCachedPackageName();
        // intValue drops the fraction, so with package "com.example.app" an amount of 10.5 gives
        // "com.example.app.recharge.10". Locale.US keeps the digits ASCII.
        productId = String.format(Locale.US, "%s.recharge.%d", prefix, Integer.valueOf(item.amount.intValue()));
        String sku = productId;
        analytics.logEvent(getString(R.string.firebase_buy_in, Integer.valueOf(item.amount.intValue())), null);
        Logger.debug();
        billingService.retrieveBuyIntent(sku);
      }
    }
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    analytics = FirebaseAnalytics.getInstance(this);

    setContentView(R.layout.recharge_list);
    context = this;

    /** Billing init **/
    billingService = new BillingHelper(this);
    // Setting the package turns the service intent into an explicit one aimed at the store app,
    // which newer platform versions require for bindService. BIND_AUTO_CREATE starts the service
    // if needed, and BillingHelper's connection receives the binder.
    Intent serviceIntent =
        new Intent("com.android.vending.billing.InAppBillingService.BIND");
    serviceIntent.setPackage("com.android.vending");
    getApplicationContext().bindService(serviceIntent, billingService.serviceConnection, Context.BIND_AUTO_CREATE);


    Logger.debug();

    rechargeList = (LinearListView) findViewById(R.id.recharge_list);
    rechargeList.setVisibility(View.VISIBLE);
    balanceText = ((TextView) findViewById(R.id.recharge_balance));

    balanceHandler = VippieApplication.getFeatures().getBalanceHandler();
    if(balanceHandler != null)
    {
      balanceHandler.addListener(balanceListener);
      Balance bl = balanceHandler.getBalance();
      if(bl != null)
      {
        handler.sendMessage(handler.obtainMessage(5, bl.text));
      }
    }

    // A refresh is requested even when a cached balance was just shown. Case 10 checks for a
    // missing balance handler itself.
    handler.sendEmptyMessage(10);

    new RechargeAmountCallback(billingService.activity, billingService.activity).execute();

  }

  @Override
  protected void onResume()
  {
    super.onResume();

  }

  @Override
  protected void onStart()
  {
    super.onStart();
    if(billingObserver != null)
    {
      billingObserver.setValue(balanceReceiver);
    }
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    if(billingObserver != null)
    {
      billingObserver.clear();
    }
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    if(balanceHandler != null)
    {
      balanceHandler.removeListener(balanceListener);
      balanceHandler = null;
    }
    if(billingObserver != null)
    {
      billingObserver.clear();
    }
  }

  @Override
  protected Dialog onCreateDialog(int id)
  {
    // Dialog ids other than 1, 2 and 3 yield null.
    Dialog dialog = null;
    switch(id)
    {
      case 1:
        dialog = createErrorDialog(
            getString(R.string.billing_cannot_connect_title),
            getString(R.string.billing_cannot_connect_message, productId));
        break;
      case 2:
        dialog = createErrorDialog(
            getString(R.string.billing_not_supported_title),
            getString(R.string.billing_not_supported_message));
        break;
      case 3:
        dialog = createErrorDialog(
            getString(R.string.billing_not_supported_title),
            getString(R.string.regstate_default_error));
        break;
    }
    return dialog;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Only results for request code 1001 are handled. The signed purchase JSON and its signature
    // come from the result intent's extras.
    if(requestCode == 1001)
    {
      final String dataStr = data.getStringExtra("INAPP_PURCHASE_DATA");
      final String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
      if(resultCode == Activity.RESULT_OK)
      {
        try
        {
          JSONObject jo = new JSONObject(dataStr);
          // If the data is not JSON with a purchaseToken, the exception skips both finalization
          // and consumption.
          String token = jo.getString("purchaseToken");
          final String data2 = data.getStringExtra("INAPP_PURCHASE_DATA");
          // finalizePurchases makes a synchronous HTTP call, so it runs off the UI thread.
          // Consumption is requested right after the thread starts, without waiting for the
          // server's answer.
          new Thread(new Runnable()
          {
            @Override
            public void run()
            {
              finalizePurchases(data2, signature);
            }
          }).start();
          billingService.consumePurchase(token);
        }
        catch(JSONException e)
        {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Sends the signed purchase data to the server and collects the notification ids of transactions
   * it accepted. The balance is refreshed on a non-OK response and on an OK response with values.
   * It is not refreshed when an OK response has no values.
   */
  List<String> finalizePurchases(String data, String signature)
  {
    List<String> notifyIds = new ArrayList<String>();
    FinalizeTransactionAction action = new FinalizeTransactionAction(data, signature);
    IgnoreResponseHandler responseHandler = new IgnoreResponseHandler(this, this);
    HttpActionResponse response = responseHandler.executeSync(action);
    
    if(HttpActionResponse.Status.OK.equals(response.getStatus()))
    {
      String[] responses = response.getValues();
      if(responses != null)
      {
        balanceHandler.handle(IBalanceHandler.OnAction.REFRESH);
        try
        {
          // Each value is a JSON object. A parse error or a missing field ends the loop, and the
          // ids gathered so far are still returned.
          for(String finalizeTransactionStr : responses)
          {
            //parse
            JSONObject jsonObject = new JSONObject(finalizeTransactionStr);
            String status = jsonObject.getString("status");
            String notificationId = jsonObject.getString("notificationId");
            String orderId = jsonObject.getString("orderId");
            // Only status "0" adds the notification id; any other status leaves it out.
            if("0".equals(status))
            {
              notifyIds.add(notificationId);
              Logger.debug();
              String.format("BillingService.FinalizeTransaction OK, will send notification to Google Checkout for product orderId:%s, notificationId:%s", orderId, notificationId);
            }
            else
            {
              Logger.debug();
              String.format("BillingService.FinalizeTransaction FAIL, product will not notify orderId:%s, notificationId:%s status:%s reason:%s", orderId, notificationId, status, jsonObject.getString("message"));
            }
          }
        }
        catch(JSONException jex)
        {
          Logger.error("BillingService: problem with parsing response", jex);
        }
      }
    }
    else
    {
      balanceHandler.handle(IBalanceHandler.OnAction.REFRESH);
      Logger.warn();
    }
    return notifyIds;
  }

  @Override
  protected void onPause()
  {
    // Unbinds only when the activity is finishing, so an ordinary pause keeps the connection.
    // Nothing is unbound when BillingHelper holds no billingService, and errors from unbinding are
    // caught and printed.
    if(isFinishing())
    {
      if(billingService != null)
      {
        try
        {
          if(billingService.billingService != null)
          {
            billingService.activity.unbindService(billingService.serviceConnection);
          }
        }
        catch(Exception ex)
        {
          ex.printStackTrace();
        }
      }
    }
    super.onPause();
  }

  /**
   * Builds a non-cancelable warning dialog whose only button closes the screen. The title is
   * optional and is set only when non-null.
   */
  private Dialog createErrorDialog(String title, String message)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    if(title != null)
    {
      builder.setTitle(title);
    }
    builder.setIcon(android.R.drawable.stat_sys_warning)
           .setMessage(message)
           .setCancelable(false)
           .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
           {

             public void onClick(DialogInterface dialog, int which)
             {
               finish();
             }
           });

    return builder.create();
  }
  
  @Override
  public final String getScreenTitle()
  {
    return getString(R.string.in_app_purchase_title);
  }
}
