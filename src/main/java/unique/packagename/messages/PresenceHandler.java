/*
 * Shows presence updates in MessagesFragmentActivity's header on the thread of this handler's
 * looper. A message with what equal to 1 carries a status string in obj, which is shown in
 * parentheses, and other codes are ignored.
 */
package unique.packagename.messages;

import android.os.Handler;
import android.os.Message;

final class PresenceHandler extends Handler
{
	final MessagesFragmentActivity activity;

	PresenceHandler(MessagesFragmentActivity messagesFragmentActivity)
	{
		this.activity = messagesFragmentActivity;
	}

	@Override
	public void handleMessage(Message message)
	{
		super.handleMessage(message);
		switch (message.what)
		{
			case 1:
			{
				final String status = (String) message.obj;
				this.activity.headerView.setPresenceText(String.format("(%s)", status));
				break;
			}
		}
	}
}
