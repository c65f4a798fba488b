package unique.packagename.datausage;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import betlic.fortis.yungo.R;
import unique.packagename.SipTestSupport;
import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.events.CallsContract;
import unique.packagename.events.MessagesContract;
import unique.packagename.settings.SettingsActivity;
import unique.packagename.settings.SettingsScreensTest;
import unique.packagename.util.StorageUtils;

@RunWith(RobolectricTestRunner.class)
public class DataUsageTest {

    private static void event(android.net.Uri uri, String number, int type, long bytes) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues message = new ContentValues();
        message.put("number", number);
        message.put("type", type);
        message.put("deleted", 0);
        message.put("timestamp", 1700000000000L);
        message.put("direction", 1);
        message.put("data1", "hello");
        message.put("transferredBytes", bytes);
        resolver.insert(uri, message);
    }

    /** The view's text once the page's loader has filled it, waiting up to 10 s. */
    private static String text(DataUsageFragment page, int id) throws Exception {
        SipTestSupport.waitFor(() -> ((TextView) page.getView().findViewById(id)).getText().length() > 0);
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void pagesShowMessageCountAndTransferredSizeFromTheDatabase() throws Exception {
        AccountAuthenticator.createAccount(RuntimeEnvironment.getApplication(), "48600100100", "secret", "secret");
        event(MessagesContract.CONTENT_URI, "48600100200", 3, 1000);
        event(MessagesContract.CONTENT_URI, "48600100200", 3, 24);
        event(CallsContract.CONTENT_URI, "48600100400", 1, 999999); // a call: not counted

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Intent open = SettingsScreensTest.clickHeader(settings, DataUsageActivity.class.getName());
        DataUsageActivity screen = Robolectric.buildActivity(DataUsageActivity.class, open).setup().visible().get();
        DataUsagePagerAdapter pages = (DataUsagePagerAdapter) ((android.support.v4.view.ViewPager) screen.findViewById(R.id.viewpager)).getAdapter();

        assertEquals(screen.getString(R.string.data_usage_total_messages, "2"), text(pages.getFragment(0), R.id.data_usage_count));
        assertEquals(screen.getString(R.string.data_usage_total_size, StorageUtils.formatSize(1024)), text(pages.getFragment(1), R.id.data_usage_count));
        // the two messages of one number make one row
        assertEquals(1, ((ListView) pages.getFragment(0).getView().findViewById(android.R.id.list)).getAdapter().getCount());
    }
}
