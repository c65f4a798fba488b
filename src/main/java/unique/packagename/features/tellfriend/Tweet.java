/*
 * Loads the Twitter tweet-intent page in a WebView, with the invite text appended as the text
 * parameter and JavaScript enabled for the page.
 */
package unique.packagename.features.tellfriend;

import android.os.Bundle;
import android.webkit.WebView;

import betlic.fortis.yungo.R;

import unique.packagename.PlainActivity;

public class Tweet extends PlainActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.web_view);
		WebView webview = (WebView) findViewById(R.id.web_view_screen);
		webview.getSettings().setJavaScriptEnabled(true);
		String url = "https://twitter.com/intent/tweet?text=" + ShareHelper.buildInviteText(Tweet.this);
		webview.loadUrl(url);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
