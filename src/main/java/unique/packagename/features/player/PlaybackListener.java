/*
 * Callbacks AudioPlayer makes on each progress tick and when playback starts.
 */
package unique.packagename.features.player;

import android.media.MediaPlayer;

interface PlaybackListener {
	void onProgress(MediaPlayer mediaPlayer);
	void onPlaybackStarted(MediaPlayer mediaPlayer);
}
