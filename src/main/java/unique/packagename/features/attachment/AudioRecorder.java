/*
 * Takes one audio file through recording, playback and deletion, with state 1 while recording, 2
 * while playing and 0 otherwise. Each start call first runs stopAll, so recording and playback
 * never overlap. stopAll stores the recording's duration when it ends a recording. Listener
 * callbacks go only through setState, which ignores repeated states, and notifyError.
 */
package unique.packagename.features.attachment;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

// Wrapper around MediaRecorder and MediaPlayer.
// Records AMR-NB audio in an MPEG-4 container.
// Error codes passed to the listener: 1 for I/O failures, 2 for setup failures, 3 when a call is active.
public final class AudioRecorder implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	public int state = 0;
	public AudioRecorderListener listener = null;
	long startTime = 0;
	public int duration = 0;
	public File outputFile = null;
	MediaRecorder recorder = null;
	MediaPlayer player = null;
	String dataPath = null;

	public AudioRecorder(String dataPath) {
		this.dataPath = dataPath;
	}

	/**
	 * Whole seconds since the last successful start, and only while recording or playing; a start
	 * 2500 ms ago gives 2.
	 */
	public final int getElapsedSeconds() {
		switch (state) {
		case 1:
		case 2:
			return (int) ((System.currentTimeMillis() - this.startTime) / 1000);
		}
		return 0;
	}

	public final void deleteRecording() {
		stopAll();
		if (outputFile != null) {
			outputFile.delete();
		}
		outputFile = null;
		duration = 0;
		setState(0);
	}

	public final void startRecording(String fileExtension, Context context) {
		stopAll();
		// An existing outputFile is reused, so recording again overwrites it. A temp file is
		// created only when there is no file yet and no dataPath was given.
		if (outputFile == null) {
			if (dataPath == null) {
				File outputDir = Environment.getExternalStorageDirectory();
				if (!outputDir.canWrite()) {
					// Fallback directory, used when the external storage directory isn't writable.
					outputDir = new File("/sdcard/sdcard");
				}
				try {
					outputFile = File.createTempFile("recording", fileExtension, outputDir);
				} catch (IOException e) {
					notifyError(1);
					return;
				}
			} else {
				outputFile = new File(dataPath);
			}
		}
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(outputFile.getAbsolutePath());
		try {
			recorder.prepare();
		} catch (IOException e) {
			notifyError(2);
			recorder.reset();
			recorder.release();
			recorder = null;
			return;
		}
		try {
			recorder.start();
		} catch (RuntimeException e) {
			// A start failure while AudioManager reports MODE_IN_CALL is reported as 3; any other
			// start failure is reported as 2.
			if (((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getMode() == AudioManager.MODE_IN_CALL) {
				notifyError(3);
			} else {
				notifyError(2);
			}
			recorder.reset();
			recorder.release();
			recorder = null;
			return;
		}
		// Set only after start succeeds, so elapsed time and duration count from the real start.
		startTime = System.currentTimeMillis();
		setState(1);
	}

	public final void startPlayback() {
		stopAll();
		player = new MediaPlayer();
		try {
			player.setDataSource(outputFile.getAbsolutePath());
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
			player.prepare();
			player.start();
		} catch (IllegalArgumentException e) {
			notifyError(2);
			player.release();
			player = null;
			return;
		} catch (IOException e) {
			notifyError(1);
			player.release();
			player = null;
			return;
		}
		startTime = System.currentTimeMillis();
		setState(2);
	}

	public final void stopPlayback() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
			// State returns to 0 only when a player actually existed, so stopAll on an idle
			// recorder sends no callback.
			setState(0);
		}
	}

	public final void stopAll() {
		if (recorder != null) {
			recorder.reset();
			recorder.release();
			recorder = null;
			// Duration is measured from startTime at the moment the recorder is torn down.
			duration = (int) ((System.currentTimeMillis() - this.startTime) / 1000);
			setState(0);
		}
		stopPlayback();
	}

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		stopAll();
		notifyError(1);
		return true;
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		stopAll();
	}

	/**
	 * Listeners hear only real transitions; setting the current state again is silent.
	 */
	private void setState(int s) {
		if (s != this.state) {
			this.state = s;
			notifyState(this.state);
		}
	}

	final void notifyState(int s) {
		if (listener != null) {
			listener.onStateChanged(s);
		}
	}

	private void notifyError(int code) {
		if (listener != null) {
			listener.onError(code);
		}
	}
}
