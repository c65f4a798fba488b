/*
 * Receives AudioRecorder's state changes (0, 1, 2) and error codes (1 to 3).
 */
package unique.packagename.features.attachment;

public interface AudioRecorderListener {
	void onStateChanged(int state);


	void onError(int code);

}
