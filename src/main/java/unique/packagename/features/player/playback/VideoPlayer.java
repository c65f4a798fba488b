/*
 * Authenticated player that draws into a SurfaceView and, once prepared, resizes that view to keep
 * the video's aspect ratio. setSurfaceView must be called before preparation ends, because
 * onPrepared reads the stored view.
 */
package unique.packagename.features.player.playback;

import android.app.Activity;
import android.view.SurfaceView;
import android.view.ViewGroup;

@Deprecated
public final class VideoPlayer extends AuthenticatedAudioPlayer
{
	public VideoPlayer(Activity activity)
	{
		super(activity);
	}

	private SurfaceView surfaceView;

	public VideoPlayer setSurfaceView(SurfaceView _surfaceView)
	{
		mediaPlayer.setSurface(_surfaceView.getHolder().getSurface());
		surfaceView = _surfaceView;
		return this;
	}

	@Override
	protected final void onPrepared()
	{
		super.onPrepared();

		int actualWidth = surfaceView.getWidth();
		int actualHeight = surfaceView.getHeight();

		float videoProportion = (float) mediaPlayer.getVideoWidth() / (float) (mediaPlayer.getVideoHeight());

		float widthRatio = actualWidth / (float) mediaPlayer.getVideoWidth();
		float heightRatio = actualHeight / (float) mediaPlayer.getVideoHeight();

		ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();

		// Surface 1080x1920 with video 1280x720: widthRatio 0.84375 and heightRatio about 2.67, so
		// the else branch keeps width 1080 and sets height to 1080 / 1.778, which is 607.
		if (widthRatio > heightRatio)
		{
			lp.width = (int) (actualHeight * videoProportion);
			lp.height = actualHeight;
		}
		else
		{
			lp.width = actualWidth;
			lp.height = (int) (actualWidth / videoProportion);
		}

		surfaceView.setLayoutParams(lp);
	}
}
