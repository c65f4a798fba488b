/*
 * Builds a full-width dialog from a shared container layout with a title, a body area that callers
 * fill through inflateView, a close icon and an OK/Cancel action row. Close and Cancel share one
 * listener that dismisses the dialog. OK has no listener until a caller such as DialogHolder
 * attaches one and calls showActions.
 */
package unique.packagename.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import betlic.fortis.yungo.R;

public class CustomDialog extends Dialog {

    Activity activity;
    private LinearLayout container;
    private ImageView closeButton;
    private TextView titleView;
    private LinearLayout actionContainer;
    public TextView okButton;
    protected TextView cancelButton;

    public CustomDialog(Activity activity) {
        super(activity, R.style.PasswordDialogTheme);
        this.activity = activity;
        View content = this.getLayoutInflater().inflate(R.layout.custom_dialog_container, null);
        super.setContentView(content);
        // Called after setContentView, so the window fills the screen width and wraps its height
        // around the inflated content.
        super.getWindow().setLayout( WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT );
        this.container = (LinearLayout) content.findViewById(R.id.dialog_container);
        this.closeButton = (ImageView) content.findViewById(R.id.message_notification_close_btn);

        this.closeButton.setOnClickListener(this.createClickListener());
        this.titleView = (TextView) content.findViewById(R.id.dialog_title);

        actionContainer = (LinearLayout) content.findViewById(R.id.custom_dialog_action_container);
        okButton = (TextView) content.findViewById(R.id.custom_dialog_ok);
        cancelButton = (TextView) content.findViewById(R.id.custom_dialog_cancel);
        cancelButton.setOnClickListener(this.createClickListener());
    }

    /**
     * With attachToRoot true the inflater adds the layout to container and returns container
     * itself, so callers look up their inner views by id on the returned view.
     */
    public final View inflateView(int resource){
        return this.getLayoutInflater().inflate(resource, this.container, true);
    }

    /**
     * Returns the dialog so the call can be chained; without a dialog_title view nothing is set.
     */
    public final Dialog setTitleText(String text){
        if (this.titleView != null){
            this.titleView.setText(text);
        }

        return this;
    }

    public final Dialog setTitleResId(int resId){
        if (this.titleView != null){
            this.titleView.setText(resId);
        }

        return this;
    }

    private View.OnClickListener createClickListener(){
        return new View.OnClickListener(){

            public final void onClick(View v){
                // Dismisses only a dialog that is showing and whose activity is not finishing, so
                // a late click leaves a closing activity's window alone.
                if (CustomDialog.this.isShowing() && !CustomDialog.this.activity.isFinishing()){
                    CustomDialog.this.dismiss();
                }

            }

        };
    }

    public final void showActions(){
        actionContainer.setVisibility(View.VISIBLE);
    }

}
