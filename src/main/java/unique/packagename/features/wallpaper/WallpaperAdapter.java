/*
 * Shows wallpaper image URIs as a grid of square thumbnails. A tap either returns the URI to the
 * hosting activity or, in selection mode, toggles that item's selection. The constructor computes
 * the thumbnail size once from the screen width, onCreateViewHolder applies that size, and
 * onBindViewHolder loads the image and shows the selection state kept in selectedPositions.
 * getSelectedCount and getSelectedUris read the selections back.
 */
package unique.packagename.features.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import betlic.fortis.yungo.R;

import java.util.ArrayList;
import java.util.List;

import unique.packagename.dialog.DensityUtils;
import unique.packagename.util.imageloader.AppImageLoader;

final class WallpaperAdapter extends RecyclerView.Adapter {
	final WallpaperFragment host;
	private List<String> uriList;
	private float thumbnailSize;

	/**
	 * Holds only selected positions, because deselecting deletes the key. So size() is the number
	 * of selected items, and the keys stay in ascending order.
	 */
	SparseBooleanArray selectedPositions;
	/**
	 * A click sets this back to false once the last selection has been removed.
	 */
	boolean inSelectionMode = false;

	WallpaperAdapter(WallpaperFragment fragment, List<String> uriList) {
		this.host = fragment;
		this.uriList = uriList;
		selectedPositions = new SparseBooleanArray(this.uriList.size());
		Activity activity = host.getActivity();
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float density = activity.getResources().getDisplayMetrics().density;
		// thumbnail edge in dp: screen width minus three margins, split into four columns
		float dpHeight = outMetrics.widthPixels / density;
		// getDimension returns pixels, so dividing by density gives the margin in dp, and the
		// value in dpHeight is the screen width in dp. Example: a 360 dp screen with an 8 dp
		// margin gives 360 - 24 = 336, and 336 / 4 = 84 dp per thumbnail.
		float b = dpHeight - (activity.getResources().getDimension(R.dimen.recycler_margin) / density * 3);
		float c = b / 4;
		thumbnailSize = c;
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
		final WallpaperViewHolder viewHolder = (WallpaperViewHolder) holder;
		viewHolder.uri = getUri(i);
		// Holders are recycled, so the background and the overlay visibility below are both reset
		// on every bind.
		viewHolder.thumbnail.setBackgroundColor(viewHolder.thumbnail.getContext().getResources().getColor(R.color.transparent));
		String uri = viewHolder.uri;
		AppImageLoader.getInstance().displayImage(uri, viewHolder.thumbnail);
		if(selectedPositions.get(i)) {
			viewHolder.checkOverlay.setVisibility(View.VISIBLE);
		} else {
			viewHolder.checkOverlay.setVisibility(View.GONE);
		}
		viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				if(inSelectionMode) {
					if(selectedPositions.get(i, false)) {
						selectedPositions.delete(i);
					} else {
						selectedPositions.put(i, true);
					}
					inSelectionMode = (selectedPositions.size() > 0);
					// Rebinding this position makes the check overlay follow the new selection
					// state.
					notifyItemChanged(i);
				} else {
					// Outside selection mode a tap ends the picker: the URI goes back under
					// key_result_uri with RESULT_OK.
					Intent result = new Intent();
					result.putExtra("key_result_uri", Uri.parse(viewHolder.uri));
					host.getActivity().setResult(Activity.RESULT_OK, result);
					host.getActivity().finish();
				}
			}
		});
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View viewGroup = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_search_web_thumbnail, parent, false);
		WallpaperViewHolder vh = new WallpaperViewHolder(viewGroup);
		// thumbnailSize is truncated to whole dp before the conversion to pixels. The image and
		// the overlay then share one square LayoutParams object, and the overlay is skipped when
		// the layout lacks it.
		int densityPixels = DensityUtils.dpToPx(parent.getContext(), (int) thumbnailSize);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(densityPixels, densityPixels);
		vh.thumbnail.setLayoutParams(lp);
		if(vh.checkOverlay != null) {
			vh.checkOverlay.setLayoutParams(lp);
		}
		return vh;
	}

	@Override
	public final int getItemCount() {
		return uriList.size();
	}


	final String getUri(int i) {
		return uriList.get(i);
	}

	int getSelectedCount() {
		return selectedPositions.size();
	}

	List<String> getSelectedUris() {
		List<String> selected = new ArrayList<>(selectedPositions.size());
		// keyAt walks the selected positions in ascending order, so the URIs come out in list
		// order.
		for (int i = 0; i < selectedPositions.size(); i++) {
			selected.add(getUri(selectedPositions.keyAt(i)));
		}
		return selected;
	}
}
