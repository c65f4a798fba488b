package unique.packagename.dialog;

import android.app.Activity;

/**
 * Holds the activity together with a dialog that may be assigned later. dialog stays null until
 * then.
 */
public final class DialogHolder {

    public Activity activity;
    public CustomDialog dialog;

    public DialogHolder(Activity activity) {
        this.activity = activity;
    }

}
