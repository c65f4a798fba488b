/*
 * Plays audio attachments from a conversation and lets the user step through every audio event of
 * the same number. The launching intent supplies the phone number and the tapped attachment, whose
 * type picks the loader (messages or group chat) that provides the cursor of audio events,
 * positioned on the tapped event. Next and previous move that cursor, wrapping around, and switch
 * AudioPlayer's source. A progress listener redraws the times and seek bar on the UI thread and
 * re-arms its own tick while playback continues.
 */
package unique.packagename.features.player;

import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import unique.packagename.BaseActivity;
import unique.packagename.events.EventsColumns;
import unique.packagename.events.GroupChatContract;
import unique.packagename.events.MessagesContract;
import unique.packagename.events.data.AudioAttachmentEventData;

public class GalleryAudioPlayerActivity extends BaseActivity implements LoaderManager.LoaderCallbacks {

	SeekBar progressBar;

	private TextView statusText;

	private Button playButton;

	private Button pauseButton;

	TextView currentTimeView;

	TextView leftTimeView;

	AudioPlayer audioPlayer;
	private String phoneNumber;

	/**
	 * Stays null until the first load finishes, so next and previous do nothing before then;
	 * afterwards it holds the loader's cursor, positioned on the current track.
	 */
	Cursor cursor = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		phoneNumber = getIntent().getStringExtra("number");
		final AudioAttachmentEventData eventData = getIntent().getParcelableExtra("data");
		String mediaPath = null;
		if (eventData != null) {
			mediaPath = eventData.resolvePath("");
		}
		setContentView(R.layout.audio_player);

		statusText = (TextView)findViewById(R.id.viewer_status_text);

		progressBar = (SeekBar) findViewById(R.id.progress);
		playButton = (Button) findViewById(R.id.button_play);
		pauseButton = (Button) findViewById(R.id.button_pause);
		currentTimeView = (TextView) findViewById(R.id.current_time);
		leftTimeView = (TextView) findViewById(R.id.left_time);

