/*
 * Builds the help screen with an FAQ row, a feedback row, and Facebook and Twitter entries that
 * are each reachable from both an icon and a text. The FAQ and feedback clicks first log a
 * Firebase Analytics event named by a string resource. FAQ and the social links open their URL in
 * SimpleWebView with the registered-user scope disabled. Feedback starts an email to support, and
 * the subject is formatted with the username.
 */
package unique.packagename.dialer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import unique.packagename.BaseActivity;
import unique.packagename.VippieApplication;

public class HelpActivity extends BaseActivity {
    FirebaseAnalytics analytics;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // layout
        setContentView(R.layout.help);
        // The analytics instance is fetched before the listeners that use it are attached.
        analytics = FirebaseAnalytics.getInstance(this);

        // bind ui
        final LinearLayout faqRow = (LinearLayout) findViewById(R.id.help_faq_row);
        final Button feedbackRow = (Button) findViewById(R.id.help_feedback_row);
        final ImageButton facebookIcon = (ImageButton) findViewById(R.id.help_icon_fb);
        final ImageButton twitterIcon = (ImageButton) findViewById(R.id.help_icon_twitter);
        final TextView facebookText = (TextView) findViewById(R.id.help_facebook_text);
        final TextView twitterText = (TextView) findViewById(R.id.help_twitter_text);

        // events
        faqRow.setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View v) {
                // The event name comes from a string resource and the parameter bundle is null, so
                // only the event itself is recorded.
                analytics.logEvent(getString(R.string.firebase_help_faq), null);
                final String link = getString(R.string.help_link_faq);
                final Intent intent = new Intent(HelpActivity.this, SimpleWebView.class);
                SimpleWebView.disableRegisteredUserScope(intent);
                SimpleWebView.putUrlExtra(intent, link);
                startActivity(intent);
            }
        });

        feedbackRow.setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View v) {
                analytics.logEvent(getString(R.string.firebase_help_feedback), null);
                final Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_email)});
                // This subject uses the username in the format placeholder, whereas
                // AboutAndHelpActivity fills the same format with the support info.
                intent.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.help_feedback_details), VippieApplication.getSettings().getUsername()));
                startActivity(Intent.createChooser(intent, getString(R.string.help_feedback_email)));
            }
        });

        // The icon and the text for each network run the same code with the same string resource,
        // so a link change in the resource applies to both.
        facebookIcon.setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View v) {
                final String link = getString(R.string.help_link_facebook);
                final Intent intent = new Intent(HelpActivity.this, SimpleWebView.class);
                SimpleWebView.disableRegisteredUserScope(intent);
                SimpleWebView.putUrlExtra(intent, link);
                startActivity(intent);
            }
        });

        twitterIcon.setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View v) {
                final String link = getString(R.string.help_link_twitter);
                final Intent intent = new Intent(HelpActivity.this, SimpleWebView.class);
                SimpleWebView.disableRegisteredUserScope(intent);
                SimpleWebView.putUrlExtra(intent, link);
                startActivity(intent);
            }
        });

        // This handler repeats the Facebook icon handler exactly. Any change to the link behaviour
        // must be made in both places.
        facebookText.setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View v) {
                final String link = getString(R.string.help_link_facebook);
                final Intent intent = new Intent(HelpActivity.this, SimpleWebView.class);
                SimpleWebView.disableRegisteredUserScope(intent);
                SimpleWebView.putUrlExtra(intent, link);
                startActivity(intent);
            }
        });

        // This handler repeats the Twitter icon handler exactly and must be kept in step with it.
        twitterText.setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View v) {
                final String link = getString(R.string.help_link_twitter);
                final Intent intent = new Intent(HelpActivity.this, SimpleWebView.class);
                SimpleWebView.disableRegisteredUserScope(intent);
                SimpleWebView.putUrlExtra(intent, link);
                startActivity(intent);
            }
        });
    }

    /**
     * The screen title is the more_help string resource.
     */
    @Override
    public final String getScreenTitle() {
        return getString(R.string.more_help);
    }
}
