package unique.packagename.features.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import unique.packagename.events.data.AudioAttachmentEventData;

@RunWith(RobolectricTestRunner.class)
public class GalleryAudioPlayerActivityTest {

	/** A chat's voice message plays, and closing the player frees it. */
	@Test
	public void closingThePlayerReleasesIt() {
		AudioAttachmentEventData data = new AudioAttachmentEventData();
		data.type = 3;
		data.number = "123";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(data.resolvePath("")), new ShadowMediaPlayer.MediaInfo(120000, 0));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryAudioPlayerActivity.class)
				.putExtra("number", "123").putExtra("data", data);
		ActivityController<GalleryAudioPlayerActivity> screen = Robolectric.buildActivity(GalleryAudioPlayerActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(screen.get().audioPlayer.mediaPlayer).getState());

		screen.get().finish();
		screen.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(screen.get().audioPlayer.mediaPlayer).getState());
	}
}
