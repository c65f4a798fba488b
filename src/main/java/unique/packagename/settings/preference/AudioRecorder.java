package unique.packagename.settings.preference;

import android.media.AudioRecord;
import android.os.Environment;

import java.io.File;

/**
 * Mutable state shared between PreferenceGreetingVoicemail and the writer thread in
 * RecordingWriter.
 */
public final class AudioRecorder {
    long startTime;
    AudioRecord audioRecord = null;
    int bufferSize = 0;
    Thread thread = null;
    volatile boolean recording = false;
    File file;

    public AudioRecorder(File outFile) {
        file = outFile;
        // The recording buffer, the writer's read buffer and the WAV copy buffer all use this
        // size.
        bufferSize = AudioRecord.getMinBufferSize(8000, 16, 2);
    }

    // Path of the raw PCM file written while recording
    static String getTempPath() {
        String path = Environment.getExternalStorageDirectory().getPath();
        File folder = new File(path, "AudioRecorder");
        // The folder must exist before the writer opens the file inside it.
        if (!folder.exists())
            folder.mkdirs();
        File tempFile = new File(path, "record_temp.raw");
        if (tempFile.exists())
            tempFile.delete();
        return (folder.getAbsolutePath() + "/" + "record_temp.raw");
    }
}
