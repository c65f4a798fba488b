package org.webrtc;

/**
 * Stand-in for WebRTC's VideoCapturerAndroid (native media engine, not served): a capturer bound
 * to one of the cameras CameraEnumerationAndroid names; it captures nothing. switchCamera moves to
 * the next camera.
 */
public class VideoCapturerAndroid {

	/** Camera events (none are sent by the stand-in). */
	public interface CameraEventsHandler {
	}

	/** Result of a camera switch (none are sent by the stand-in). */
	public interface CameraSwitchHandler {
	}

	private int cameraIndex;

	private VideoCapturerAndroid(int cameraIndex) {
		this.cameraIndex = cameraIndex;
	}

	/** The capturer for the named camera, or null when no camera has that name. */
	public static VideoCapturerAndroid create(String deviceName, CameraEventsHandler events) {
		for (int i = 0; i < CameraEnumerationAndroid.getDeviceCount(); i++) {
			if (deviceName != null && deviceName.equals(CameraEnumerationAndroid.getDeviceName(i))) {
				return new VideoCapturerAndroid(i);
			}
		}
		return null;
	}

	public void switchCamera(CameraSwitchHandler handler) {
		int count = CameraEnumerationAndroid.getDeviceCount();
		if (count > 1) {
			cameraIndex = (cameraIndex + 1) % count;
		}
	}
}
