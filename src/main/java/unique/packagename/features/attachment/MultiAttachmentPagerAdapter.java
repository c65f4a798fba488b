/*
 * Pages a list of MultiAttachmentModel items, showing type 2 in a non-cropping CropImageView and
 * any other type in a VideoView that starts playing right away. setPrimaryItem pauses every video
 * page except the current one. It restarts the current video only when the selection has changed.
 * Because getItemPosition returns POSITION_NONE, setAttachments rebuilds every page.
 */
package unique.packagename.features.attachment;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import betlic.fortis.yungo.R;

import com.isseiaoki.simplecropview.CropImageView;

import java.util.ArrayList;

import unique.packagename.util.imageloader.AppImageLoader;

public class MultiAttachmentPagerAdapter extends PagerAdapter {
	public static final String TAG = MultiAttachmentPagerAdapter.class.getSimpleName();

	ArrayList<MultiAttachmentModel> attachments;

	private final LayoutInflater inflater;

	final Context context;

	MultiAttachmentPagerAdapter(Context context, ArrayList<MultiAttachmentModel> attachments) {
		this.attachments = attachments;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	@Override
	public int getCount() {
		return attachments.size();

	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		final View imageLayout;
		if (attachments.get(position).attachmentType == 2) {
			imageLayout = inflater.inflate(R.layout.multi_attachment_pager_image_item, container, false);
			CropImageView imageView = (CropImageView) imageLayout.findViewById(R.id.image);
			// Cropping is turned off; the view is used only to display the image.
			imageView.setCropEnabled(false);
			imageView.setCropMode(CropImageView.CropMode.RATIO_FREE);
			AppImageLoader.getInstance().displayImage(attachments.get(position).fileUri.getPath(), imageView);
		} else {
			imageLayout = inflater.inflate(R.layout.multi_attachment_pager_video_item, container, false);
			final VideoView videoView = (VideoView) imageLayout.findViewById(R.id.video);
			videoView.setVideoPath(attachments.get(position).fileUri.getPath());
			videoView.seekTo(100);
			// The video surface stays on top only until the player is prepared; onPrepared sets it
			// back to false.
			videoView.setZOrderOnTop(true);
			videoView.start();
			videoView.requestFocus();
			videoView.performClick();
			// The MediaController and the page's click listener are created only once the video is
			// prepared, so taps before that do nothing; afterwards a tap rewinds to 0 and shows
			// the controls.
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					videoView.setZOrderOnTop(false);
					final MediaController controller = new MediaController(context);
					controller.setMediaPlayer(videoView);
					controller.hide();
					videoView.setMediaController(controller);

					imageLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							videoView.seekTo(0);
							controller.show();
						}
					});
				}
			});
		}
		container.addView(imageLayout);
		// Tags the page with TAG plus its position, e.g. "MultiAttachmentPagerAdapter3".
		imageLayout.setTag(TAG + position);
		return imageLayout;
	}

	public final void setAttachments(ArrayList<MultiAttachmentModel> attachments) {
		this.attachments = attachments;
		notifyDataSetChanged();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	private Object primaryItem;

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// ViewPager calls setPrimaryItem repeatedly for the same page; comparing with the previous
		// object keeps the current video from being restarted on every call.
		boolean changed = object != primaryItem;
		primaryItem = object;
		for (int i = 0; i < container.getChildCount(); i++) {
			View page = container.getChildAt(i);
			View video = page.findViewById(R.id.video);
			// Image pages have no R.id.video view; findViewById returns null there, and the
			// instanceof check skips it.
			if (video instanceof VideoView) {
				if (page != object) {
					((VideoView) video).pause();
				} else if (changed) {
					((VideoView) video).start();
				}
			}
		}
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
