/*
 * Pages image and video attachments from a cursor in a ViewPager, building a zoomable image page
 * or a video-thumbnail page for each row. Every pager position is folded back onto a cursor row
 * with a modulo, and both instantiateItem and getEventData move the shared cursor before reading
 * it. When a full file is missing, updateProgress starts or shows a download, keeping one Progress
 * per event id in progressMap so that rebuilt pages reuse it. swapCursor closes the old cursor, so
 * nothing may keep reading from it afterwards.
 */
package unique.packagename.features.attachment;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.content.Intent;
import android.net.Uri;

import betlic.fortis.yungo.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.util.HashMap;

import unique.packagename.attachement.Progress;
import unique.packagename.attachement.TerminalProgress;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.ImageAttachmentEventData;
import unique.packagename.events.data.VideoAttachmentEventData;
import unique.packagename.util.imageloader.AppImageLoader;

public final class AttachmentPagerAdapter extends PagerAdapter {

	private final int limit = 100;
	private Cursor cursor;
	private LayoutInflater inflater;
	private AppImageLoader imageLoader = AppImageLoader.getInstance();
	/**
	 * Keyed by event id and kept for the adapter's lifetime, so a page rebuilt after POSITION_NONE
	 * finds its existing Progress instead of marking the event dirty a second time.
	 */
	HashMap<Long, Progress> progressMap = new HashMap<Long, Progress>();
	Context context;

