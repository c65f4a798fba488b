/*
 * Plays one URI through a MediaPlayer and keeps optional views (progress bar, time texts, play,
 * pause and speaker buttons, loading view) in step with it. Callers set the source and views, call
 * prepare() to bind clicks, set the data source, looping and audio routing, then call load() or
 * togglePlay() to start asynchronous preparation. The prepared flag decides whether togglePlay
 * must prepare first or can start at once. While playing, updateProgress reschedules itself
 * through a Timer that posts back to the UI thread, and pause, stop and completion cancel that
 * timer. After release the player field is null, so the instance cannot be used again.
 */
package unique.packagename.features.player.playback;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvatra.log.Logger;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

@Deprecated
public class AudioPlayer
{
	protected View loadingView, speakerButton;
	protected Activity activity;
	protected MediaPlayer mediaPlayer;
	public MediaPlayer.OnCompletionListener completionListener;
	public boolean useSpeakerphone;

	public boolean looping;
	protected ProgressBar progressBar;
	protected Uri sourceUri;

	protected TextView remainingTimeText, elapsedTimeText;
	protected TextView elapsedText, remainingText, durationText;
	protected Handler handler = new Handler();
	/**
	 * Delay in milliseconds before each repeated progress refresh while playing.
	 */
	private int updateIntervalMs = 1000;
	/**
	 * Speaker state and audio mode captured by configureAudioRouting so that release can put them
	 * back.
	 */
	private boolean speakerWasOn;
	protected AudioManager audioManager;
	private int savedAudioMode;
	/**
	 * stopTimer cancels and nulls this and updateProgress creates a new one on demand, because a
	 * cancelled java.util.Timer cannot schedule again.
	 */
	Timer progressTimer = new Timer();
	/**
	 * Set true only in the prepared callbacks and cleared by stop.
	 */
	protected boolean prepared = false;
	protected PlaybackListener listener;
	View playButton;
	View pauseButton;

