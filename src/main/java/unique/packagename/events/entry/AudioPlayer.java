package unique.packagename.events.entry;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;

import betlic.fortis.yungo.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import unique.packagename.events.entry.callbacks.Releasable;

/**
 * 
 * Audio player for playing audio attachments.
 * 
 *
 */
class AudioPlayer implements Releasable {
	private final static String TAG = AudioPlayer.class.getSimpleName();
	
	/**
	 * Handler to report progress updates.
	 */
    volatile PlaybackListener listener;
	
    /**
     * Player used to play audio.
     */
	MediaPlayer player;

	/**
	 * Timer used to report stream updates to current listener. 
	 */
    Timer progressTimer;
    
    /**
     * Currently active (playing/paused) state id.
     */
    long activeId;

    /**
     * Uri of the currently active stream.
     */
    Uri activeUri;
    
    long requestedId = -1;
    
    /**
     * Stores last states for paused audio streams.
     */
	LongSparseArray<PlaybackState> pausedStates = new LongSparseArray<>();
	
	//-----------------------------------------------------------------------------
	// Construction
	
	/**
	 * Creates a new player instance and prepares player object.
	 */
	AudioPlayer() {
		// -1 means no stream is loaded. togglePlayback treats any negative activeId as idle.
		activeId = -1;
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * Releases player instance. Stops and resets the media player and drops it.
	 */
	@Override
	public final void release() {
		// The timer is stopped before the player is reset, so no further scheduled progress task
		// runs against the player.
		this.listener = null;

        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        }
		
		if (player != null) {
			player.pause();
			player.reset();
			player.release();
			player = null;
		}
	}
	
	/**
	 * Schedules a progress update after 100ms.
	 */
    final void startProgressTimer() {
        // With no listener there is nothing to report, and no timer is created.
        if (listener == null) {
            return;
        }
        
        // create progress timer
        if (progressTimer == null) {
        	// The timer is created on first use and reused until release or completion cancels it.
        	progressTimer = new Timer();
        }
        
        // request updates
        progressTimer.schedule(new TimerTask() {
			@Override
            public void run() {
                PlaybackListener current = listener;
                if (current != null) {
                    current.onProgress(player);
                }
            }
        }, 100);

        listener.onStop(player);
    }
	
	/**
	 * Toggles playback of a given audio stream. A stream with a saved paused state resumes from its saved position.
	 * 
	 * @param id stream id.
	 * @param uri stream uri.
	 * @param context UI context
	 * @param holder UI holder
	 */
	final void togglePlayback(final long id, @NonNull final Uri uri, @NonNull final Context context, final AudioViewHolder holder) {
		// Four cases: playing (pause, and switch streams if another id was tapped), idle, resume
		// of the same id, and a switch away from a paused stream.
		if (player.isPlaying()) {
			player.pause();

			if (id == activeId) {
				this.pausedStates.put(id, new PlaybackState(this, uri, player.getCurrentPosition(), player.getDuration()));
			} else {
				this.pausedStates.put(activeId, new PlaybackState(this, activeUri, player.getCurrentPosition(), player.getDuration()));
				player.reset();
				this.load(context, id, uri);
				if (activeId == id) {
					this.player.prepareAsync();
				}

				// A saved paused state for the new id resumes from its position. Otherwise
				// playback starts from the beginning.
				if (this.pausedStates.get(id) != null) {
					this.seekAndPlayWhenPrepared(this.pausedStates.get(id).position, holder);
				} else {
					this.playWhenPrepared(holder);
				}
			}
			
			holder.iconView.setBackgroundResource(R.drawable.ic_play_grey600_48dp);
			
		} else if (this.activeId < 0) {

			// start playing
			this.load(context, id, uri);
			this.playWhenPrepared(holder);
			if (activeId == id) {
				player.prepareAsync();
			}
		} else if (id == activeId) {
			// Same id, not playing: the player still holds this stream prepared, so start resumes
			// without reloading.
			player.start();
            holder.iconView.setBackgroundResource(R.drawable.ic_stop_grey600_48dp);
		} else {
			// A player that already has a data source must be reset before setDataSource is called
			// again.
			player.reset();
			this.load(context, id, uri);
			if (activeId == id) {
				player.prepareAsync();
			}

			if (this.pausedStates.get(id) != null) {
				this.seekAndPlayWhenPrepared(this.pausedStates.get(id).position, holder);
			} else {
				this.playWhenPrepared(holder);
			}
		}

        // Replaced on every toggle and bound to this toggle's id. It clears that id's saved state,
        // stops the timer and drops the listener only when such a state exists.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final MediaPlayer player) {
                if (pausedStates.get(id) != null) {
                    pausedStates.remove(id);

                    if (progressTimer != null) {
                        progressTimer.cancel();
                        progressTimer.purge();
                        progressTimer = null;
                    }

                    listener = null;
                }
            }
        });
	}
	
	/**
	 * Checks if given id is currently active(playing/paused) stream id.
	 * 
	 * @param id stream id.
	 * @return is id active stream id.
	 */
	final boolean isActive(long id) {
		return (id == activeId);
	}
	
	/**
	 * Loads and prepares song without playback.
	 * 
	 * @param context UI context
	 * @param id stream id.
	 * @param uri stream uri.
	 */
	final void load(final Context context, long id, final Uri uri) {
		// activeId changes before setDataSource. When loading fails it is set back to -1 and the
		// IOException is logged.
		this.activeId = id;
		this.activeUri = uri;
		
		try { 
			player.setDataSource(context, uri);
		} catch (IOException e) {
			this.activeId = -1;
			com.jalvatra.log.Logger.error(TAG, e);
		}	
	}
	/**
	 * Starts playing as soon as player would be prepared.
	 * @param holder UI holder.
	 */
	final void playWhenPrepared(final AudioViewHolder holder) {
		// Replaces any earlier prepared listener, so only the latest play or seek request applies.
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(final MediaPlayer player) {
				player.start();
	            holder.iconView.setBackgroundResource(R.drawable.ic_stop_grey600_48dp);
			}
        });
	}
	
    /**
     * Seeks to position and immediately play just after prepare completed. 
     * 
     * @param position position to seek to.
     * @param holder UI holder.
     */
    final void seekAndPlayWhenPrepared(final int position, final AudioViewHolder holder) {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer player) {
                player.seekTo(position);
                player.start();
                holder.iconView.setBackgroundResource(R.drawable.ic_stop_grey600_48dp);
            }
        });
    }
    
    /**
     * Seeks to position just after prepare completed.
     *  
     * @param position position to seek to.
     */
    final void seekWhenPrepared(final int position) {
        // Seeks without starting, leaving the player paused at that position.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer player) {
                player.seekTo(position);
            }
        });
    }
}
