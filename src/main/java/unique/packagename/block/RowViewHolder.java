/*
 * Holds a block-list row's views, found once when the row is inflated and kept as the row's tag
 * for reuse by BlockListAdapter.
 */
package unique.packagename.block;

import android.widget.ImageView;
import android.widget.TextView;

public final class RowViewHolder {
	
	final BlockListAdapter adapter;
    public TextView numberView;

    public ImageView avatarImage;
	public TextView nameView;

	protected RowViewHolder(BlockListAdapter adapter) {
		super();
		
		this.adapter = adapter;
	}
}