	public AudioPlayer(Activity _activity)
	{
		activity = _activity;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * With a speaker button or forced speakerphone, output moves to the voice call stream in
	 * in-call mode, saving the earlier mode and speaker state first; the stream type must be set
	 * before the player is prepared, which prepare() keeps by running before load().
	 */
	protected final void configureAudioRouting()
	{
		if (speakerButton != null || useSpeakerphone)
		{
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			savedAudioMode = audioManager.getMode();
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			speakerWasOn = audioManager.isSpeakerphoneOn();
		}

		if (useSpeakerphone)
		{
			setSpeakerphone(true);
		}
	}

	public final AudioPlayer setProgressBar(ProgressBar _progressBar)
	{
		progressBar = _progressBar;
		return this;
	}

	public final AudioPlayer setSourceUri(Uri _sourceUri)
	{
		sourceUri = _sourceUri;
		return this;
	}

	public final AudioPlayer setListener(PlaybackListener _listener)
	{
		listener = _listener;
		return this;
	}

	/**
	 * Percent is turned into milliseconds: a 200000 ms track at 25 percent seeks to 50000 ms,
	 * after which the elapsed and remaining texts are refreshed at once.
	 */
	public final void seekTo(int percent)
	{
		float progress = 0;
		float distance = percent;
		float duration = mediaPlayer.getDuration();
		progress = duration * distance / 100;

		mediaPlayer.seekTo((int) progress);

		if (elapsedText != null)
			elapsedText.setText(formatDuration(mediaPlayer.getCurrentPosition()));

		if (remainingText != null) remainingText.setText("-" + formatDuration(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()));
	}

	/**
	 * Does not prepare or start the player; load() or togglePlay() must follow.
	 */
	public AudioPlayer prepare()
	{
		bindClickListeners();
		prepareSource();
		updateSpeakerButton();
		applyLooping();
		configureAudioRouting();
		return this;
	}

	/**
	 * A failure to set the source is only logged.
	 */
	protected void prepareSource()
	{
		try
		{
			mediaPlayer.setDataSource(activity, sourceUri);
		}
		catch (IOException e)
		{
			Logger.error("Audio Play Exception ", e);
		}

		updateSpeakerButton();
	}

	protected final void bindClickListeners()
	{
		if (playButton != null) playButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public final void onClick(View v)
			{
				togglePlay();
				updateSpeakerButton();
			}
		});
		if (pauseButton != null) pauseButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public final void onClick(View v)
			{
				pause();
			}
		});
		if (speakerButton != null) speakerButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public final void onClick(View v)
			{
				setSpeakerphone(!audioManager.isSpeakerphoneOn());
			}
		});
	}

	/**
	 * reset returns the player to its idle state, so the data source has to be set again before it
	 * can be prepared anew.
	 */
	public final void stop()
	{
		if (mediaPlayer.isPlaying())
		{
			pause();
		}
		setState(0);
		mediaPlayer.reset();
		prepared = false;
	}

	/**
	 * stop runs first while the player still exists; audio settings are restored under the same
	 * condition configureAudioRouting uses to change them.
	 */
	public final void release()
	{
		stop();
		stopTimer();
		if (speakerButton != null || useSpeakerphone)
		{
			audioManager.setSpeakerphoneOn(speakerWasOn);
			audioManager.setMode(savedAudioMode);
		}

		completionListener = null;
		mediaPlayer.release();
		mediaPlayer = null;
		activity = null;
	}

	/**
	 * 0 after stop or a playback error, 1 while preparing, 2 once prepared or playing.
	 */
	private int currentState = 0;

	/**
	 * Prepares without starting playback: the subclass hook runs, the flag is set, views are
	 * refreshed once and the state becomes 2. Returning false from the error listener lets
	 * MediaPlayer go on to call its completion listener, if one is set.
	 */
	public final void load()
	{
		setState(1);
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public final void onPrepared(MediaPlayer mp)
			{
				AudioPlayer.this.onPrepared();
				AudioPlayer.this.prepared = true;
				updateProgress();
				setState(2);
			}
		});

		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			@Override
			public final boolean onError(MediaPlayer arg0, int arg1, int arg2)
			{
				setState(0);
				return false;
			}
		});

		try
		{
			mediaPlayer.prepareAsync();
		}
		catch (Exception e)
		{
			Logger.error("AudioPlayer: prepare()", e);
			setState(0);
		}
	}

	/**
	 * Hook run once preparation ends, before the prepared flag is set.
	 */
	protected void onPrepared() {}

	/**
	 * Starts playback: an unprepared player is prepared asynchronously and started from the
	 * prepared callback, a prepared one starts at once.
	 */
	public final void togglePlay()
	{
		if (!prepared)
		{
			setState(1);

			try
			{
				mediaPlayer.prepareAsync();
			}
			catch (Exception e)
			{
				Logger.error("AudioPlayer: play()", e);
				setState(0);
			}

			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{
				@Override
				public final void onPrepared(MediaPlayer mp)
				{
					AudioPlayer.this.onPrepared();
					AudioPlayer.this.prepared = true;
					setState(2);
					startPlayback();
				}
			});
		}
		else
		{
			setState(2);
			startPlayback();
		}
	}

	private void setSpeakerphone(boolean on)
	{
		audioManager.setSpeakerphoneOn(on);
		updateSpeakerButton();
	}

	protected final void updateSpeakerButton()
	{
		if (speakerButton == null) return;
		new StringBuilder("AudioPlayer setupLoudspeaker isSpeakerphoneOn: ").append(audioManager.isSpeakerphoneOn());
		Logger.debug();
		this.speakerButton.setSelected(audioManager.isSpeakerphoneOn());
	}

	public final void applyLooping()
	{
		mediaPlayer.setLooping(looping);
	}

	/**
	 * On completion the external listener runs first, then the timer is cancelled, the play button
	 * returns and the bar is filled; updateProgress here begins the periodic refresh.
	 */
	protected final void startPlayback()
	{
		mediaPlayer.start();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public final void onCompletion(MediaPlayer mp)
			{
				if (AudioPlayer.this.completionListener != null) AudioPlayer.this.completionListener.onCompletion(mp);
				stopTimer();
				if (progressBar != null) progressBar.setProgress(100);
				Logger.debug();
			}
		});

		updateProgress();
		setControlsVisible(true);
	}

	// true while playing: hides the play button and shows the pause button
	private void setControlsVisible(final boolean visible)
	{
		// Posted to the UI thread so the visibility change works from callers on other threads.
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public final void run()
			{
				if (AudioPlayer.this.playButton != null) AudioPlayer.this.playButton.setVisibility(visible ? View.GONE : View.VISIBLE);
				if (AudioPlayer.this.pauseButton != null) AudioPlayer.this.pauseButton.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		});
	}

	public final void pause()
	{
		stopTimer();
		mediaPlayer.pause();
	}

	/**
	 * Always switches the controls back to showing play, even when no timer was running.
	 */
	final void stopTimer()
	{
		if (progressTimer != null)
		{
			progressTimer.cancel();
			progressTimer.purge();
			progressTimer = null;
		}

		setControlsVisible(false);
	}

	/**
	 * 75500 ms gives 75 s, so 1 minute 15 seconds and "1m 15s"; under a minute the minutes are
	 * left out, so 5000 ms gives "05s".
	 */
	private static String formatDuration(int ms)
	{
		StringBuilder sb = new StringBuilder(5);
		int timeInSeconds = ms / 1000;
		int minutes = timeInSeconds / 60;
		int seconds = timeInSeconds % 60;

		if (minutes > 0)
		{
			sb.append(minutes);
			sb.append("m ");
		}

		if (seconds < 10) sb.append("0");

		sb.append(seconds);
		sb.append("s");
		return sb.toString();
	}

	/**
	 * Percent is position over duration: 30000 of 120000 ms gives 25.0 and the bar shows 25; a
	 * duration of 0 leaves it at 0. The null check covers scheduled refreshes that run after
	 * release. Only a playing player schedules the next one-shot refresh, so the chain ends once
	 * playback stops.
	 */
	final void updateProgress()
	{
		if (mediaPlayer == null) return;
		boolean isOngoing = mediaPlayer.isPlaying();

		float progress = 0.0f;
		int duration = mediaPlayer.getDuration();
		int currentPosition = mediaPlayer.getCurrentPosition();

		if (duration != 0) progress = ((float) currentPosition / (float) duration) * 100.0f;

		if (progressBar != null) progressBar.setProgress((int) progress);

		new StringBuilder("AudioPlayer updateTimerView() isOngoing: ").append(isOngoing).append(" duration: ")
				.append(duration).append(" progress: ").append(progress).append(" currentPosition: ")
				.append(currentPosition);
		Logger.debug();

		if (elapsedTimeText != null) elapsedTimeText.setText((formatClock(currentPosition)));

		if (remainingTimeText != null) remainingTimeText.setText("-" + (formatClock(duration - currentPosition)));

		if (elapsedText != null) elapsedText.setText(formatDuration(currentPosition));

		if (remainingText != null) remainingText.setText("-" + formatDuration(duration - currentPosition));

		if (durationText != null)
		{
			durationText.setText(formatDuration(mediaPlayer.getDuration()));
		}

		if (isOngoing)
		{
			if (progressTimer == null) progressTimer = new Timer();
			progressTimer.schedule(new TimerTask()
			{
				@Override
				public final void run()
				{
					// The activity is null after release, which ends the chain without touching
					// views.
					if (activity != null) activity.runOnUiThread(new Runnable()
					{
						@Override
						public final void run()
						{
							updateProgress();
						}
					});
				}
			}, updateIntervalMs);
		}
	}

	/**
	 * 75500 ms gives "1:15" and 65000 ms gives "1:05"; minutes are never dropped here, so 5000 ms
	 * gives "0:05".
	 */
	private static String formatClock(int ms)
	{
		int timeInSeconds = ms / 1000;
		int minutes = timeInSeconds / 60;
		int seconds = timeInSeconds % 60;
		String result = Integer.toString(minutes) + ":";
		if (seconds < 10)
		{
			result += "0";
			result += Integer.toString(seconds);
		}
		else
		{
			result += Integer.toString(seconds);
		}
		return result;
	}

	/**
	 * Views change and the listener is told only when the state really changes; state 0 leaves
	 * every view as it is.
	 */
	final void setState(int newState)
	{
		if (currentState != newState)
		{
			switch (newState)
			{
				case 1:
					if (progressBar != null) progressBar.setVisibility(View.GONE);
					if (elapsedText != null) elapsedText.setVisibility(View.GONE);
					if (remainingText != null) remainingText.setVisibility(View.GONE);
					if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
					if (speakerButton != null) speakerButton.setVisibility(View.GONE);
					break;
				case 2:
					if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
					if (elapsedText != null) elapsedText.setVisibility(View.VISIBLE);
					if (remainingText != null) remainingText.setVisibility(View.VISIBLE);
					if (loadingView != null) loadingView.setVisibility(View.GONE);
					if (speakerButton != null) speakerButton.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}

			if (listener != null)
				listener.onStateChanged(newState);
		}

		currentState = newState;
	}

	public final boolean isPlaying()
	{
		return mediaPlayer.isPlaying();
	}
	public final boolean isPrepared()
	{
		return prepared;
	}
}
