/*
 * Gives every RecyclerView item the same margins. The horizontal margin comes from a dimension
 * resource; the vertical margin is computed once in the constructor from the recycler height and
 * the status bar height.
 */
package unique.packagename.features.attachment;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

import betlic.fortis.yungo.R;

import unique.packagename.util.ScreenUtils;

final class AttachmentSpacingDecoration extends RecyclerView.ItemDecoration {
	final MultiAttachmentsActivity activity;

	private int verticalSpacing;
	private int horizontalSpacing;

	public AttachmentSpacingDecoration(final MultiAttachmentsActivity activity, Context context) {
		this.activity = activity;
		horizontalSpacing = context.getResources().getDimensionPixelSize(R.dimen.recycler_margin);

		final DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
		final float viewMainHeightInPX = context.getResources().getDimension(R.dimen.recycler_height) / displayMetrics.density;
		// Half the gap left after subtracting the status bar height: a 120 dp height and 24 for
		// the status bar give (120 - 24) / 2 = 48. With an xdpi of 320 this becomes 320 / 160 * 48
		// = 96 px.
		float spacingDensity = ((viewMainHeightInPX - ScreenUtils.getStatusBarHeight(activity)) / 2);
		verticalSpacing = (int) (float) Math.round((displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT) * spacingDensity);
	}

	@Override
	public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Left and right use the horizontal margin, top and bottom the vertical one, for every
		// item regardless of position.
		outRect.set(horizontalSpacing, verticalSpacing, horizontalSpacing, verticalSpacing);
	}
}
