package unique.packagename.dialer.widget;

/**
 * Receives the choice made on a ScreenLock: end the incoming call, or answer it with or without
 * video.
 */
public interface ScreenLockListener {

	void onEndCall();

	void onAnswerWithVideo();

	void onAnswer();
}
