package unique.packagename.features.attachment;

/**
 * Calls updateTimer on the sound recorder activity.
 */
final class TimerRunnable implements Runnable {
	
	final AudioRecordActivity activity;
	
	TimerRunnable(AudioRecordActivity recorder) {
		activity = recorder;
	}
	
	/**
	 * Posted by updateTimer, which reposts it each second while active.
	 */
	@Override
	public final void run() {
		activity.updateTimer();
	}

}
