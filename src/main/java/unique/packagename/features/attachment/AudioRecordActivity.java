/*
 * Records a short audio clip into a file path given by the caller, lets the user play it back,
 * record again or discard it, and returns the path to the caller. Button clicks drive an
 * AudioRecorder, which reports state changes back through onStateChanged. That method manages the
 * wake lock and calls refreshViews, which sets button visibility and messages for state 0 (idle),
 * 1 (recording) or 2 (playing). refreshViews ends in updateTimer, which re-posts itself every
 * second through the handler while recording or playing, and stops the recorder once the limit is
 * reached. The result stays RESULT_CANCELED unless Send is pressed with a non-zero duration.
 */
package unique.packagename.features.attachment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import java.io.File;

import com.jalvatra.util.Logger;
import unique.packagename.PlainActivity;

public class AudioRecordActivity extends PlainActivity implements View.OnClickListener, AudioRecorderListener {

	/**
	 * Set in onCreate and cleared in onDestroy; being static, it is shared by every instance of
	 * the activity.
	 */
	private static boolean activityActive = false;

	PowerManager.WakeLock wakeLock;
	TextView primaryMessage;
	TextView secondaryMessage;
	TextView timerText;
	TextView statusText;
	TextView exitText;
	ImageButton sendButton;
	ImageButton recordButton;
	ImageButton recordAgainButton;
	ImageButton playButton;
	ImageButton stopButton;

	String timeFormat;

	/**
	 * Cutoff compared with the timer value in updateTimer; read from the "durationLimit" extra,
	 * and 30 when the extra is absent.
	 */
	private int durationLimit;
	private String filePath = "";

	AudioRecorder recorder = null;
	String mimeType = "audio/*";
	/**
	 * True when recording stopped because the activity paused or storage was not mounted; makes
	 * the idle view show the "recording stopped" line.
	 */
	boolean wasInterrupted = false;

	/**
	 * Extra message for the idle view, such as the insert-card prompt; cleared when recording or
	 * playback starts.
	 */
	String statusMessage = null;
	final Handler handler = new Handler();
	/**
	 * Each run calls updateTimer, which posts this same runnable again while the recorder is
	 * active, forming a one-second loop.
	 */
	Runnable timerRunnable = new TimerRunnable(this);

	private BroadcastReceiver mediaReceiver = null;

