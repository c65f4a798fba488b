package unique.packagename.features.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
		tellSurface(surface, true);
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

	/**
	 * A viewer closed before its surface came up closes cleanly. Going to the background frees the
	 * player with its surface, and coming back plays the video on a new one.
	 */
	@Test
	public void playerIsFreedWithItsSurface() {
		Uri clip = Uri.parse("file:///sdcard/clip.mp4");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.toString()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		Intent intent = VideoViewer.createVideoIntent(RuntimeEnvironment.getApplication(), clip);
		Robolectric.buildActivity(VideoViewer.class, intent).setup().pause().stop().destroy();

		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		ActivityController<VideoViewer> viewer = Robolectric.buildActivity(VideoViewer.class, intent).setup();
		SurfaceView surface = (SurfaceView) viewer.get().findViewById(R.id.surface);
		tellSurface(surface, true);
		shadowOf(Looper.getMainLooper()).idle();
		viewer.pause().stop();
		tellSurface(surface, false);
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

		viewer.start().resume();
		tellSurface(surface, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, players.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
		viewer.pause().stop().destroy();
	}

	/** Tells the fragment that the video's surface came up or went away, as the window does. */
	private static void tellSurface(SurfaceView surface, boolean created) {
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			if (created) {
				callback.surfaceCreated(surface.getHolder());
			} else {
				callback.surfaceDestroyed(surface.getHolder());
			}
		}
	}
}
