/*
 * Shows one media URI, passed as an intent extra, full screen inside a fragment, with a toolbar,
 * fade transitions and a save action. createIntent packs the URI and onCreate reads it back, keeps
 * it in imageUri and hands it to createFragment, whose result fills the content frame. Subclasses
 * choose a different fragment by overriding createFragment. The save menu item copies a
 * file-scheme URI's file into the public directory.
 */
package unique.packagename.features.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.Toast;

import betlic.fortis.yungo.R;

import java.io.File;
import java.io.IOException;

import unique.packagename.util.StorageUtils;

public class ImageViewer extends AppCompatActivity {

	protected static final String EXTRA_URI = "extra_uri";
	public static final String logTag = ImageViewer.class.getSimpleName();
	protected Uri imageUri;
	protected Handler handler = new Handler();

	public static Intent createIntent(Context context, Uri imageUri) {
		Intent intent = new Intent(context, ImageViewer.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable(EXTRA_URI, imageUri);
		intent.putExtras(bundle);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this runs ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_viewer);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		//noinspection ConstantConditions
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		Intent intent = getIntent();
		// Null when the activity is started without the extra; the save action checks for that,
		// and the same value goes to the fragment.
		imageUri = intent.getParcelableExtra(EXTRA_URI);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// Replace runs on every onCreate, recreation included, so a fresh fragment built from the
		// current URI always fills the frame.
		fragmentTransaction.replace(R.id.content_frame, createFragment(imageUri));
		fragmentTransaction.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Overriding the transition after finish makes closing fade just as opening does in
		// onCreate.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	public boolean onTouchEvent(@NonNull MotionEvent e) {
		// Any touch that reaches the activity closes it; the guard avoids calling finish again
		// while it is already finishing.
		if (!isFinishing()) {
			finish();
		}
		return super.onTouchEvent(e);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.viewer_menu_save:
				// Only file: URLs are copied, because they map to a filesystem path; any other
				// scheme leaves the item with no effect.
				if (imageUri != null && URLUtil.isFileUrl(imageUri.toString())) {
					new StringBuilder("ImageViewer saveMember image uri: ").append(imageUri);
					File file = new File(imageUri.getPath());
					// The public directory string is joined directly to the source name, so a
					// source of /x/photo.jpg gives getPublicDir() + "photo.jpg".
					File file2 = new File(StorageUtils.getPublicDir() + file.getName());
					try {
						StorageUtils.copyFileContent(file, file2);
						Toast.makeText(this, getString(R.string.viewer_save_confirmation), Toast.LENGTH_LONG).show();
					} catch (IOException e) {
						// A failed copy is only logged; the user sees no confirmation toast.
						Log.e(logTag, "", e);
					}
				}
				break;
		}
		// Every item, handled or not, still reaches the superclass, whose value is returned.
		return super.onOptionsItemSelected(item);
	}

	protected Fragment createFragment(Uri uri) {
		return ImageZoomFragment.newInstance(uri);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.image_viewer, menu);
		return super.onCreateOptionsMenu(menu);
	}
}
