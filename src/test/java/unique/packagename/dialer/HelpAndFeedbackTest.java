package unique.packagename.dialer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import betlic.fortis.yungo.R;
import unique.packagename.features.profile.ProfileUtils;
import unique.packagename.http.BackendRule;
import unique.packagename.settings.SettingsActivity;
import unique.packagename.settings.SettingsScreensTest;

@RunWith(RobolectricTestRunner.class)
public class HelpAndFeedbackTest {

    @Rule
    public final BackendRule server = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** The e-mail intent inside the chooser the screen started. */
    private static Intent mailIn(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        return mail;
    }

    @Test
    public void helpOpensFaqPageAndFeedbackMailToSupport() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();

        help.findViewById(R.id.help_faq_row).performClick();
        Intent faq = shadowOf(help).getNextStartedActivity();
        SimpleWebView page = Robolectric.buildActivity(SimpleWebView.class, faq).setup().get();
        assertEquals(app.getString(R.string.help_link_faq), shadowOf(page.webView).getLastLoadedUrl());

        help.findViewById(R.id.help_feedback_row).performClick();
        Intent mail = mailIn(shadowOf(help).getNextStartedActivity());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"support@service.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void aboutHeaderOpensAboutWhoseContactUsNamesTheUser() throws Exception {
        server.signUp("PL", "48", "600500600");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Intent about = SettingsScreensTest.clickHeader(settings, R.id.settings_header_about);
        assertEquals(AboutAndHelpActivity.class.getName(), about.getComponent().getClassName());

        AboutAndHelpActivity screen = Robolectric.buildActivity(AboutAndHelpActivity.class, about).setup().get();
        screen.findViewById(R.id.contact_us).performClick();
        Intent mail = mailIn(shadowOf(screen).getNextStartedActivity());
        String subject = mail.getStringExtra(Intent.EXTRA_SUBJECT);
        assertTrue(subject, subject.contains(unique.packagename.VippieApplication.getSettings().getSupportInfo()));
    }

    @Test
    public void feedbackAsksForAnEmailFirstAndStoresOnlyOneTheServerAccepts() throws Exception {
        server.signUp("PL", "48", "600500700");
        ProfileUtils.storeValue("");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_text)).setText("calls drop & echo");
        feedback.findViewById(R.id.feedback_send).performClick();

        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText address = (EditText) shadowOf(ask).getView();
        address.setText("not-an-address");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent chooser = null;
        for (int i = 0; i < 200 && chooser == null; i++) {
            ShadowLooper.idleMainLooper();
            chooser = shadowOf(feedback).getNextStartedActivity();
            Thread.sleep(50);
        }
        Intent mail = mailIn(chooser);
        assertEquals("mailto:support@service.example?subject=Feedback&body=calls%20drop%20%26%20echo", mail.getDataString());
        ShadowLooper.idleMainLooper();
        // the server refused the address (409): it is not kept and the error shows
        assertEquals("", ProfileUtils.getCachedValue());
        assertEquals(app.getString(R.string.feedback_email_sent_error), ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }
}
