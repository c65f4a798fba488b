/*
 * Conversation header that shows a contact's name and avatar, a presence line and a typing line.
 * bindContact fills in the title and avatar. When there is no contact it falls back to the hosting
 * BaseActivity's screen title and a group avatar keyed by the account id. The other methods switch
 * which status line is visible and tell headerView about the switch.
 */
package unique.packagename.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.jalvatra.contacts.Contact;

import unique.packagename.BaseActivity;
import unique.packagename.util.imageloader.AppImageLoader;

public class ConversationActionBarView extends BaseActionBarView {

	/**
	 * Read only inside bindContact, so setAvatarEnabled must be called before binding to take
	 * effect.
	 */
	private boolean avatarEnabled = true;
	
	public ConversationActionBarView(Context context) {
		super(context);
	}

	public ConversationActionBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
        init();
	}
	
	public ConversationActionBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        init();
	}
	
	@TargetApi(21)
	public ConversationActionBarView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
        init();
	}
	
	public final void bindContact(Contact contact, String accountId) {
		if (contact != null) {
			titleView.setText(contact.name);			
		} else if (getContext() instanceof BaseActivity) {
			titleView.setText(((BaseActivity)getContext()).getScreenTitle());						
		}
		
		if (avatarEnabled) {
			avatarView.setVisibility(View.VISIBLE);			
			
			if (contact != null) {
				AppImageLoader.getInstance().displayAvatar(contact.getAvatar(), avatarView, contact.name);
			} else {
				AppImageLoader.getInstance().displayGroupAvatar(null, avatarView, accountId);
			}
		} else {
			avatarView.setVisibility(View.GONE);
		}
	}
	
	public void setAvatarEnabled(boolean enabled) {
		avatarEnabled = enabled;
	}
	
	public void setPresenceText(String text) {
		presenceView.setText(text);
        // Presence stays hidden while the typing line is shown; isShown also requires every
        // ancestor view to be visible.
        boolean shouldShow = !TextUtils.isEmpty(text) && !typingView.isShown();
        presenceView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Shows typingView, hides presenceView and calls headerView.onShown; showTypingView below does
	 * the reverse.
	 */
	public final void showPresenceView() {
		typingView.setVisibility(VISIBLE);
        presenceView.setVisibility(GONE);

        headerView.onShown();
	}
	
	public final void showTypingView() {
        typingView.setVisibility(GONE);
        presenceView.setVisibility(VISIBLE);

        headerView.onHidden();
	}
}
