/*
 * A settings row for recording, uploading, playing and deleting a voicemail greeting, drawn in one
 * of three layouts: default, recording and preview. Pressing the mic starts an AudioRecord whose
 * bytes a RecordingWriter thread writes to a raw file. Releasing the mic stops it and wraps the
 * raw data in a WAV file, and if the button was dragged far enough right, uploads that file
 * through GreetingManager. Server results reach a GreetingListener and player changes reach a
 * PlaybackListener, and both hand their work to the UI thread. The field state holds the layout
 * applyState last drew.
 */
package unique.packagename.settings.preference;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import betlic.fortis.yungo.R;

import com.jalvatra.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import unique.packagename.VippieApplication;
import unique.packagename.features.player.playback.AudioPlayer;
import unique.packagename.features.player.playback.PlaybackListener;
import unique.packagename.features.player.playback.UrlAudioPlayer;
import unique.packagename.util.StorageUtils;
import unique.packagename.voicemail.greeting.GreetingListener;
import unique.packagename.voicemail.greeting.GreetingManager;

@Deprecated
public class PreferenceGreetingVoicemail extends Preference {
		
	/**
	 * The layout currently drawn; setState compares against it, so a repeated state does no work.
	 */
	private int state = STATE_DEFAULT;
	
	private static final int STATE_DEFAULT = 0;
	private static final int STATE_RECORDING = 1;
	private static final int STATE_PREVIEW = 2;
	
	/**
	 * Created with the first view inflated without a tag; its listener is replaced on every
	 * getView call.
	 */
	public GreetingManager greetingManager;
	private ProgressDialog waitDialog;
	ProgressDialog progressDialog;

	
	/**
	 * Bound to the looper of the thread calling getView, and used by the timer to run
	 * GreetingHolderTask there.
	 */
	protected Handler handler;
	
	/**
	 * Replaced on each mic press; stopRecording acts only while this is set and the state is
	 * recording.
	 */
	AudioRecorder recorder = null;
	/**
	 * A new timer is created on each press and cancelled on release or cancel.
	 */
	Timer timer;
	
	/**
	 * Released and replaced by each playGreeting call, and released in onPrepareForRemoval.
	 */
	AudioPlayer player;

	public PreferenceGreetingVoicemail(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayoutResource(R.layout.settings_preference_greeting_voicemail);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public PreferenceGreetingVoicemail(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		setLayoutResource(R.layout.settings_preference_greeting_voicemail);
	}

	public PreferenceGreetingVoicemail(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.settings_preference_greeting_voicemail);
	}

	public PreferenceGreetingVoicemail(Context context) {
		super(context);
		setLayoutResource(R.layout.settings_preference_greeting_voicemail);
	}

