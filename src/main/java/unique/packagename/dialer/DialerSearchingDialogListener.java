/*
 * Carries out the choices made in the searching dialog against the dialer fragment: placing a
 * regular call, starting an audio or video call through CallActivity, or sending an SMS invite to
 * the dialed number. Each action reads the number from the fragment and its dialpad at the moment
 * it runs.
 */
package unique.packagename.dialer;

import com.jalvatra.sip.SipUri;

import unique.packagename.calling.CallActivity;
import unique.packagename.features.tellfriend.ShareHelper;

final class DialerSearchingDialogListener implements SearchingDialogListener {

    final DialerFragment fragment;

    DialerSearchingDialogListener(DialerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCallButton() {
        // Unlike the audio and video paths, this passes both numbers to placeCall and does not
        // reset the search results here.
        fragment.placeCall(DialerFragment.getDialedNumber(fragment), fragment.dialpad.getNonFormattedNumber());
    }

    @Override
    public final void onVideoCall() {
        // The SIP URI combines the formatted dialed number with the unformatted dialpad digits;
        // its two other parts are left empty.
        SipUri sipUri = new SipUri(fragment.dialpad.formatNumber(DialerFragment.getDialedNumber(fragment)),
                "", fragment.dialpad.getNonFormattedNumber(), "");
        // The last argument chooses the call type: true starts video, while onAudioCall passes
        // false with otherwise identical code.
        CallActivity.startCall(fragment.activity, sipUri.getUriString(), true);
        // Clears the dialpad's search results once the call has been handed to CallActivity.
        fragment.dialpad.resetSearchResults();
    }

    @Override
    public final void onAudioCall() {
        SipUri sipUri = new SipUri(fragment.dialpad.formatNumber(DialerFragment.getDialedNumber(fragment)), "",
                fragment.dialpad.getNonFormattedNumber(), "");
        CallActivity.startCall(fragment.activity, sipUri.getUriString(), false);
        fragment.dialpad.resetSearchResults();
    }

    @Override
    public final void onInviteFriend() {
        new ShareHelper(fragment.activity).sendSms(DialerFragment.getDialedNumber(fragment));
    }
}
