/*
 * Shows the about-and-help screen. It has licence, FAQ and contact buttons and displays the app
 * version. One click listener branches on the view id: the licence and FAQ links open in
 * SimpleWebView, and contact starts an email to support. The subject of that email includes the
 * support info from the app settings.
 */
package unique.packagename.dialer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import unique.packagename.BaseActivity;
import unique.packagename.VippieApplication;
import unique.packagename.util.DateFormats;

public class AboutAndHelpActivity extends BaseActivity {
    private Button licenceButton;
    private Button faqButton;
    private Button contactUsButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // layout
        setContentView(R.layout.activity_about_and_help);

        this.licenceButton = (Button) findViewById(R.id.licence);
        this.faqButton = (Button) findViewById(R.id.faq);
        this.contactUsButton = (Button) findViewById(R.id.contact_us);

        // events
        final View.OnClickListener listener = new View.OnClickListener() {
            public final void onClick(View v) {
                switch (v.getId()) {
                    case R.id.licence: {
                        final String link = getString(R.string.dialer_eula);
                        final Intent intent = new Intent(AboutAndHelpActivity.this, SimpleWebView.class);
                        // The scope flag is set before the URL extra, and both go on the same
                        // intent passed to startActivity.
                        SimpleWebView.disableRegisteredUserScope(intent);
                        SimpleWebView.putUrlExtra(intent, link);
                        startActivity(intent);

                        break;
                    }
                    case R.id.faq: {
                        final String link = getString(R.string.help_link_faq);
                        final Intent intent = new Intent(AboutAndHelpActivity.this, SimpleWebView.class);
                        SimpleWebView.disableRegisteredUserScope(intent);
                        SimpleWebView.putUrlExtra(intent, link);
                        startActivity(intent);

                        break;
                    }
                    case R.id.contact_us: {
                        // ACTION_SENDTO with a bare mailto: URI limits the handlers to email apps.
                        // The recipient comes from EXTRA_EMAIL, not from the URI.
                        final Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse("mailto:"));
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.support_email) });
                        // help_feedback_details is used as a format string, and the settings'
                        // support info fills its placeholder.
                        intent.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.help_feedback_details), VippieApplication.getSettings().getSupportInfo()));
                        // Wrapping the intent in a chooser shows the app picker every time, even
                        // when a default email app is set.
                        startActivity(Intent.createChooser(intent, getString(R.string.help_feedback_email)));

                        break;
                    }
                }
            }
        };

        this.licenceButton.setOnClickListener(listener);
        this.faqButton.setOnClickListener(listener);
        this.contactUsButton.setOnClickListener(listener);

        // The version row is made visible here, then filled with the version name from
        // DateFormats.
        findViewById(R.id.row_app_version).setVisibility(View.VISIBLE);
        final TextView appVersion = (TextView) findViewById(R.id.app_version);
        appVersion.setText(DateFormats.getVersionName());
    }

    /**
     * The screen title is the about_and_help string resource.
     */
    @Override
    public final String getScreenTitle() {
        return getString(R.string.about_and_help);
    }
}
