package unique.packagename.events.entry;

import android.media.MediaPlayer;

/**
 * 
 * Interface for players to update UI once user wants to play.
 * 
 *
 */
interface PlaybackListener {

	/**
	 * Call when playback progress is updated.
	 * 
	 * @param player previously created player instance.
	 */
	void onProgress(MediaPlayer player);
	
	void onStart(MediaPlayer player);
	
	/**
	 * AudioPlayer calls this each time it schedules a progress update.
	 */
	void onStop(MediaPlayer player);
}
