/*
 * List adapter for place search results. Each location_list_row shows the place's name and
 * vicinity, and the shared image loader fills in its icon. Rows are recycled through a ViewHolder
 * kept as the row's tag.
 */
package unique.packagename.features.geolocation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import unique.packagename.util.imageloader.AppImageLoader;

import com.jalvatra.logging.Logger;

final class PlacesAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * The constructor replaces this with the caller's list without copying it, so that list must
	 * be non-null for getCount.
	 */
	List<PlaceResult> places = new ArrayList<PlaceResult>();
	private ImageLoader imageLoader;

	@Override
	public final Object getItem(final int position) {
		return this.getPlace(position);
	}

	public PlacesAdapter(Context context, List<PlaceResult> places) {
		super();
		this.imageLoader = AppImageLoader.getInstance();
		this.places = places;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public final int getCount() {
		return places.size();
	}

	public final PlaceResult getPlace(int position) {
		return places.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public final View getView(int i, View view, ViewGroup viewgroup) {
		ViewHolder holder;
		// New rows inflate the layout and look up their three views once; recycled rows take the
		// holder from their tag.
		if (view == null) {
			holder = new ViewHolder(this);

			view = inflater.inflate(R.layout.location_list_row, null);
			holder.addressView = (TextView) view.findViewById(R.id.map_row_address);
			holder.nameView = (TextView) view.findViewById(R.id.map_row_name);
			holder.avatarView = (ImageView) view.findViewById(R.id.map_row_avatar);
		} else
			holder = (ViewHolder) view.getTag();

		// The tag is set on both paths; for a recycled row it is the holder it already had.
		view.setTag(holder);
		PlaceResult place = places.get(i);
		new StringBuilder("MapActivity place details url: ").append(place.url);
		Logger.debug();
		holder.nameView.setText(place.name);
		holder.addressView.setText(place.vicinity);
		imageLoader.displayImage(place.icon, holder.avatarView);

		return view;
	}

	@Override
	public final boolean isEmpty() {
		return places.isEmpty();
	}
}
