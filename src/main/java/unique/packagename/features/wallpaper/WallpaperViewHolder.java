/*
 * Holds one thumbnail cell's views, looked up once by id, plus the URI currently bound to it;
 * checkOverlay is null when the inflated layout has no view with that id.
 */
package unique.packagename.features.wallpaper;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import betlic.fortis.yungo.R;

final class WallpaperViewHolder extends RecyclerView.ViewHolder {
	View rootView;
	ImageView thumbnail;
	String uri;
	LinearLayout checkOverlay;

	WallpaperViewHolder(View v) {
		super(v);
		this.rootView = v;
		this.thumbnail = (ImageView) v.findViewById(R.id.image);
		this.checkOverlay = (LinearLayout) v.findViewById(R.id.gallery_check_selection);
	}
}