	public AttachmentPagerAdapter(Context context, Cursor cursor) {
		this.cursor = cursor;
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Closes the previous cursor before replacing it, but does not call notifyDataSetChanged; the
	 * caller has to do that for the pages to refresh.
	 */
	public final void swapCursor(Cursor newCursor) {
		if (this.cursor != null) {
			this.cursor.close();
		}
		this.cursor = newCursor;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public final int getCount() {
		// the cursor's items are repeated five times so the pager can wrap around
		return cursor.getCount() * 5;
	}

	@Override
	public final int getItemPosition(Object object) {
		// Makes the pager destroy and rebuild every page on notifyDataSetChanged, so pages reflect
		// a swapped cursor rather than stale views.
		return POSITION_NONE;
	}

	final int getCursorCount() {
		return cursor.getCount();
	}

	/**
	 * Folds a wrapped position onto a row: with 3 rows, position 7 reads row 7 % 3 = 1. Returns
	 * null if the move fails; the cursor must be non-empty, since a modulo by zero throws
	 * ArithmeticException.
	 */
	final EventData getEventData(int position) {
		return cursor.moveToPosition(position % cursor.getCount()) ? new EventData(cursor) : null;
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		int partPosition = position % cursor.getCount();
		View view;
		cursor.moveToPosition(partPosition);

		// A value of 2 in column 7 selects the image page; any other value gets the video page.
		if (cursor.getInt(7) == 2) {
			view = inflater.inflate(R.layout.image_viewer_item, container, false);
			ImageViewTouch imageView = (ImageViewTouch) view.findViewById(R.id.image);
			imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

			ProgressBar loadingProgress = (ProgressBar) view.findViewById(R.id.empty_image_progress);
			ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
			TextView progressTextView = (TextView) view.findViewById(R.id.progress_text);

			ImageAttachmentEventData attachmentEventData = new ImageAttachmentEventData(cursor);
			// An empty "data1" extra selects the data-two paths, otherwise the data-one paths. In
			// both cases the full file is preferred over its thumbnail, and only the full file is
			// shown with plainOptions.
			if (TextUtils.isEmpty(attachmentEventData.getExtra("data1"))) {
				if (new File(attachmentEventData.getDataTwoPath()).exists()) {
					loadingProgress.setVisibility(View.INVISIBLE);
					imageLoader.displayImage(attachmentEventData.getDataTwoPath(), imageView, AppImageLoader.plainOptions);
				} else if (new File(attachmentEventData.getDataTwoThumbPath()).exists()) {
					loadingProgress.setVisibility(View.INVISIBLE);
					imageLoader.displayImage(attachmentEventData.getDataTwoThumbPath(), imageView);
				} else {
					// Neither file exists, so the loading spinner stays up; this branch does not
					// start a download progress.
					loadingProgress.setVisibility(View.VISIBLE);
				}
			} else {
				if (new File(attachmentEventData.getDataOnePath()).exists()) {
					loadingProgress.setVisibility(View.INVISIBLE);
					imageLoader.displayImage(attachmentEventData.getDataOnePath(), imageView, AppImageLoader.plainOptions);
				} else {
					if (new File(attachmentEventData.getDataOneThumbPath()).exists()) {
						loadingProgress.setVisibility(View.INVISIBLE);
						imageLoader.displayImage(attachmentEventData.getDataOneThumbPath(), imageView);
					} else {
						loadingProgress.setVisibility(View.VISIBLE);
					}
					// Runs whenever the full data-one file is missing, even when the thumbnail is
					// already shown.
					updateProgress(progressBar, progressTextView, attachmentEventData);
				}
			}
		} else {
			view = inflater.inflate(R.layout.video_viewer_item, container, false);
			ImageView thumbImageView = (ImageView) view.findViewById(R.id.image);

			ProgressBar loadingProgress = (ProgressBar) view.findViewById(R.id.empty_image_progress);
			ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
			TextView progressTextView = (TextView) view.findViewById(R.id.progress_text);

			ImageAttachmentEventData attachmentEventData = new VideoAttachmentEventData(cursor);

			// resolvePath("thumb_") gives the thumbnail file, and resolvePath("") below gives the
			// video itself.
			String videoThumbPath = attachmentEventData.resolvePath("thumb_");

			if (new File(videoThumbPath).exists()) {
				loadingProgress.setVisibility(View.INVISIBLE);
				imageLoader.displayImage(videoThumbPath, thumbImageView);
			} else {
				loadingProgress.setVisibility(View.VISIBLE);
			}

			// Final so the click listener can capture it. The listener checks existence again at
			// click time because the file may arrive after the page was built.
			final File videoFile = new File(attachmentEventData.resolvePath(""));

			if (!videoFile.exists()) {
				updateProgress(progressBar, progressTextView, attachmentEventData);
			}

			thumbImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (videoFile.exists() && videoFile.canRead()) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse("file://" + videoFile.getPath()), "video/mp4");
						context.startActivity(intent);
					}
				}
			});
		}
		// The page view itself is returned as the key, which is what isViewFromObject and
		// destroyItem rely on.
		container.addView(view);
		return view;
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * The first call for an event creates an UNKNOWN terminal progress and stores it. If the event
	 * isn't already dirty, it also turns on auto-download and persists the flag through markDirty.
	 * Later calls only render the stored progress state.
	 */
	private void updateProgress(ProgressBar progressBar, TextView progressTextView, ImageAttachmentEventData attachmentEventData) {
		Progress progress = progressMap.get(attachmentEventData.eventId);
		if (progress == null) {
			progress = TerminalProgress.createUnknown(Progress.AttachmentSizeType.FULL, attachmentEventData);
			progressMap.put(attachmentEventData.eventId, progress);
			progressTextView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			if (!attachmentEventData.isDirty()) {
				attachmentEventData.setAutoDownload(true);
				attachmentEventData.dirty = 1;
				attachmentEventData.markDirty(context);
			}
		} else {
			switch (progress.getState()) {
			case UNKNOWN:
				progressTextView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);

				break;
			case UPDATE:
				progressTextView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				// The maximum is set only once, while it is still 0, from the total byte count;
				// the secondary bar is filled to the total.
				if (progressBar.getMax() == 0) {
					progressBar.setMax((int) progress.getTotalBytes());
					progressBar.setSecondaryProgress((int) progress.getTotalBytes());
				}
				progressBar.setProgress((int) progress.getBytesTransferred());
				// Shows transferred and total sizes in KB through the progress_in_kb string.
				progressTextView.setText(context.getString(R.string.progress_in_kb, progress.getBytesTransferredKb(), progress.getTotalBytesKb()));
				break;
			case SUCCESSFUL:
				progressTextView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				break;
			// Any other state hides the bar and text, the same as SUCCESSFUL.
			default:
				progressTextView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
			}
		}
	}
}
