/*
 * Relays the storage broadcasts that AudioRecordActivity registers for: eject discards the current
 * recording, and mount clears the interrupted flag and redraws the activity's views.
 */
package unique.packagename.features.attachment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for receiving intents on MEDIA_MOUNTED and MEDIA_EJECT
 * notifications.
 */
final class MediaReceiver extends BroadcastReceiver {
	final AudioRecordActivity activity;
	
	MediaReceiver(AudioRecordActivity soundRecorder) {
		activity = soundRecorder;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
			activity.recorder.deleteRecording();
		} else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
			// Clearing the flag removes the "recording stopped" note.
			activity.wasInterrupted = false;
			activity.refreshViews();
		}
	}
}
