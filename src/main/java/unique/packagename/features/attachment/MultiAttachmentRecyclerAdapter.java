/*
 * Shows attachment thumbnails followed by an add tile, with at most 10 cells in total. Positions
 * below the list size show a thumbnail that reports its adapter position when tapped; the position
 * after them shows the add tile. Each cell's image is a square of itemSize dp.
 */
package unique.packagename.features.attachment;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import betlic.fortis.yungo.R;

import java.util.ArrayList;

import unique.packagename.dialog.DensityUtils;
import unique.packagename.util.imageloader.AppImageLoader;
import unique.packagename.widget.RoundedImageView;

public final class MultiAttachmentRecyclerAdapter extends RecyclerView.Adapter {
	private ArrayList<MultiAttachmentModel> attachments;
	MultiAttachmentListener listener;
	private final float itemSize;

	public MultiAttachmentRecyclerAdapter(ArrayList<MultiAttachmentModel> attachments, float itemSize, MultiAttachmentListener listener) {
		this.attachments = attachments;
		this.listener = listener;
		this.itemSize = itemSize;
	}

	@Override
	public final int getItemCount() {
		// The extra cell is the add tile: 3 attachments give 4 cells. 9 attachments give 10 cells,
		// with the add tile at position 9. From 10 attachments on, all ten cells are thumbnails,
		// so the add tile is gone and any further attachments are not shown.
		int size = this.attachments.size() + 1;
		return size < 10 ? size : 10;
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final AttachmentViewHolder viewHolder = (AttachmentViewHolder) holder;

		if (position < this.attachments.size()) {
			AppImageLoader.getInstance().displayImage(attachments.get(position).fileUri.getPath(), viewHolder.imageView);
			viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// The position is read at click time rather than captured at bind time, so it
					// stays correct after items shift.
					listener.onItemClick(viewHolder.getAdapterPosition());
				}
			});
		} else {
			// Both branches set a click listener, so a recycled holder never keeps the listener
			// from the other branch.
			viewHolder.imageView.setImageResource(R.drawable.add_image);
			viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					listener.onAddClick();
				}
			});
		}
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.multi_attachment_item, parent, false);
		AttachmentViewHolder attachmentViewHolder = new AttachmentViewHolder(itemView);
		// itemSize is truncated to whole dp before conversion, and the same pixel size is used for
		// width and height.
		int minPaddingInPx = DensityUtils.dpToPx(parent.getContext(), (int) itemSize);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(minPaddingInPx, minPaddingInPx);
		attachmentViewHolder.imageView.setLayoutParams(layoutParams);
		((RoundedImageView) attachmentViewHolder.imageView).setBorder(R.color.white, 15);

		return attachmentViewHolder;
	}

	public final void setAttachments(ArrayList<MultiAttachmentModel> attachments) {
		this.attachments = attachments;
		notifyDataSetChanged();
	}
}