	@Override
	public void onCreate(Bundle bundle) {

		super.onCreate(bundle);

		activityActive = true;

		// Get parameters/values from the intent
		Intent intent = getIntent();
		
		if (intent != null) {
			String type = intent.getType();
			if ("audio/amr".equals(type) || "audio/3gpp".equals(type) || "audio/*".equals(type)) {
				mimeType = type;
			}
			else if (type != null) {
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
			durationLimit = intent.getIntExtra("durationLimit", 30);
              
			filePath =intent.getStringExtra("fileSavePath");
			// The save path is required; without it the activity cancels before any recorder is
			// built.
			if(null==filePath){
				Logger.error();
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
		}
		
		// Fall back to 3GPP when any audio type is accepted.
		if ("audio/*".equals(mimeType)) {
			mimeType = "audio/3gpp";
		}
		
		// Initialize the recorder
		recorder = new AudioRecorder(filePath);
		// The activity receives the recorder's state changes and errors through this listener.
		recorder.listener = this;
		
		// Initialize wake lock.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Screen-dim lock, acquired in onStateChanged only while recording.
		wakeLock = pm.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK,
				"SoundRecorder");
		
		setContentView(R.layout.audio_recorder);
        
		primaryMessage 		= (TextView) findViewById(R.id.message1);
		secondaryMessage 	= (TextView) findViewById(R.id.message2);
		timerText 			= (TextView) findViewById(R.id.timer);
		statusText 			= (TextView) findViewById(R.id.status);
		exitText	 		= (TextView) findViewById(R.id.exit);
		
		
		sendButton 			= (ImageButton) findViewById(R.id.btn_send);
		stopButton 			= (ImageButton) findViewById(R.id.btn_stop);
		playButton 			= (ImageButton) findViewById(R.id.btn_play);
		recordButton 		= (ImageButton) findViewById(R.id.btn_record);
		recordAgainButton 	= (ImageButton) findViewById(R.id.btn_record_again);

		playButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		recordButton.setOnClickListener(this);
		recordAgainButton.setOnClickListener(this);
		exitText.setOnClickListener(this);

		timeFormat = "%s:%s";
		// Default result, so leaving by Back, Exit, or Send without a recording reports
		// cancellation.
		setResult(RESULT_CANCELED);

	    if (mediaReceiver == null) {
	    	mediaReceiver = new MediaReceiver(this);
	    	
	         // Media eject and mount broadcasts for file URIs go to MediaReceiver; onDestroy
	         // unregisters it.
	         IntentFilter intentFilter = new IntentFilter();
	         intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
	         intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
	         intentFilter.addDataScheme("file");
	         
	         registerReceiver(mediaReceiver, intentFilter);
	     }
	    
		// See if there was a previously saved instance state we need to restore.
		if (bundle != null) {
			// Restore recorder state.
			Bundle recorderState = bundle.getBundle("recorder_state");
			if (recorderState != null) {
				AudioRecorder recorder = this.recorder;
				
				String samplePath = recorderState.getString("sample_path");
				if (samplePath != null) {
					int sampleLength = recorderState.getInt("sample_length", -1);
					if (sampleLength != -1) {
						File file = new File(samplePath);
						if (file.exists()) {
							// A saved clip is adopted only when its length was stored, the file
							// still exists and it differs from the recorder's current output. The
							// current recording is deleted first, so the recorder then points at
							// the restored file with its saved duration.
							if (recorder.outputFile == null || recorder.outputFile.getAbsolutePath().compareTo(file.getAbsolutePath()) != 0) {
								recorder.deleteRecording();
								
								recorder.outputFile = file;
								recorder.duration = sampleLength;
								// back to the idle state
								recorder.notifyState(0);
							}
						}
					}
				}
				
				// Restore whether recording was ever interrupted for the status message.
				wasInterrupted = recorderState.getBoolean("sample_interrupted", false);
	        }
		}

		// Draws the initial state and starts the timer display.
		refreshViews();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The recorder is null only when onCreate returned early, so there is nothing to save.
		if (recorder == null) {
			return;
		}
		Bundle recorderState = new Bundle();
		// Path and length are saved only when an output file exists, because onCreate needs both
		// to restore the clip.
		if (recorder.outputFile != null) {
			recorderState.putString("sample_path", recorder.outputFile.getAbsolutePath());
			recorderState.putInt("sample_length", recorder.duration);
		}
		recorderState.putBoolean("sample_interrupted", wasInterrupted);
		outState.putBundle("recorder_state", recorderState);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// state 1 means recording
		wasInterrupted = recorder.state == 1;
		recorder.stopAll();
	}
	
	@Override
	public void onDestroy() {
		
		activityActive = false;
		
		if (mediaReceiver != null) {
			unregisterReceiver(mediaReceiver);
			mediaReceiver = null;
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onClick(View button) {
		if (!button.isEnabled()) {
			return;
		}
		
		switch (button.getId()) {
		case R.id.btn_record:
			startRecording();
			break;
		case R.id.btn_stop:
			// 1: recording, 2: playing
			if (recorder.state == 1) {
				recorder.stopAll();
				sendButton.setVisibility(View.VISIBLE);
			} else if (recorder.state == 2) {
				recorder.stopPlayback();
			} else {
				recorder.startPlayback();
			}
			break;
		case R.id.btn_record_again:
			// Discards the current clip before recording again.
			recorder.deleteRecording();
			startRecording();
			break;
		case R.id.btn_play:
			recorder.startPlayback();
			break;
		case R.id.btn_send:
			recorder.stopAll();
			
			// Set the result
			if (recorder.duration != 0) {
				String file = recorder.outputFile.getAbsolutePath();
				if (file != null) {
					setResult(RESULT_OK, new Intent().putExtra("path", file));
				}
			}
			finish();
			break;
		case R.id.exit:
			// Exit discards the clip and leaves with the cancelled result.
			recorder.deleteRecording();
			finish();
			break;
		}
	}

	private void startRecording() {
		// Without mounted external storage, recording is refused and the idle view shows the
		// insert-card message together with the interrupted note.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			wasInterrupted = true;
			statusMessage = getResources().getString(R.string.insert_sd_card);
			refreshViews();
		} else {
			// Ask the music player to pause
		    Intent service = new Intent("com.android.music.musicservicecommand");
		    service.putExtra("command", "pause");
		    sendBroadcast(service);
			
			recorder.startRecording(".3gp", this);
		}
	}
	
    final void updateTimer() {
		getResources();
		// 1: recording, 2: playing
		boolean active = (recorder.state == 1 || recorder.state == 2);
		
		// While active, the live elapsed seconds are shown; when idle, the stored clip duration is
		// shown.
		long time = active ? recorder.getElapsedSeconds() : recorder.duration;
		int  sec  = (int) time % 60;
		
		String secondsText;
		if (sec < 10) {
			secondsText = "0" + sec;
		} else {
			secondsText = String.valueOf(sec);
		}
		
         // Minutes and zero-padded seconds, e.g. 75 gives "1:15" and 65 gives "1:05".
         String timeText = String.format(timeFormat, (time/60), (secondsText));
         timerText.setText(timeText);

         // Re-posting only while active ends the loop by itself once the recorder goes idle.
         if (active) {
             handler.postDelayed(timerRunnable, 1000);
         }
         
         // Reaching the limit stops recording or playback and shows Send; with the default of 30,
         // a recording is cut at 30.
         if(time >= durationLimit) {
 			recorder.stopAll();
 			sendButton.setVisibility(View.VISIBLE);
         }
         
    }
    
    final void refreshViews() {
    	
		Resources res = getResources();
		
		// Idle with no clip offers only Record. Idle with a clip offers Send, Play and Record
		// again. Recording offers only Stop. Playing offers Send, Stop and Record again.
		switch (recorder.state) {
		case 0: // idle
			if (recorder.duration == 0) {
				sendButton.setVisibility(View.GONE);
				stopButton.setVisibility(View.GONE);
				playButton.setVisibility(View.GONE);
				recordButton.setVisibility(View.VISIBLE);
				recordAgainButton.setVisibility(View.GONE);
			
				primaryMessage.setVisibility(View.GONE);
				secondaryMessage.setVisibility(View.INVISIBLE);
			
				setStatusText(res.getString(R.string.record_your_message));
			} else {
				sendButton.setVisibility(View.VISIBLE);
				stopButton.setVisibility(View.GONE);
				playButton.setVisibility(View.VISIBLE);
				recordButton.setVisibility(View.GONE);
				recordAgainButton.setVisibility(View.VISIBLE);
			
				primaryMessage.setVisibility(View.GONE);
				secondaryMessage.setVisibility(View.GONE);
			
				setStatusText(res.getString(R.string.message_recorded));
			}

			// The interrupted note and status message are applied last, so they override the
			// visibility set above.
			if (wasInterrupted) {
				secondaryMessage.setText(res.getString(R.string.recording_stopped));
				secondaryMessage.setVisibility(View.VISIBLE);
			}
			
			if (statusMessage != null) {
				primaryMessage.setText(statusMessage);
				primaryMessage.setVisibility(View.VISIBLE);
			}
			break;
		case 1: // recording
			sendButton.setVisibility(View.GONE);
			stopButton.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.GONE);
			recordButton.setVisibility(View.GONE);
			recordAgainButton.setVisibility(View.GONE);
			
			primaryMessage.setVisibility(View.GONE);
			secondaryMessage.setVisibility(View.VISIBLE);
			secondaryMessage.setText(res.getString(R.string.recording));
			
			setStatusText(res.getString(R.string.record_your_message));
			break;
		case 2: // playing
			sendButton.setVisibility(View.VISIBLE);
			stopButton.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.GONE);
			recordButton.setVisibility(View.GONE);
			recordAgainButton.setVisibility(View.VISIBLE);
			
			primaryMessage.setVisibility(View.GONE);
			secondaryMessage.setVisibility(View.GONE);

			setStatusText(res.getString(R.string.review_message));
			break;
		}

		// Calling update timer
		updateTimer();
	}
    
    private void setStatusText(String message) {
    	statusText.setText(message);
    }
    
	@Override
	public final void onStateChanged(int state) {
		// 1: recording, 2: playing
		if (state == 2 || state == 1) {
			// Starting to record or play clears the interrupted note and status message left by
			// earlier attempts.
			wasInterrupted = false;
			statusMessage = null;
		}
		
		if (state == 1) {
			wakeLock.acquire(); // we don't want to go to sleep while recording
		} else {
			// Released only if held, because the lock is acquired only in the recording state.
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
		
		refreshViews();
	}
	
	@Override
	public final void onError(int error) {
		Resources res = getResources();
		
		String message = null;
		// Codes other than 1 and 2 show no dialog.
		switch (error) {
		case 1: // storage access failed
			message = res.getString(R.string.error_sdcard_access);
			break;
		case 2: // internal error
			message = res.getString(R.string.error_app_internal);
			break;
		}
		if (message != null) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.app_name)
					.setMessage(message)
					.setPositiveButton(R.string.button_ok, null)
					.setCancelable(false)
					.show();
		}
	}
	
}