		audioPlayer = new AudioPlayer();
		ImageView next = (ImageView) findViewById(R.id.next);
		ImageView prev = (ImageView) findViewById(R.id.prev);

		
		if(next != null && prev != null) {
			next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (cursor == null) {
						return;
					}
					// Past the last row the cursor wraps to the first, so next loops through the
					// list.
					boolean nextExsit = cursor.moveToNext();
					if (nextExsit) {
						final AudioAttachmentEventData data = new AudioAttachmentEventData(cursor);


						audioPlayer.switchSource(data.resolvePath(""));
					} else if (cursor.moveToFirst()) {
						audioPlayer.switchSource(new AudioAttachmentEventData(cursor).resolvePath(""));
					}

					progressBar.setProgress(0);
					updateStatusText(cursor);
					audioPlayer.startProgressUpdates();
					updatePlayPauseButtons(true);
				}
			});
			prev.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (cursor == null) {
						return;
					}
					// Before the first row the cursor wraps to the last.
					boolean prevExist = cursor.moveToPrevious();
					if (prevExist) {
						final AudioAttachmentEventData data = new AudioAttachmentEventData(cursor);
						audioPlayer.switchSource(data.resolvePath(""));
					} else if (cursor.moveToLast()) {
						audioPlayer.switchSource(new AudioAttachmentEventData(cursor).resolvePath(""));
					}

					progressBar.setProgress(0);
					updateStatusText(cursor);
					audioPlayer.startProgressUpdates();
					updatePlayPauseButtons(true);
				}
			});

		}

		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				updatePlayPauseButtons(true);
				final int progress = seekBar.getProgress();
				audioPlayer.seekToPercent(progress);
				audioPlayer.startProgressUpdates();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}
		});

		playButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Play resumes from wherever the bar points, since seekToPercent also starts the
				// player.
				audioPlayer.seekToPercent(progressBar.getProgress());
				audioPlayer.startProgressUpdates();
				updatePlayPauseButtons(true);
			}
		});

		pauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final MediaPlayer mediaPlayer = audioPlayer.mediaPlayer;
				// Pausing needs no explicit timer stop: the next tick sees the player not playing
				// and does not re-arm.
				mediaPlayer.pause();
				updatePlayPauseButtons(false);
			}
		});

		audioPlayer.listener = new PlaybackListener() {
			@Override
			public void onProgress(final MediaPlayer player) {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (player != null) {
							final boolean isPlaying = player.isPlaying();
							final int currentPos = player.getCurrentPosition();
							final int duration = player.getDuration();
							if (currentTimeView != null) {
								currentTimeView.setText(formatTime(currentPos));
							}

							if (leftTimeView != null) {
								// Remaining time: duration 120000 and position 45000 show "-1:15".
								leftTimeView.setText("-" + formatTime(duration - currentPos));
							}

							final float currentTime = ((float) currentPos);

							// Progress as a percentage: 30000 ms of 120000 gives 25, and a zero
							// duration is treated as 0 rather than divided by.
							final float percent = duration == 0 ? 0 : 100 * (currentTime / ((float) duration));

							// Here the bar only moves forward; the resets to 0 are done by the
							// track-switch and completion handlers.
							if (progressBar.getProgress() <= percent) {
								progressBar.setProgress((int) percent);
							} 

							// Each tick schedules the next one only while playing, which forms the
							// 100 ms loop.
							if (isPlaying) {
								audioPlayer.startProgressUpdates();
							}
						}
					}
				});

			}

			@Override
			public void onPlaybackStarted(MediaPlayer player) {
				// On completion the player rewinds to the start and the screen returns to its
				// paused state.
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer player) {
						player.seekTo(0);

						progressBar.setProgress(0);
						updatePlayPauseButtons(false);
					}
				});
			}
		};

		audioPlayer.startProgressUpdates();
		audioPlayer.prepare(mediaPath);

		// The loader id is the attachment's event type, which onCreateLoader maps to a content
		// source.
		getSupportLoaderManager().initLoader(eventData.getType(), null, this);

	}


	private void updatePlayPauseButtons(boolean playing) {
		if (playing) {
			playButton.setVisibility(View.GONE);
			pauseButton.setVisibility(View.VISIBLE);
		} else {
			playButton.setVisibility(View.VISIBLE);
			pauseButton.setVisibility(View.GONE);
		}
	}

	private static String formatTime(int ms) {
		// Splits milliseconds into whole minutes and seconds, padding seconds to two digits: 65000
		// gives "1:05" and 75500 gives "1:15".
		int sec = ms / 1000;
		final int min = sec / 60;
		sec = sec % 60;
		String words = Integer.toString(min) + ":";
		if (sec < 10)
			words = words + "0" + Integer.toString(sec);
		else
			words = words + Integer.toString(sec);
		return words;
	}

	@Override
	public final String getScreenTitle() {
		return getString(R.string.audio_player);
	}

	private void updateStatusText(Cursor cursor) {
		// Shows a one-based position: row 0 of 5 passes 1 and 5 to the pager_status format.
		statusText.setText(String.format(getString(R.string.pager_status), cursor.getPosition() + 1, cursor.getCount()));
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cursorLoader = null;
		// Type 3 reads message events and type 4 reads group-chat events, each limited to this
		// number and subtype 4 and ordered by timestamp; any other id gets a null loader.
		switch (id) {
		case 3:
			// messages
			cursorLoader = new CursorLoader(this, MessagesContract.messagesUri, EventsColumns.eventsProjection, "number=? AND subtype in (4)",
					new String[] { phoneNumber }, "timestamp");
			break;
		case 4:
			// group chat
			cursorLoader = new CursorLoader(this, GroupChatContract.groupChatUri, EventsColumns.eventsProjection, "number=? AND subtype in (4)",
					new String[] { phoneNumber }, "timestamp");
		}

		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		final Cursor csr = (Cursor)data;
		// On the first load, start at the first row and walk forward until column 0 matches the
		// tapped event's id, so next and previous continue from the tapped attachment.
		if(cursor == null){
			// first iteration through data

			csr.moveToFirst();

			final AudioAttachmentEventData eventData = getIntent().getParcelableExtra("data");

			if (eventData != null) {
				final long clickedEventId = eventData.eventId;

				while(!csr.isAfterLast()) {
					long currentEventId = csr.getLong(0);
					if(currentEventId == clickedEventId){
						break;
					}
					csr.moveToNext();
				}

			}

		}else {
			// A later load keeps the track position of the previous cursor.
			csr.moveToPosition(cursor.getPosition());
		}

		updateStatusText(csr);
		cursor = csr;
	}

	@Override
	public void onLoaderReset(Loader loader) {

	}

	@Override
	public void finish() {
		// Playback is paused as the screen closes; the player is freed only in onDestroy.
		final MediaPlayer mediaPlayer = audioPlayer.mediaPlayer;
		mediaPlayer.pause();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		audioPlayer.release();
		super.onDestroy();
	}
}
