package org.webrtc;

import android.hardware.Camera;

/**
 * Stand-in for WebRTC's CameraEnumerationAndroid (native media engine, not served): names the
 * device's cameras from android.hardware.Camera as "Camera N, Facing front|back, Orientation D".
 */
public final class CameraEnumerationAndroid {

	private CameraEnumerationAndroid() {
	}

	public static int getDeviceCount() {
		return Camera.getNumberOfCameras();
	}

	public static String getDeviceName(int index) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		try {
			Camera.getCameraInfo(index, info);
		} catch (RuntimeException e) {
			return null;
		}
		String facing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back";
		return "Camera " + index + ", Facing " + facing + ", Orientation " + info.orientation;
	}

	public static String getNameOfFrontFacingDevice() {
		for (int i = 0; i < getDeviceCount(); i++) {
			String name = getDeviceName(i);
			if (name != null && name.contains("Facing front")) {
				return name;
			}
		}
		return null;
	}
}
