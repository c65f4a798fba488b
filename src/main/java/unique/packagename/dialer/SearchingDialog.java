/*
 * Full-screen translucent dialog that the dialer shows while a number is checked and for choosing
 * how to call it. The constructor inflates the layout and keeps references to the search, found
 * and non-member sections for the handler and listeners to switch between. It also attaches click
 * listeners to the invite button, the paid and audio call buttons, the free audio and free video
 * buttons, and the free space area. A handler bound to the dialog receives numbered messages, and
 * dismiss drops any of messages 0 to 2 still queued.
 */
package unique.packagename.dialer;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import com.jalvatra.logging.Logger;

public final class SearchingDialog extends Dialog{
    SearchingDialogListener listener;
    Context context;

    TextView titleView;
    TextView messageView;

    LinearLayout searchSection;
    LinearLayout nonVippieSection;
    LinearLayout foundVippieSection;

    /**
     * DialerFragment sends it messages 0 and 1; dismiss clears messages 0, 1 and 2.
     */
    Handler handler = new SearchingDialogHandler(this);

    private View freeSpaceView;


    public SearchingDialog(Context context, SearchingDialogListener listener) {
        // A translucent theme without a title bar, so the content below stays visible around the
        // dialog layout.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(R.layout.searching_dialog);

        // The context and listener are kept for the handler and click listeners, which reach them
        // through these fields.
        this.context = context;
        this.listener = listener;

        Logger.debug();
        titleView = (TextView)findViewById(R.id.dialog_title_custom);
        messageView = (TextView)findViewById(R.id.dialer_mgs_search_tv);

        titleView.setText(R.string.callmode_dialog_title);


        searchSection = (LinearLayout)findViewById(R.id.search_msg_section);
        foundVippieSection = (LinearLayout)findViewById(R.id.found_vippie_msg_section);
        nonVippieSection = (LinearLayout)findViewById(R.id.non_vippie_msg_section);

        freeSpaceView = findViewById(R.id.free_space);

        ImageButton freeCallButton = (ImageButton)findViewById(R.id.invite_dialog);
        freeCallButton.setOnClickListener(new InviteFriendClickListener(this));

        // One listener instance is shared by the paid call button and both plain audio buttons.
        CallButtonClickListener callButtonListener = new CallButtonClickListener(this);

        ((ImageButton) findViewById(R.id.paid_call)).setOnClickListener(callButtonListener);
        ((ImageButton) findViewById(R.id.callmode_dialog_audio)).setOnClickListener(callButtonListener);
        ((ImageButton) findViewById(R.id.callmode_dialog_audio_vippie)).setOnClickListener(callButtonListener);
        ((ImageButton) findViewById(R.id.callmode_dialog_freeaudio)).setOnClickListener(new AudioCallClickListener(this));
        ((ImageButton) findViewById(R.id.callmode_dialog_freevideo)).setOnClickListener(new VideoCallClickListener(this));
        // Taps on the free space area go to their own listener.
        freeSpaceView.setOnClickListener(new FreeSpaceClickListener(this));

        this.setCancelable(true);
    }

    @Override
    public final void dismiss() {
        super.dismiss();
        // Clearing after super.dismiss drops queued messages so the handler does not act on a
        // closed dialog.
        handler.removeMessages(2);
        handler.removeMessages(1);
        handler.removeMessages(0);
    }
}
