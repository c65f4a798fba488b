/*
 * Callbacks from the players: onLoaded after the source is set, onStateChanged with the new state
 * 0, 1 or 2.
 */
package unique.packagename.features.player.playback;

public interface PlaybackListener
{
	void onLoaded();
	void onStateChanged(int state);
}
