package unique.packagename.calling;

import org.webrtc.RendererCommon;

/**
 * Renderer events of one of the call screen's two video renderers: its first frame lays the video
 * out again on the UI thread, with this side's video taken as on.
 */
final class VideoStartListener implements RendererCommon.RendererEvents {
	final CallActivity activity;
	final boolean isLocal;

	VideoStartListener(CallActivity activity, boolean isLocal) {
		this.activity = activity;
		this.isLocal = isLocal;
	}

	@Override
	public final void onFirstFrameRendered() {
		activity.runOnUiThread(new VideoLayoutTask(this));
	}

	@Override
	public final void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
	}
}
