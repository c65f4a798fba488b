/*
 * Takes a snapshot of call media parameters at construction: VP8 hardware encoder support, plus
 * frame rate and video size from the app settings, and the audio and video bitrates; later
 * settings changes do not reach an existing instance.
 */
package unique.packagename.calling;

import com.jalvatra.video.VideoSize;

import org.webrtc.MediaCodecVideoEncoder;

import unique.packagename.VippieApplication;
import unique.packagename.settings.AppSettings;

final class CallConfig {
	final PeerConnectionClient session;
	public boolean vp8HwSupported;
	public boolean useDefaultBitrate;
	public int frameRate;
	public VideoSize videoSize;
	public int videoBitrate;
	public int audioBitrate;

	public CallConfig(PeerConnectionClient session) {
		this.session = session;
		AppSettings settings = VippieApplication.getSettings();
		this.vp8HwSupported = MediaCodecVideoEncoder.isVp8HwSupported();
		this.useDefaultBitrate = settings.isDefaultBitrateEnabled();
		this.frameRate = settings.getVideoFps();
		this.videoSize = settings.getVideoSize();
		// With the default-bitrate setting on, the stored bitrate settings are ignored and fixed
		// values apply (video 48, audio 32); otherwise both bitrates come from settings.
		if (this.useDefaultBitrate) {
			this.videoBitrate = 48;
			this.audioBitrate = 32;
		} else {
			this.videoBitrate = settings.getVideoBitrate();
			this.audioBitrate = settings.getAudioBitrate();
		}
		StringBuilder sb = new StringBuilder("PC parameters: audioB:");
		sb.append(this.audioBitrate).append(" videoB:").append(this.videoBitrate).append(" videoSize:");
		sb.append(this.videoSize.width).append("x").append(this.videoSize.height).append(" fps:").append(this.frameRate);
	}
}
