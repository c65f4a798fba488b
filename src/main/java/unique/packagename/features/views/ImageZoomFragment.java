/*
 * Shows one image, read from the "uri" argument, in a pinch-zoom view. newInstance stores the URI
 * and onCreateView reads it back, sets the view up and passes the URI's string form to the shared
 * image loader.
 */
package unique.packagename.features.views;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import betlic.fortis.yungo.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase.DisplayType;

import unique.packagename.util.imageloader.AppImageLoader;

public final class ImageZoomFragment extends Fragment {

	protected ImageViewTouch imageView;
	private Uri imageUri;

	public static ImageZoomFragment newInstance(Uri uri) {
		ImageZoomFragment fragment = new ImageZoomFragment();
		Bundle args = new Bundle();
		args.putParcelable("uri", uri);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle arguments = getArguments();
		// Arguments exist only when the fragment was built through newInstance.
		imageUri = arguments.getParcelable("uri");
		View view = inflater.inflate(R.layout.image_zoom_fragment, container, false);
		imageView = (ImageViewTouch) view.findViewById(R.id.image);
		// The image starts fitted to the screen, and quick scale allows zooming with one finger.
		imageView.setDisplayType(DisplayType.FIT_TO_SCREEN);
		imageView.setQuickScaleEnabled(true);
		// The loader receives the URI as a string, with its no-fade options.
		AppImageLoader.getInstance().displayImage(imageUri.toString(), imageView, AppImageLoader.noFadeCircleOptions);
		return view;
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
}
