package unique.packagename.features.views;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import betlic.fortis.yungo.R;

import com.jalvatra.log.Logger;

import unique.packagename.features.player.playback.AudioPlayer;
import unique.packagename.features.player.playback.VideoPlayer;

/**
 * Plays the video at the "uri" argument on a SurfaceView. The player and every control listener
 * are set up only once the surface exists.
 */
public final class VideoFragment extends Fragment {

	Uri uri;
	boolean looping;
	SurfaceView surfaceView;
	ImageView playButton;
	AppCompatSeekBar seekBar;
	VideoPlayer player;

	@Nullable
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		uri = bundle.getParcelable("uri");
		// newInstance puts only "uri" into the arguments, so this reads false unless the arguments
		// are built some other way.
		looping = bundle.getBoolean("looping");
		View view = inflater.inflate(R.layout.surface_fragment, container, false);
		surfaceView = (SurfaceView) view.findViewById(R.id.surface);
		playButton = (ImageView) view.findViewById(R.id.play);
		seekBar = (AppCompatSeekBar) view.findViewById(R.id.seek_bar);
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public final void surfaceCreated(SurfaceHolder holder) {
				Logger.logCall();
				// The player is built here rather than in onCreateView because it needs a live
				// surface. Each surfaceCreated builds a new player and rewires the controls to it;
				// surfaceDestroyed releases it.
				player = new VideoPlayer(getActivity());
				playButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						if (player.isPlaying()) {
							player.pause();
							playButton.setImageResource(R.drawable.play_arrow);
						} else {
							player.togglePlay();
							playButton.setImageResource(R.drawable.ic_calling_toggle_hold);
						}
					}
				});
				//@formatter:off
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					// Records that playback was running when the drag began, so playback resumes
					// on release only in that case.
					public boolean seeking = false;
					@Override
					public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Only user drags seek. Progress updates pushed by the player through
						// setProgressBar arrive with fromUser false and so don't feed back into
						// seekTo.
						if (fromUser) {
							player.seekTo(progress);
						}
					}
					@Override
					public final void onStartTrackingTouch(SeekBar seekBar) {
						if (player.isPlaying()) {
							player.pause();
							seeking = true;
						}
					}
					@Override
					public final void onStopTrackingTouch(SeekBar seekBar) {
						if (seeking) {
							seeking = false;
							player.togglePlay();
						}
					}
				});
				//@formatter:on
				surfaceView.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						// Tapping the video itself closes the host activity.
						getActivity().finish();
					}
				});
				player.completionListener = new MediaPlayer.OnCompletionListener() {
					@Override
					public final void onCompletion(MediaPlayer mp) {
						playButton.setImageResource(R.drawable.play_arrow);
					}
				};
				AudioPlayer source = player.setSurfaceView(surfaceView).setSourceUri(uri);
				source.looping = Boolean.valueOf(looping);
				// Surface, source and looping must be set before prepare. Playback then starts
				// straight away through togglePlay.
				source.setProgressBar(seekBar).prepare();
				player.togglePlay();
			}

			@Override
			public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

			@Override
			public final void surfaceDestroyed(SurfaceHolder holder) {
				Logger.logCall();
				// The next surfaceCreated builds a new player, so this one is released with its
				// surface, unless onDestroy came first.
				releasePlayer();
			}
		});
		return view;
	}

	@Override
	public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public final void onDestroy() {
		releasePlayer();
		super.onDestroy();
	}

	/**
	 * Releases the player of a surface that is still live; there is none when the surface was
	 * never created or is already destroyed.
	 */
	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	public static VideoFragment newInstance(Uri uri) {
		VideoFragment fragment = new VideoFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("uri", uri);
		fragment.setArguments(bundle);
		return fragment;
	}
}
