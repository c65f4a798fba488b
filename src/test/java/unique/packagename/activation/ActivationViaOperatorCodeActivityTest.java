package unique.packagename.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v7.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import betlic.fortis.yungo.R;

@RunWith(RobolectricTestRunner.class)
public class ActivationViaOperatorCodeActivityTest {

	/**
	 * Operator code screen: the keyboard's done key takes the typed code (the screen sends it
	 * nowhere and stays open), and the help explains where the code comes from.
	 */
	@Test
	public void doneKeyTakesCodeAndHelpExplainsIt() {
		Application app = RuntimeEnvironment.getApplication();
		ActivationViaOperatorCodeActivity activity = Robolectric.buildActivity(ActivationViaOperatorCodeActivity.class).setup().get();
		EditText code = (EditText) activity.findViewById(R.id.activation_code);
		code.setText("739120");
		code.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("739120", code.getText().toString());
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.findViewById(R.id.activation_help_code).performClick();
		AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		String text = ((TextView) help.findViewById(android.R.id.message)).getText().toString();
		assertTrue(text, text.contains(app.getString(R.string.app_name)));
	}
}
