package unique.packagename.settings.preference;

/**
 * Posted to the UI thread every 500 ms while a greeting is recorded: shows the time recorded so
 * far (and stops at the limit).
 */
final class GreetingHolderTask implements Runnable {
	private final PreferenceGreetingVoicemail preference;
	private final GreetingViewHolder holder;

	GreetingHolderTask(PreferenceGreetingVoicemail preference, GreetingViewHolder holder) {
		this.preference = preference;
		this.holder = holder;
	}

	@Override
	public void run() {
		preference.updateRecordTime(holder);
	}
}
