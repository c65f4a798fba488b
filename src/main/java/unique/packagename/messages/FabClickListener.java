/*
 * Routes taps on the floating action menu items of the messages screen to
 * MessagesTabFragment.startNewConversation, turning each item's view id into the numeric
 * conversation type that method switches on.
 */
package unique.packagename.messages;

import android.view.View;

import betlic.fortis.yungo.R;

final class FabClickListener implements View.OnClickListener
{
    final MessagesTabFragment fragment;

    FabClickListener(MessagesTabFragment paramMessagesFragment3)
    {
        this.fragment = paramMessagesFragment3;
    }

    @Override
    public final void onClick (View paramView)
    {
        // The group chat, free and paid items start a conversation, and any other view id is
        // ignored.
        switch (paramView.getId ())
        {
            case R.id.messages_new_gc:
                fragment.startNewConversation (0);
                break;
            case R.id.messages_new_free:
                fragment.startNewConversation (1);
                break;
            // Code 2 has no case of its own in startNewConversation and falls to its default
            // branch, the paid message screen.
            case R.id.messages_new_pay:
                fragment.startNewConversation (2);
                break;
            default:
                break;
        }
    }
}