	/**
	 * Caches the child views in a GreetingViewHolder tag, so a recycled view skips the lookups. It
	 * then redraws the current state and rebinds every listener, because the holder may now belong
	 * to a new view. Each call also starts loading the greeting through playGreeting.
	 */
	@Override
	public View getView(View convertView, ViewGroup parent) {

		View v = super.getView(convertView, parent);
		GreetingViewHolder tag = (GreetingViewHolder) v.getTag();
		if (tag == null) {
			tag = new GreetingViewHolder();
			tag.parent = (LinearLayout) v.findViewById(R.id.parent);
			tag.mic = (LinearLayout) v.findViewById(R.id.greeting_voicemail_mic);
			tag.textCenter = (TextView) v.findViewById(R.id.greeting_voicemail_text_center);
			tag.textLeft = (TextView) v.findViewById(R.id.greeting_voicemail_text_left);
			tag.play = (LinearLayout) v.findViewById(R.id.greeting_voicemail_play);
			tag.delete = (LinearLayout) v.findViewById(R.id.greeting_voicemail_delete);
			tag.time = (TextView) v.findViewById(R.id.greeting_voicemail_time);
			tag.record = (LinearLayout) v.findViewById(R.id.greeting_voicemail_record);

			v.setTag(tag);
			handler = new Handler();

			greetingManager = new GreetingManager();
		}
		final GreetingViewHolder holder = tag;

		// A new dialog is made on every call, so the callbacks below dismiss the one from the
		// latest getView.
		progressDialog = new ProgressDialog(getContext());

		// Draws the stored state directly, because setState would skip it when the state is
		// unchanged but the view is new.
		applyState(holder, state);

		holder.mic.setOnTouchListener(new View.OnTouchListener() {
			// Touch start position and the button's original position
			private float touchX = 0.0f;
			private float touchY = 0.0f;

			private int origX;
			private int origY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down starts recording and the timer, and move drags the button horizontally. Up
				// or cancel puts the button back and stops recording; up also decides whether to
				// upload.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						touchX = event.getX();
						touchY = event.getY();
						origX = (int) v.getX();
						origY = (int) v.getY();
						// Without mounted external storage the row stays in its default layout and
						// only a toast is shown; the timer below is scheduled either way.
						String state = android.os.Environment.getExternalStorageState();
						if (!state.equals(android.os.Environment.MEDIA_MOUNTED)) {
							setState(holder, STATE_DEFAULT);
							Toast.makeText(getContext(), getContext().getResources().getString(R.string.insert_sd_card), Toast.LENGTH_LONG).show();

						} else {
							setState(holder, STATE_RECORDING);
							File tmpFile = getTempFile();
							recorder = new AudioRecorder(tmpFile);
							recorder.audioRecord = new AudioRecord(1, 8000, 16, 2, recorder.bufferSize);
							// startRecording is called only when the recorder initialised, while
							// the writer thread below is started in both cases.
							if (recorder.audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
								recorder.audioRecord.startRecording();
							}
							recorder.recording = true;
							recorder.thread = new Thread(new RecordingWriter(recorder), "AudioRecorder Thread");
							recorder.thread.start();
							// Read by updateRecordTime, which is called at once here and so shows
							// 0:00.
							recorder.startTime = System.currentTimeMillis();
							updateRecordTime(holder);
						}

						// Daemon timer that, after 1.5 s and then every 0.5 s, posts a
						// GreetingHolderTask to handler so its work runs on the handler's thread.
						timer = new Timer(true);
						timer.schedule(new TimerTask() {
							
							@Override
							public void run() {
								handler.post(new GreetingHolderTask(PreferenceGreetingVoicemail.this,  holder));							
							}
						}, 1500, 500);
						
						return true;
					}

					case MotionEvent.ACTION_MOVE: {
						// Follows the finger horizontally by its distance from the down position.
						// Y is set back to its own value, so the button does not move vertically.
						v.setX(v.getX() + event.getX() - touchX);
						v.setY(v.getY());
						return true;
					}

					case MotionEvent.ACTION_UP: {
						float x = v.getX();
						float translationX = event.getX();
						// newValue is where the button's left edge would land. Example: a button
						// at x 100, touched 20 px into it and released at 350 px, gives 100 + 350
						// - 20 = 430, which is past 400, so the greeting is uploaded.
						float newValue = x + translationX - touchX;
						float translationY = event.getY();

						v.setX(origX);
						v.setY(origY);
						// Runs before the upload check, so getTempFile already holds the finished
						// WAV when uploadGreeting reads it.
						stopRecording(holder);
						
						timer.purge();
						timer.cancel();
						Logger.trace();
						// Swiping the button far enough to the right uploads the recording
						if (400 < newValue) {
							showWaitDialog(holder.play.getContext());
							progressDialog.setMessage(getContext().getResources().getString(R.string.uploading_on_server));
							progressDialog.show();
							greetingManager.uploadGreeting(getTempFile());
						}
						return true;
					}
					
					case MotionEvent.ACTION_CANCEL: {
						v.setX(origX);
						v.setY(origY);
						stopRecording(holder);

						timer.purge();
						timer.cancel();
						return true;
					}

					default:
						// Other actions are not consumed and pass on.
						holder.parent.invalidate();
						return false;
				}
			}
		});

		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showWaitDialog(holder.play.getContext());
				// The result arrives at the listener below, which closes the wait dialog.
				greetingManager.deleteGreeting();
			}
		});

		holder.play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only starts playback; a click while the greeting is playing does nothing.
				if (player != null) {
					if (!player.isPlaying()) {
						if (player != null) {
							player.togglePlay();
						}
					}
				}
			}
		});
		
		
		greetingManager.listener = new GreetingListener() {
			@Override
			public void onStatus(final GreetingManager.Status status) {
				// The context must be an Activity, because the status is handled on its UI thread
				// through runOnUiThread.
				Activity activity = (Activity) getContext();
				
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Upload success reloads the greeting so the new recording becomes
						// playable. Delete success returns to the default layout, and any other
						// status shows a server error. The wait dialog is closed in every case.
						if (status == GreetingManager.Status.UPLOAD_OK){
							playGreeting(holder);		
							Toast.makeText(getContext(), getContext().getResources().getString(R.string.uploading_success), Toast.LENGTH_LONG).show();
						} else if (status == GreetingManager.Status.DELETE_OK) {									
							setState(holder, STATE_DEFAULT);
							if (null != progressDialog) {
								progressDialog.dismiss();
							}
						} else {
							if (null != progressDialog) {
								progressDialog.dismiss();
							}
							Toast.makeText(holder.parent.getContext(), R.string.voicemail_server_error, Toast.LENGTH_SHORT).show();
						}
						
						dismissWaitDialog();
					}
				});
			}
		};
		playGreeting(holder);
		
		return v;
	}
	
	/**
	 * Redraws only on a real change, then stores the new state.
	 */
	void setState(final GreetingViewHolder holder, final int state) {
		if (this.state != state) {
			applyState(holder, state);
			this.state = state;
		}
	}
	
	/**
	 * Sets each child's visibility for the given state; any other value changes nothing. Default
	 * offers the mic, recording shows the time and record views with a selected mic, and preview
	 * offers play and delete.
	 */
	private static void applyState(final GreetingViewHolder holder, final int state) {
		switch (state) {
			case STATE_DEFAULT:{
					holder.mic.setVisibility(View.VISIBLE);
					holder.mic.setSelected(false);
					holder.textCenter.setVisibility(View.GONE);
					holder.textLeft.setVisibility(View.VISIBLE);
					holder.textLeft.setText(R.string.voicemail_record_welcome_greeting);
					holder.play.setVisibility(View.GONE);
					holder.delete.setVisibility(View.GONE);
					holder.time.setVisibility(View.GONE);
					holder.record.setVisibility(View.GONE);				
				} break;
			case STATE_RECORDING: {
					holder.mic.setVisibility(View.VISIBLE);
					holder.mic.setSelected(true);
					holder.textCenter.setVisibility(View.VISIBLE);
					holder.textLeft.setVisibility(View.GONE);
					holder.play.setVisibility(View.GONE);
					holder.delete.setVisibility(View.GONE);
					holder.time.setVisibility(View.VISIBLE);
					holder.record.setVisibility(View.VISIBLE);				
				} break;
			case STATE_PREVIEW: {
					holder.mic.setVisibility(View.GONE);
					holder.textCenter.setVisibility(View.GONE);
					holder.textLeft.setVisibility(View.VISIBLE);
					holder.textLeft.setText(R.string.voicemail_play_greeting_message);
					holder.play.setVisibility(View.VISIBLE);
					holder.delete.setVisibility(View.VISIBLE);
					holder.time.setVisibility(View.GONE);					
					holder.record.setVisibility(View.GONE);
				} break;
		}
	}
	
	/**
	 * Releases the previous player, then builds a UrlAudioPlayer for the greeting URL that the
	 * storage helper returns. If the player is already prepared, the row goes straight to preview.
	 * Otherwise the wait and progress dialogs show while it loads, and its state callback sets
	 * preview for 2, default for 0, and leaves other values alone.
	 */
	private void playGreeting(final GreetingViewHolder holder) {
		Uri source = Uri.parse(VippieApplication.getStorage().callNumber("/voicemail/greeting"));
		if (player != null){
			if (player != null)
				player.stop();
		
			player.release();
		}
				
		player = new UrlAudioPlayer((Activity) getContext());
		
		if (player.isPrepared()) {
			setState(holder, STATE_PREVIEW);
		} else {
			showWaitDialog(holder.play.getContext());
			
			if (!progressDialog.isShowing()) {
				progressDialog.setMessage(getContext().getResources().getString(R.string.download_from_server));					
				progressDialog.show();
			}
			// The player returned by setSourceUri is the one configured and prepared; onLoaded
			// only closes the progress dialog.
			AudioPlayer loader = player.setSourceUri(source);
			loader.useSpeakerphone = true;
			loader.setListener(new PlaybackListener() {
				@Override
				public void onStateChanged(final int state) {
				
					Activity activity = (Activity) getContext();
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (2 == state){
								setState(holder, STATE_PREVIEW);
							} else if (state == 0){
								setState(holder, STATE_DEFAULT);
							}
							dismissWaitDialog();
						}				
					});
				}

				@Override
				public void onLoaded() {
					if (null != progressDialog) {
						progressDialog.dismiss();
					}
				}
			}).prepare();
		}

	}
	
	/**
	 * Acts only in the recording state and ends by leaving it, so a second call, from a release or
	 * from updateRecordTime, does nothing.
	 */
	void stopRecording(GreetingViewHolder holder) {
		if (this.recorder != null && state == STATE_RECORDING) {
			AudioRecorder recorder = this.recorder;
			if (recorder.audioRecord != null) {
				// Clearing the volatile flag ends the RecordingWriter loop, which then closes the
				// raw file.
				recorder.recording = false;
				if (recorder.audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
					recorder.audioRecord.stop();
				}
				recorder.audioRecord.release();
				recorder.audioRecord = null;
				recorder.thread = null;
			}

			// Copy the raw PCM recording into the WAV file
			String rawPath = AudioRecorder.getTempPath();
			String wavPath = recorder.file.getAbsolutePath();
			byte[] buffer = new byte[recorder.bufferSize];
			try {
				FileInputStream in = new FileInputStream(rawPath);
				FileOutputStream out = new FileOutputStream(wavPath);
				long audioLength = in.getChannel().size();
				// The RIFF size counts everything after its own 8 bytes: 36 header bytes plus the
				// audio. Example: 16000 bytes of PCM give 16036. Both lengths are written
				// little-endian, one byte per 8-bit shift.
				long dataLength = 36L + audioLength;
				Logger.debug();
				// 44-byte WAV header: PCM, mono, 8000 Hz, 16 bit
				out.write(new byte[]{82, 73, 70, 70, (byte) (dataLength & 0xff), (byte) (dataLength >> 8 & 0xff),
						(byte) (dataLength >> 16 & 0xff), (byte) (dataLength >> 24 & 0xff), 87, 65, 86, 69, 102, 109, 116,
						32, 16, 0, 0, 0, 1, 0, 1, 0, 64, 31, 0, 0, -128, 62, 0, 0, 2, 0, 16, 0, 100, 97, 116, 97,
						(byte) (audioLength & 0xff), (byte) (audioLength >> 8 & 0xff),
						(byte) (audioLength >> 16 & 0xff), (byte) (audioLength >> 24 & 0xff)}, 0, 44);
				int read;
				// Copies the raw data after the header in chunks of at most bufferSize bytes.
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				in.close();
				out.close();
			} catch (FileNotFoundException e) {
				Logger.error("AudioRecordWav: ", e);
			} catch (IOException e) {
				Logger.error("AudioRecordWav: ", e);
			}
			// Runs whether or not the copy succeeded, then the layout returns to default.
			new File(AudioRecorder.getTempPath()).delete();
			setState(holder, STATE_DEFAULT);
		}
	}


	/**
	 * The WAV written by stopRecording and read by the upload.
	 */
	static File getTempFile() {
		return new File(StorageUtils.getHiddenPath("temp/"), "greeting_voicemail_temporary.wav");
	}
	
	/**
	 * Keeps at most one wait dialog: a new one is shown only when none exists or the last one is
	 * closed.
	 */
	private void showWaitDialog(Context context) {
		if (waitDialog == null || !waitDialog.isShowing()) {
			waitDialog = ProgressDialog.show(
			context, 
			null, 
			context.getString(R.string.please_wait));
		}
	}
	
	/**
	 * Does nothing if no wait dialog was ever shown.
	 */
	void dismissWaitDialog() {
		if (waitDialog != null) {
			waitDialog.dismiss();
		}
	}

	/**
	 * Example: 7 s elapsed gives "0:07", with seconds padded to two digits. Recording stops when
	 * the seconds part reaches 30, shown as 0:30.
	 */
	void updateRecordTime(GreetingViewHolder holder) {
		int time = (int) ((System.currentTimeMillis() - recorder.startTime) / 1000);

		int seconds = (time % 60);

		String sec = seconds < 10 ? "0" + seconds : String.valueOf(seconds);
		String text = String.format("%s:%s", (time / 60), sec);

		holder.time.setText(text);
		if (seconds >= 30)
			stopRecording(holder);
	}
	
	/**
	 * Frees the player and closes the wait dialog before the preference is removed.
	 */
	@Override
	protected void onPrepareForRemoval() {
		if (player != null) {
			player.release();
		}
		player = null;
		
		dismissWaitDialog();
		super.onPrepareForRemoval();
	}


}
