/*
 * Holds the item's image view, looked up once from R.id.image so binding doesn't repeat
 * findViewById.
 */
package unique.packagename.features.attachment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import betlic.fortis.yungo.R;

public final class AttachmentViewHolder extends RecyclerView.ViewHolder {

	public ImageView imageView;

	public AttachmentViewHolder(View itemView) {
		super(itemView);
		this.imageView = (ImageView) itemView.findViewById(R.id.image);
	}
}
