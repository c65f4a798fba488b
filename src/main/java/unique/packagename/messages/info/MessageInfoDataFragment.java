/*
 * Shows the delivered and read dates of a one-to-one message. onCreateView binds the two date
 * views, then runs a MessageInfoRequest through HttpActionTask; the request parses the reply into
 * a MessageInfoResponse, which onResult reads to fill the views. The read date is shown only while
 * read receipts are enabled in the account settings.
 */
package unique.packagename.messages.info;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import unique.packagename.VippieApplication;
import unique.packagename.events.data.EventData;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpActionTask;
import unique.packagename.util.DateFormatUtil;

public final class MessageInfoDataFragment extends Fragment {

	TextView deliveredDateView;
	TextView readDateView;

	@Nullable
	@Override
	public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.message_info_data, container, false);
		EventData eventData = getArguments().getParcelable("msg");

		deliveredDateView = (TextView) view.findViewById(R.id.messages_info_delivered_date);
		readDateView = (TextView) view.findViewById(R.id.messages_info_read_date);

		// confId is sent as the request's message id and number as its second field.
		MessageInfoRequest messageInfoRequest = new MessageInfoRequest(this, eventData.confId, eventData.number);

		new HttpActionTask(getContext()) {
			@Override
			public final void onResult(HttpActionResponse response) {
				HttpActionResponse.Status status = response.getStatus();
				// Only an OK result on a still-added fragment updates the views; failures and null
				// dates leave the layout's initial text.
				if (status == HttpActionResponse.Status.OK && isAdded()) {
					MessageInfoResponse messageInfo = (MessageInfoResponse) response.getData();

					boolean isConfirmed = messageInfo.confirmedDate != null;
					if (isConfirmed) {
						deliveredDateView.setText(DateFormatUtil.formatDateTime(MessageInfoDataFragment.this.getContext(), messageInfo.confirmedDate));
					}
					boolean isRead = messageInfo.readDate != null;
					// With read receipts off the read date stays unset even when the server sent
					// one.
					if (isRead && isReadDateEnabled()) {
						readDateView.setText(DateFormatUtil.formatDateTime(MessageInfoDataFragment.this.getContext(), messageInfo.readDate));
					}
				}
			}
		}.execute(messageInfoRequest);

		return view;
	}

	public static boolean isReadDateEnabled() {
		return VippieApplication.getSettings().isReadReceiptsEnabled();
	}

}
