/*
 * Same viewer as ImageViewer, but the inherited onCreate puts a VideoFragment in the content
 * frame; createVideoIntent targets this class with the same extra key.
 */
package unique.packagename.features.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class VideoViewer extends ImageViewer {

	public static Intent createVideoIntent(Context context, Uri imageUri) {
		Intent intent = new Intent(context, VideoViewer.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable(EXTRA_URI, imageUri);
		intent.putExtras(bundle);
		return intent;
	}

	@Override
	protected final Fragment createFragment(Uri uri) {
		return VideoFragment.newInstance(uri);
	}
}
