/*
 * Bottom sheet that sets a wallpaper from the bundled gallery, the camera or the device picker, or
 * resets it, and reports to its target fragment. Camera and picker images first pass through a
 * crop sized to the screen. The crop output or the gallery's URI goes into the host activity's
 * intent as "extra_uri", and the target then gets result code 0. Reset sends result code 1
 * instead. outputUri survives recreation through the saved state; imageUri does not, which is why
 * the camera result rebuilds it.
 */
package unique.packagename.features.wallpaper;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import betlic.fortis.yungo.R;

import com.android.camera.CropImageActivity;
import com.jalvatra.log.Logger;

import java.io.File;

import unique.packagename.events.data.EventData;
import unique.packagename.features.policies.Policy.FetchValues;
import unique.packagename.util.DateFormats;
import unique.packagename.util.StorageUtils;

public final class WallpaperChooserDialog extends BottomSheetDialogFragment {

	/**
	 * Controls the sheet that wraps the content view; used only to expand it once it is laid out.
	 */
	BottomSheetBehavior behavior;
	/**
	 * File the result is read from: the per-account default, then the crop output or the gallery
	 * result.
	 */
	private Uri outputUri;
	/**
	 * Image handed to the crop activity.
	 */
	Uri imageUri;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restored so that a result arriving after recreation still knows its output file.
			outputUri = savedInstanceState.getParcelable("output_uri");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("output_uri", outputUri);
	}

	@Override
	public final void setupDialog(Dialog dialog, int style) {
		super.setupDialog(dialog, style);
		FetchValues values = FetchValues.fromArguments(getArguments());
		String base;
		// Type 1 gives the prefix "login_gc" and any other type gives "login"; with type 1 and
		// identify 7 the default file is wallpaper/login_gc7.jpg under the hidden path.
		switch (values.type) {
			case 1:
				base = "login_gc";
				break;
			default:
				base = "login";
				break;
		}
		// The default is built only when no saved value was restored.
		if (outputUri == null) {
			outputUri = Uri.fromFile(new File(StorageUtils.getHiddenPath("wallpaper/") + base + values.identify +".jpg"));
		}
		View contentView = View.inflate(getContext(), R.layout.wallpaper_chooser_dialog, null);
		dialog.setContentView(contentView);
		contentView.findViewById(R.id.wallpaper_galery).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				Intent intent = new Intent(getActivity(), WallpaperGalleryActivity.class);
				startActivityForResult(intent, 100);
			}
		});
		contentView.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera always writes to the same fixed temp file.
				imageUri = createTempUri();
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				try {
					startActivityForResult(intent, 11);
				} catch (ActivityNotFoundException e) {
					// With no camera app the click is only logged.
					Logger.logError("cannot found", e);
				}
			}
		});
		contentView.findViewById(R.id.choose_galery).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				try {
					intent.setType("image/*");
					// EXTRA_LOCAL_ONLY exists from API 11; it asks for images that are already on
					// the device.
					if (DateFormats.getApiLevel() >= 11) {
						intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
					}
					startActivityForResult(Intent.createChooser(intent, "Complete action using"), 13);
				} catch (ActivityNotFoundException e) {
					Logger.logError("cannot found", e);
				}
			}
		});
		contentView.findViewById(R.id.reset).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// Reset reports code 1 straight to the target and skips the crop and the output
				// file.
				getTargetFragment().onActivityResult(getTargetRequestCode(), 1, getActivity().getIntent());
				dismiss();
			}
		});
		behavior = BottomSheetBehavior.from((View) contentView.getParent());
		// Expansion is posted so it runs after layout; isAdded skips it if the fragment is already
		// gone by then.
		contentView.post(new Runnable() {
			@Override
			public final void run() {
				if (isAdded()) {
					behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
				}
			}
		});
	}

	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// A cancelled or failed result reports nothing and only reaches the superclass.
		if (resultCode == Activity.RESULT_OK) {
			Uri uri;
			switch (requestCode) {
				case 11:
					// imageUri is lost on recreation, but the temp path is fixed, so rebuilding it
					// points to the file the camera wrote.
					if (imageUri == null) {
						imageUri = createTempUri();
					}
					startCrop();
					super.onActivityResult(requestCode, resultCode, data);
					return;
				// The crop result uses the outputUri that startCrop set, in the reporting below.
				case 12:
					break;
				case 13:
					String uriString;
					uri = data.getData();
					uriString = uri.toString();
					if (!uriString.startsWith("content://com.android.providers.media.documents") && !uriString.startsWith("content://com" +
							".google.android.apps.photos.content")) {
						uriString = StorageUtils.getPathFromUri(getContext(), uri);
						// A path that cannot be resolved ends the flow with a toast.
						if (TextUtils.isEmpty(uriString)) {
							Toast.makeText(getContext(), getString(R.string.wrong_image_provider), Toast.LENGTH_SHORT).show();
							super.onActivityResult(requestCode, resultCode, data);
							return;
						}
						if (!uriString.startsWith("file://")) {
							uriString = "file://" + uriString;
						}
					}
					imageUri = Uri.parse(uriString);
					// If parsing gave an empty string, the raw picker URI is used instead.
					if (TextUtils.isEmpty(imageUri.toString())) {
						imageUri = data.getData();
					}
					new StringBuilder("Messages attachment path: ").append(imageUri.getPath());
					Logger.logCall();
					startCrop();
					super.onActivityResult(requestCode, resultCode, data);
					return;
				case 100:
					// The bundled gallery returns its choice under "key_result_uri", which is used
					// as is, without a crop.
					outputUri = data.getParcelableExtra("key_result_uri");
					break;
				default:
					super.onActivityResult(requestCode, resultCode, data);
					return;
			}
			// Reached only for the crop result and the gallery result.
			uri = outputUri;
			Intent intent = getActivity().getIntent();
			// The result travels in the host activity's intent, and the target receives that same
			// intent object.
			intent.putExtra("extra_uri", uri);
			getTargetFragment().onActivityResult(getTargetRequestCode(), 0, getActivity().getIntent());
			dismiss();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * One fixed temp path shared by the camera capture and its rebuild after recreation.
	 */
	static Uri createTempUri() {
		return Uri.fromFile(new File(StorageUtils.getHiddenPath("wallpaper/") + "temp.jpg"));
	}

	private void startCrop() {
		System.gc();
		Intent intent = new Intent(getContext(), CropImageActivity.class);
		intent.setDataAndType(imageUri, "image/jpeg");
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int outputX = size.x;
		int outputY = size.y;
		int tempX;
		// Swaps the sides so that outputX is the shorter one; a 1920x1080 landscape display gives
		// outputX 1080 and outputY 1920.
		if (size.y < size.x) {
			tempX = size.x;
			outputX = size.y;
			outputY = tempX;
		}
		Resources resources = getContext().getResources();
		float abToolHeight = resources.getDimensionPixelSize(R.dimen.toolbar_height);
		float abHeight = resources.getDimensionPixelSize(R.dimen.bars_height);
		new StringBuilder("WallpaperChooserBottomDialog getheightToSubtracting: \ntoolbarHeight: ").append(abToolHeight)
				.append("\nbottomBarHeight: ").append(abHeight);
		Logger.logCall();
		tempX = outputX;
		// The toolbar and bottom bar heights are taken off the long side; if they add up to 312
		// px, 1920 becomes 1608.
		outputY = outputY - (int) (abHeight + abToolHeight);
		new StringBuilder("WallpaperChooserBottomDialog setCropIntentProperties: \noutputX: ").append(tempX)
				.append("\noutputY: ").append(outputY);
		Logger.logCall();
		// "outputX" and "aspectX" get the short side and "outputY" and "aspectY" the reduced long
		// side, which is 1080 and 1608 in the example above.
		intent.putExtra("outputX", tempX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("aspectX", tempX);
		intent.putExtra("aspectY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra("scale", true);
		// Each crop writes to a new timestamped file under attachments/, and the saved state then
		// preserves that file's URI.
		outputUri = Uri.fromFile(new File(StorageUtils.getHiddenPath("attachments/"), EventData.generateTimestampId() + ".jpg"));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		// The crop result comes back with request code 12.
		startActivityForResult(intent, 12);
	}

}
