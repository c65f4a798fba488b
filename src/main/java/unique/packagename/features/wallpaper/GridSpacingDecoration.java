package unique.packagename.features.wallpaper;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import betlic.fortis.yungo.R;

/**
 * Item spacing for the four-column wallpaper grid.
 */
final class GridSpacingDecoration extends RecyclerView.ItemDecoration {

	private final int margin;

	GridSpacingDecoration(Context context) {
		margin = context.getResources().getDimensionPixelSize(R.dimen.recycler_margin);
	}

	@Override
	public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int itemPosition = parent.getChildLayoutPosition(view);
		// Position % 4 == 3 is the last column, which gets no right gap. The other three columns
		// get the full margin on the right. Every item gets half the margin above and below, so a
		// margin of 16 gives 8 and 8.
		if (itemPosition % 4 == 3) {
			outRect.set(0, margin / 2, 0, margin / 2);
		} else {
			outRect.set(0, margin / 2, margin, margin / 2);
		}
	}
}
