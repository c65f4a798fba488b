/*
 * Dialog fragment that lets the user take a photo, pick one from the gallery or delete the current
 * avatar. The camera writes to a fixed temp file (request 11), and the gallery returns a URI that
 * is turned into a file path where possible (request 13). Both lead to CropImageActivity, which
 * writes a 400x400 square crop to another temp file and returns with request 12. That result path
 * goes to the callback, which is the host activity if it implements PhotoChooserCallback and
 * ActivityPhotoCallback otherwise. The request codes used when starting activities must stay in
 * step with the cases in onActivityResult.
 */
package unique.packagename.avatarpicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import betlic.fortis.yungo.R;

import com.android.camera.CropImageActivity;

import java.io.File;

import unique.packagename.util.DateFormats;
import unique.packagename.util.StorageUtils;

// Dialog to take or pick an avatar photo, or to delete the current one
public class PhotoChooserDialog extends DialogFragment {

  static final String TAG = PhotoChooserDialog.class.getSimpleName();

  // Callback for calling Activity or Fragment when selected photo or delete pressed
  PhotoChooserCallback callback;

  /**
   * Image to crop; set by the camera button, the gallery result or the "photoUri" argument, and
   * read when the crop intent is built.
   */
  Uri photoUri;

  /**
   * Creates new instance of PhotoChooserDialog.
   *
   * @param showDelOption show delete option element in dialog or not
   * @return new dialog instance
   */
  public static PhotoChooserDialog newInstance(boolean showDelOption) {
    PhotoChooserDialog photoChooser = new PhotoChooserDialog();
    Bundle args = new Bundle();
    // The same key is read back in onCreateView to show or hide the delete row.
    args.putBoolean("showDelOption", showDelOption);
    photoChooser.setArguments(args);
    return photoChooser;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Callbacks are delivered to the activity itself when it implements the interface, otherwise
    // to the default avatar upload handler.
    if (activity instanceof PhotoChooserCallback) {
      this.callback = (PhotoChooserCallback) activity;
    } else {
      this.callback = new ActivityPhotoCallback(getActivity());
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
    // A picture handed in with the arguments goes to cropping at once, as a photo just taken.
    if (savedInstanceState == null && getArguments().getString("photoUri") != null) {
      photoUri = Uri.parse(getArguments().getString("photoUri"));
      // The null intent is accepted because the case for request code 11 never reads it.
      onActivityResult(11, Activity.RESULT_OK, null);
    }
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View dialogView = inflater.inflate(R.layout.photo_chooser_dialog_bottom, container, false);
    boolean showDelOption = getArguments().getBoolean("showDelOption");

    // Tapping the empty area outside the choices closes the dialog.
    dialogView.findViewById(R.id.free_space).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getDialog().dismiss();
      }
    });

    dialogView.findViewById(R.id.take_from_camera).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera stores the full image in this fixed file; its result intent is not used, so
        // the URI is kept in the field for the crop step.
        photoUri = Uri.fromFile(
            new File(StorageUtils.getHiddenPath("avatars/") + "VippieAvatarTemp.jpg"));
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        try {
          startActivityForResult(cameraIntent, 11);
        } catch (ActivityNotFoundException e) {
          // With no camera app, the failure is only logged and the dialog stays open.
          Log.e(TAG, "startImageCaptureIntent ActivityNotFoundException", e);
        }
      }
    });

    dialogView.findViewById(R.id.avatar_select_from_gallery).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // Asks for local images only when DateFormats.getSdkVersion() reports 11 or more.
        if (DateFormats.getSdkVersion() >= 11) {
          intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        }

        try {
          // The result arrives under request code 13.
          startActivityForResult(Intent.createChooser(intent, "Complete action using"), 13);
        } catch (ActivityNotFoundException e) {
          Log.e(TAG, "startImageCaptureIntent ActivityNotFoundException", e);
        }
      }
    });

    if (showDelOption) {
      dialogView.findViewById(R.id.delete_avatar).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          callback.onPhotoDeleted();

          PhotoChooserDialog.this.dismiss();
        }
      });
    } else {
      // Hides the whole delete row, not just the button.
      dialogView.findViewById(R.id.avatar_delete_layout).setVisibility(View.GONE);
    }

    // A transparent window background lets only the inflated layout show.
    Window win = this.getDialog().getWindow();
    if(win != null) {
      win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    this.getDialog().setTitle(R.string.profile_select_image);

    return dialogView;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent imageIntent) {
    // Cancelled or failed results, including a cancelled crop, are ignored and the dialog stays
    // open.
    if (resultCode != Activity.RESULT_OK) {
      return;
    }

    switch (requestCode) {
      // Camera result: photoUri already points at the captured file, so control falls through to
      // cropping.
      case 11: {

      } break;
      case 13: {

        photoUri = imageIntent.getData();
        String photoUriString = photoUri.toString();
        if (!photoUriString.startsWith("content://com.android.providers.media.documents")
            && !photoUriString.startsWith("content://com.google.android.apps.photos.content")) {
          String path = StorageUtils
              .getPathFromUri(getActivity(), photoUri);
          if (TextUtils.isEmpty(path)) {

            Toast.makeText(getActivity(), getString(R.string.wrong_image_provider), Toast.LENGTH_SHORT).show();
            return;
          } else if (!path.startsWith("file://")) {
            path = "file://" + path;
          }
          photoUri = Uri.parse(path);
        }

        // Falls back to the URI the picker returned if the rebuilt one turned out empty.
        if(TextUtils.isEmpty(photoUri.toString())) {
          photoUri = imageIntent.getData();
        }

      } break;
      case 12: {
        // Crop result: the path of the returned URI goes to the callback and the dialog closes
        // without starting another crop.
        final String pickedImagePath = imageIntent.getData().getPath();

        callback.onPhotoChosen(pickedImagePath);
        this.dismiss();
        return;
      }

      // Unknown request codes are ignored.
      default: return;
    }

    // Requests a 1:1, 400x400 scaled crop written to the crop temp file that ActivityPhotoCallback
    // later deletes, with the result arriving as request code 12.
    Intent cropImageIntent = new Intent(getActivity(), CropImageActivity.class);
    cropImageIntent.setDataAndType(photoUri, "image/*");
    cropImageIntent.putExtra("outputX", 400);
    cropImageIntent.putExtra("outputY", 400);
    cropImageIntent.putExtra("aspectX", 1);
    cropImageIntent.putExtra("aspectY", 1);
    cropImageIntent.putExtra("scale", true);
    cropImageIntent.putExtra("output", Uri.fromFile(
        new File(StorageUtils.getHiddenPath("avatars/") + "VippieCropTemp.jpg")));

    startActivityForResult(cropImageIntent, 12);
  }
}
