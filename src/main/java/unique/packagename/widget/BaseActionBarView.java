package unique.packagename.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import betlic.fortis.yungo.R;

/**
 * The toolbar header of a chat: back icon, avatar, title, and below it a presence line, a typing
 * line or who is speaking. Subclasses fill it; init() builds the views.
 */
public class BaseActionBarView extends LinearLayout {

    protected ImageView avatarView;
    protected TextView titleView;
    protected TextView presenceView;
    protected LinearLayout typingView;
    protected HeaderView headerView;
    protected TextView speakingView;

    public BaseActionBarView(Context context) {
        super(context);
    }

    public BaseActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseActionBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public BaseActionBarView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    protected void init() {
        inflate(getContext(), R.layout.action_bar_header, this);
        avatarView = (ImageView) findViewById(R.id.action_bar_avatar);
        titleView = (TextView) findViewById(R.id.action_bar_title);
        presenceView = (TextView) findViewById(R.id.action_bar_presence);
        typingView = (LinearLayout) findViewById(R.id.action_bar_typing);
        headerView = (HeaderView) findViewById(R.id.action_bar_typing_text);
        speakingView = (TextView) findViewById(R.id.action_bar_speaking);
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    /** The line under the title; hidden when empty. */
    public void setSubtitleText(String text) {
        presenceView.setText(text);
        presenceView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    /** Shows the image file as the avatar, when it exists. */
    public void setAvatarPath(String path) {
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            avatarView.setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }
}
