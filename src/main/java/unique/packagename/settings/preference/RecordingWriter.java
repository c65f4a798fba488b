/*
 * Runs on the thread made at each mic press, copying audio from the shared AudioRecorder into the
 * raw temp file until the recording flag drops. stopRecording clears the flag and then reads that
 * file, so the data of one press flows from the recorder through this writer into the WAV copy.
 */
package unique.packagename.settings.preference;

import com.jalvatra.log.Logger;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

final class RecordingWriter implements Runnable {
    final AudioRecorder recorder;

    RecordingWriter(AudioRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public final void run() {
        AudioRecorder recorder = this.recorder;
        // Sized to the recorder's minimum buffer size, and each read asks for at most that many
        // bytes.
        byte[] buffer = new byte[recorder.bufferSize];
        String path = AudioRecorder.getTempPath();

        FileOutputStream out;
        try {
            // If the file cannot be opened, the error is logged and the thread ends without
            // reading.
            out = new FileOutputStream(path);
        } catch (FileNotFoundException e) {
            Logger.error("AudioRecordWav: ", e);
            out = null;
        }

        if(out != null) {
            while(true) {
                // The volatile flag is checked before each read, so the loop ends within one read
                // after stopRecording clears it, and the file is closed here.
                if(!recorder.recording) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        Logger.error("AudioRecordWav: ", e);
                    }
                    break;
                }

                // An error or empty result skips the write. Otherwise only the bytes read are written.
                int read = recorder.audioRecord.read(buffer, 0, recorder.bufferSize);
                if(read > 0) {
                    try {
                        out.write(buffer, 0, read);
                    } catch (IOException e) {
                        Logger.error("AudioRecordWav: ", e);
                    }
                }
            }
        }

    }
}
