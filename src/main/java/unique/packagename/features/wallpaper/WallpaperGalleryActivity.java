/*
 * Hosts a WallpaperFragment in the base frame layout and gives the screen the gallery title
 * string.
 */
package unique.packagename.features.wallpaper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import betlic.fortis.yungo.R;

import unique.packagename.BaseActivity;

public class WallpaperGalleryActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_frame);
		Fragment fragment = new WallpaperFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// Replace runs on every onCreate, recreation included, so each creation puts a fresh
		// fragment in the frame.
		fragmentTransaction.replace(R.id.content_frame, fragment);
		fragmentTransaction.commit();
	}

	@Override
	public final String getScreenTitle() {
		return getString(R.string.wallpaper_chooser_wallpaper_galery);
	}
}
