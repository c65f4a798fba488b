package unique.packagename.events.entry;

import android.net.Uri;

/**
 * 
 * State object provides information about previous player data. 
 * 
 *
 */
final class PlaybackState {

	/**
	 * Player that created this object.
	 */
	final AudioPlayer owner;
	
	/**
	 * URI to the song data.
	 */
	Uri uri;
    
    /**
     * Current player position.
     */
    int position;
    
    /**
     * Current player duration.
     */
    int duration;
    
	//--------------------------------------------------------------------------------------------
	// Construction
    
    PlaybackState(AudioPlayer owner, Uri uri, int position, int duration) {
    	// Snapshot saved when a stream is paused. Position and duration are in milliseconds, as
    	// returned by MediaPlayer.
    	this.owner = owner;
    	this.uri = uri;
    	this.position = position;
    	this.duration = duration;
    }
}
