/*
 * Pop-up form of the top-up screen, with its own layout holding a title, a close button and a
 * progress bar. It keeps the soft keyboard hidden. It fills the parent's initViews, setLayout and
 * onProgressChanged hooks. It asks the balance handler to refresh whenever the pop-up is
 * destroyed.
 */
package unique.packagename.features.recharge;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import com.jalvatra.log.Logger;

import unique.packagename.VippieApplication;
import unique.packagename.features.balance.IBalanceHandler;

public class TopUpPopUp extends TopUpActivity
{

  private ProgressBar progressBar;

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    ImageView closeButton = ((ImageView)findViewById(R.id.message_notification_close_btn));
    closeButton.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        finish();
      }
    });
    
    ((TextView)findViewById(R.id.dialog_title)).setText(R.string.recharge_title);
  }
  
  protected void onDestroy() {
    super.onDestroy();
    IBalanceHandler localIBalanceHandler = VippieApplication.getFeatures().getBalanceHandler();
    if (localIBalanceHandler != null) {
      localIBalanceHandler.handle(IBalanceHandler.OnAction.REFRESH);
    }
  }
  
  /**
   * Called from the parent's onCreate after setLayout, so the bar is found in the pop-up layout.
   */
  protected final void initViews() {
    progressBar = ((ProgressBar)findViewById(R.id.web_progress_bar));
    super.initViews();
  }
  
  /**
   * Example: 40 shows the bar at 40, 100 hides it, and a later 10 shows it again.
   */
  protected final void onProgressChanged(int progress) {
    // The bar reappears when a new load starts after a finished one.
    if ((progress < 100) && (this.progressBar.getVisibility() == View.GONE))
    {
        this.progressBar.setVisibility(View.VISIBLE);
    }
    this.progressBar.setProgress(progress);
    if (progress == 100) {
        this.progressBar.setVisibility(View.GONE);
    }
  }

  protected final void setLayout() {
    setContentView(R.layout.webview_popup);
  }
  
  /**
   * Back first pops the main WebView's history. Otherwise the parent handler runs, which can still
   * go back in a child window.
   */
  public boolean onKeyDown(final int keyCode, KeyEvent keyEvent) {
    boolean result = false;
    Logger.debug();

    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
      Logger.info();
      webView.goBack();
      result = true;
    }
    else {
      result = super.onKeyDown(keyCode, keyEvent);
    }

    return result;
  }
}
