package unique.packagename.settings.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Window;
import android.widget.EditText;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import betlic.fortis.yungo.R;
import unique.packagename.settings.SettingsActivity;
import unique.packagename.settings.SettingsScreensTest;

@RunWith(RobolectricTestRunner.class)
public class DtlsKeyImportTest {

    private static final String PRIVATE_PEM = "-----BEGIN PRIVATE KEY-----\nMC4CAQAwBQYDK2VwBCIEIA==\n-----END PRIVATE KEY-----\n";
    private static final String PUBLIC_PEM = "-----BEGIN PUBLIC KEY-----\nMCowBQYDK2VwAyEA\n-----END PUBLIC KEY-----\n";

    private final Context context = RuntimeEnvironment.getApplication();

    private static File pem(String name, String text) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file;
    }

    /** The field's context menu item "from file" (or another), as the long-pressed field offers it. */
    private static void chooseFromMenu(DtlsKeyStoreActivity screen, int field, int item) {
        RoboMenuItem menuItem = new RoboMenuItem(item);
        menuItem.setGroupId(field);
        screen.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, menuItem);
    }

    /** Picks the file in the chooser that the screen opened. */
    private static void pick(DtlsKeyStoreActivity screen, int resultCode, Uri file) {
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        Intent target = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, target.getAction());
        shadowOf(screen).receiveResult(picker.intent, resultCode, new Intent().setData(file));
    }

    private DtlsKeyStoreActivity openFromSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Intent dtls = SettingsScreensTest.clickHeader(settings, DtlsKeyStoreActivity.class.getName());
        return Robolectric.buildActivity(DtlsKeyStoreActivity.class, dtls).setup().get();
    }

    @Test
    public void keyPairImportedFromFilesIsSavedAndListedAgain() throws Exception {
        DtlsKeyStoreActivity screen = openFromSettings();
        chooseFromMenu(screen, R.id.private_key_pem, 1);
        pick(screen, Activity.RESULT_OK, Uri.fromFile(pem("key.pem", PRIVATE_PEM)));
        chooseFromMenu(screen, R.id.public_key_pem, 1);
        pick(screen, Activity.RESULT_OK, Uri.fromFile(pem("pub.pem", PUBLIC_PEM)));
        screen.findViewById(R.id.save).performClick();
        assertTrue(screen.isFinishing());

        assertEquals(PRIVATE_PEM, CertFiles.readAppFile(context, "private_pem.data"));
        DtlsKeyStoreActivity again = openFromSettings();
        assertEquals(PRIVATE_PEM, ((EditText) again.findViewById(R.id.private_key_pem)).getText().toString());
        assertEquals(PUBLIC_PEM, ((EditText) again.findViewById(R.id.public_key_pem)).getText().toString());
    }

    @Test
    public void cancelledPickKeepsTheFieldAndClearEmptiesIt() throws Exception {
        DtlsKeyStoreActivity screen = openFromSettings();
        EditText publicKey = screen.findViewById(R.id.public_key_pem);
        publicKey.setText(PUBLIC_PEM);
        chooseFromMenu(screen, R.id.public_key_pem, 1);
        pick(screen, Activity.RESULT_CANCELED, Uri.fromFile(pem("other.pem", PRIVATE_PEM)));
        assertEquals(PUBLIC_PEM, publicKey.getText().toString());

        chooseFromMenu(screen, R.id.public_key_pem, 2);
        assertEquals("", publicKey.getText().toString());
    }
}
