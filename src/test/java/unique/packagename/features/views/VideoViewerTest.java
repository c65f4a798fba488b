package unique.packagename.features.views;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import betlic.fortis.yungo.R;

@RunWith(RobolectricTestRunner.class)
public class VideoViewerTest {

	/** A video paused after a drag in play stays paused through a later drag. */
	@Test
	public void dragOnPausedVideoKeepsItPaused() {
		Uri clip = Uri.parse("file:///sdcard/clip.mp4");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.toString()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		VideoViewer viewer = Robolectric.buildActivity(VideoViewer.class,
				VideoViewer.createVideoIntent(RuntimeEnvironment.getApplication(), clip)).setup().get();
		SurfaceView surface = (SurfaceView) viewer.findViewById(R.id.surface);
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		shadowOf(Looper.getMainLooper()).idle();
		VideoFragment video = (VideoFragment) viewer.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(video.player.isPlaying());

		SeekBar bar = (SeekBar) viewer.findViewById(R.id.seek_bar);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar);
		drag.onStopTrackingTouch(bar);
		viewer.findViewById(R.id.play).performClick();
		drag.onStartTrackingTouch(bar);
		drag.onStopTrackingTouch(bar);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(video.player.isPlaying());
	}
}
