package unique.packagename.dialer;

/**
 * The choices of the searching dialog: a paid call, a free audio or video call, or an invite.
 */
interface SearchingDialogListener {

    void onCallButton();

    void onAudioCall();

    void onVideoCall();

    void onInviteFriend();
}
