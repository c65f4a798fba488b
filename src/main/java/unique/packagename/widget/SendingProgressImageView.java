package unique.packagename.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import betlic.fortis.yungo.R;

/**
 * The sending state icon of an outgoing event: state -1/0 waiting, 1 sent, 2 delivered, 3 read,
 * or the failure icon when the event carries an error. Without delivery reports, delivered and
 * read show as sent.
 */
public class SendingProgressImageView extends ImageView {

    private int shownState = Integer.MIN_VALUE;

    public SendingProgressImageView(Context context) {
        super(context);
    }

    public SendingProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SendingProgressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void setState(int state, String error, boolean deliveryReport) {
        if (!TextUtils.isEmpty(error)) {
            shownState = Integer.MIN_VALUE;
            setImageResource(R.drawable.ic_action_notification_sms_failed);
            setImageAlpha(255);
            return;
        }
        shownState = deliveryReport ? state : Math.min(state, 1);
        if (shownState <= 0) {
            setImageResource(android.R.drawable.ic_menu_recent_history);
            setImageAlpha(255);
        } else {
            setImageResource(R.drawable.ic_check_white);
            // delivered and read are told apart from sent by their opacity
            setImageAlpha(shownState == 1 ? 128 : 255);
        }
    }
}
