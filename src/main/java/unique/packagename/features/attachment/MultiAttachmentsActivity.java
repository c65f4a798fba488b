/*
 * Lets the user review, edit and send a batch of image and video attachments to one SIP address.
 * The intent supplies the starting URIs, which become models in one shared list shown by both a
 * four-column thumbnail grid and a view pager. The add tile grows that list from camera, video
 * recorder or media picker results, which come back through onActivityResult. Captions, crop,
 * rotate and delete act on whichever pager page is current. Send turns every model into an event
 * on a background thread and closes the screen, while back deletes the files instead.
 */
package unique.packagename.features.attachment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import com.isseiaoki.simplecropview.CropImageView;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipUri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import unique.packagename.BaseActivity;
import unique.packagename.contacts.ContactSourceHolder;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.ImageAttachmentEventData;
import unique.packagename.events.data.VideoAttachmentEventData;
import unique.packagename.features.gallery.MediaPickerActivity;
import unique.packagename.messages.groupchat.GroupChatRepository;
import unique.packagename.util.ScreenUtils;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.imageloader.AppImageLoader;

public class MultiAttachmentsActivity extends BaseActivity {

    static final String TAG = MultiAttachmentsActivity.class.getSimpleName();

    private static final String EXTRA_SIP_URI = "EXTRA_SIP_URI";

    private static final String EXTRA_LIST_ATTACHMENT_URIS = "EXTRA_LIST_ATTACHMENT_URIS";

    /**
     * Bundle keys for state kept across recreation: the model list and the two pending capture
     * targets, so a camera result that arrives after the activity is rebuilt still finds its
     * output file.
     */
    private static final String SAVE_INSTANCE_LIST_ATTACHMENT_URIS = "SAVE_INSTANCE_LIST_ATTACHMENT_URIS";

    private static final String SAVE_INSTANCE_ATTACHMENT_URI = "SAVE_INSTANCE_ATTACHMENT_URI";

    private static final String SAVE_INSTANCE_VIDEO_ATTACHMENT_URI = "SAVE_INSTANCE_VIDEO_ATTACHMENT_URI";

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult, where each
     * one selects how the returned media is added to the list.
     */
    private static final int REQUEST_CAPTURE_IMAGE = 2;

    private static final int REQUEST_PICK_MULTIPLE_IMAGE_FROM_GALLERY = 4;

    private static final int REQUEST_CAPTURE_VIDEO = 5;

    /**
     * Bar holding the crop save and cancel buttons; visible only while the current page's crop
     * view has cropping enabled.
     */
    RelativeLayout cropBar;

    /**
     * Message being replied to, set on every event created on send; may be null.
     */
    EventData replyMessage;

    /**
     * The one list of models: both adapters receive it, and the send thread, delete, back and
     * caption handling all read or change it by pager index, so list order must match page order.
     */
    ArrayList<MultiAttachmentModel> attachments = new ArrayList<>();

    private MultiAttachmentRecyclerAdapter thumbnailAdapter;

    MultiAttachmentPagerAdapter pagerAdapter;

    ViewPager viewPager;

    TextView captionView;

    /**
     * Output file given to the camera for the latest photo request, read back when that result
     * arrives because only the request code comes back.
     */
    Uri attachmentUri;

    /**
     * Output file for the latest video request; stays null when the hidden attachments directory
     * could not be found or created.
     */
    Uri videoUri;

    SipUri sipUri;

    Contact contact;

    /**
     * Copied into each event's type on send; the values 3 and 4 also choose how the subtitle name
     * is found.
     */
    int targetType;

    /**
     * Packs the extras that onCreate reads back; the literal keys "type", "replay_message" and
     * "contact" must stay identical on both sides, or those fields come back as 0 or null.
     */
    public static Intent newIntent(final FragmentActivity activity, ArrayList<Uri> attachmentUri, final SipUri sipUri, final int targetType, @Nullable final EventData replyMessage, final Contact contact) {
        Intent intent = new Intent(activity, MultiAttachmentsActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_LIST_ATTACHMENT_URIS, attachmentUri);
        intent.putExtra(EXTRA_SIP_URI, sipUri);
        intent.putExtra("type", targetType);
        intent.putExtra("replay_message", replyMessage);
        intent.putExtra("contact", contact);
        return intent;
    }

    @Override
    public final String getScreenTitle() {
        return getResources().getString(R.string.vippie_share);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.multi_image_capture);

        contact = getIntent().getParcelableExtra("contact");
        captionView = (TextView) findViewById(R.id.caption);
        replyMessage = getIntent().getParcelableExtra("replay_message");
        targetType = getIntent().getIntExtra("type", 0);
        sipUri = getIntent().getParcelableExtra(EXTRA_SIP_URI);

        // A fresh start builds one model per intent URI, so the intent must carry that list; after
        // recreation the saved models and pending capture URIs are used instead.
        if (savedInstanceState == null) {
            for (Uri uri : getIntent().<Uri>getParcelableArrayListExtra(EXTRA_LIST_ATTACHMENT_URIS)) {
                attachments.add(new MultiAttachmentModel(this, uri));
            }
        } else {
            attachments = savedInstanceState.getParcelableArrayList(SAVE_INSTANCE_LIST_ATTACHMENT_URIS);
            attachmentUri = savedInstanceState.getParcelable(SAVE_INSTANCE_ATTACHMENT_URI);
            videoUri = savedInstanceState.getParcelable(SAVE_INSTANCE_VIDEO_ATTACHMENT_URI);
        }

        String name = "";
        // Target type 3 uses the matching contact's name, else the URI's display name, falling
        // back to its user part when that is empty; type 4 uses the name of the group thread found
        // by user part; any other type leaves the subtitle blank.
        if (3 == targetType) {
            Contact contact = ContactSourceHolder.contactSource.findContactByUri(sipUri.getAddress());
            if (contact != null) {
                name = contact.name;
            } else {
                name = TextUtils.isEmpty(sipUri.displayName) ? sipUri.user : sipUri.displayName;
            }
        } else if (4 == targetType) {
            name = GroupChatRepository.getInstance().findThreadByNumber(this, sipUri.user).name;
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(name);
        }

        RecyclerView imagesThumbnails = (RecyclerView) findViewById(R.id.recycler_view);
        if (imagesThumbnails != null) {
            final float width = ScreenUtils.getScreenWidth(this);
            // Thumbnail taps jump the pager to the same index; the add tile opens a chooser whose
            // three rows map to photo, video and gallery in that order.
            thumbnailAdapter = new MultiAttachmentRecyclerAdapter(attachments, width, new MultiAttachmentListener() {
                @Override
                public void onItemClick(int position) {
                    viewPager.setCurrentItem(position);
                }

                @Override
                public void onAddClick() {
                    AlertDialog.Builder imageSource = new AlertDialog.Builder(MultiAttachmentsActivity.this);

                    imageSource.setTitle(getString(R.string.image_source_dialog));
                    imageSource.setItems(new CharSequence[]{
                                    getString(R.string.image_attachment),
                                    getString(R.string.video_attachment),
                                    getString(R.string.gallery_attachment)},
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            final Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            // The camera writes the full photo to this fixed file
                                            // in external storage, and onActivityResult then adds
                                            // a model for it.
                                            attachmentUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tmp_sms_img.jpg"));
                                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, attachmentUri);

                                            try {
                                                startActivityForResult(takePictureIntent, REQUEST_CAPTURE_IMAGE);
                                            } catch (ActivityNotFoundException e) {
                                                Log.e(TAG, " error with start camera intent", e);
                                            }
                                            break;
                                        case 1:
                                            Uri newVideoUri = null;
                                            // The file is named VID_ followed by the current date
                                            // and time to the second, so captures in different
                                            // seconds get different files.
                                            if (Environment.getExternalStorageState() != null) {
                                                File staticDir = new File(StorageUtils.getHiddenPath("attachments/"));

                                                if (staticDir.exists() || staticDir.mkdirs()) {
                                                    String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                                                    newVideoUri = Uri.fromFile(new File(staticDir.getPath() + File.separator + "VID_" + stamp + ".mp4"));
                                                }
                                            }
                                            videoUri = newVideoUri;

                                            final Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                            // Asks the recorder to stop after 10 seconds and write
                                            // to videoUri, which is null when the directory step
                                            // above failed.
                                            takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
                                            takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
                                            startActivityForResult(takeVideoIntent, REQUEST_CAPTURE_VIDEO);
                                            break;
                                        case 2:
                                            try {
                                                Intent intentMediaPicker = new Intent(MultiAttachmentsActivity.this, MediaPickerActivity.class);
                                                if (pagerAdapter != null) {
                                                    Bundle data = new Bundle();
                                                    // Tells the picker how many more items fit under a
                                                    // total of 9; with 3 pages already present it passes
                                                    // 6. Without a pager adapter the limit is left out.
                                                    data.putInt("max_items", 9 - pagerAdapter.getCount());
                                                    intentMediaPicker.putExtras(data);
                                                }
                                                startActivityForResult(intentMediaPicker, REQUEST_PICK_MULTIPLE_IMAGE_FROM_GALLERY);
                                            } catch (ActivityNotFoundException e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }).show();
                }
            });
            // Four thumbnails per row; fixed size lets the RecyclerView skip remeasuring itself
            // when its items change.
            final GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
            imagesThumbnails.setHasFixedSize(true);
            imagesThumbnails.setLayoutManager(layoutManager);
            imagesThumbnails.setAdapter(thumbnailAdapter);
            imagesThumbnails.addItemDecoration(new AttachmentSpacingDecoration(this, this));
        }

        ImageView sendButton = (ImageView) findViewById(R.id.send);
        if (sendButton != null) {
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The thumbnail encoding and event writes run on a new thread so the click
                    // returns at once; the activity sets RESULT_OK and finishes without waiting,
                    // and the thread keeps using the list, sipUri, reply and contact.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (MultiAttachmentModel attachment : attachments) {
                                EventData eventData;
                                // Type 3 is sent as a video: a frame is decoded from the video
                                // file with no target size and written as a quality 90 JPEG to the
                                // model's thumbnail path before the video event is created.
                                if (attachment.attachmentType == 3) {
                                    Bitmap roundBitmap = AppImageLoader.getInstance().loadImageSync(attachment.fileUri.getPath(), null, null);
                                    //create video thumbnail
                                    File videoFile = new File(attachment.thumbUri.getPath());
                                    FileOutputStream fos = null;
                                    try {
                                        fos = new FileOutputStream(videoFile);
                                        roundBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                                        fos.flush();
                                    } catch (IOException e) {
                                        Log.e(TAG, "error when creating thumbnail for video", e);
                                    } finally {
                                        if (fos != null) {
                                            try {
                                                fos.close();
                                            } catch (IOException e) {
                                                Log.e(TAG, "error when creating thumbnail for video", e);
                                            }
                                        }
                                    }
                                    eventData = VideoAttachmentEventData.createVideo(sipUri.getAddress(), attachment.fileUri.getPath());
                                    // The caption travels in the event's "data5" extra, the same
                                    // key used for images below.
                                    eventData.putExtra("data5", attachment.caption);
                                } else {
                                    File s = new File(attachment.thumbUri.getPath());
                                    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                                    Display display = wm.getDefaultDisplay();
                                    Point size = new Point();
                                    display.getSize(size);
                                    //decode image
                                    int width = (int) ((size.x) * 0.3f);
                                    int height = (int) ((size.y) * 0.3f);
                                    ImageSize mTargetSize = new ImageSize(width, height);
                                    Bitmap roundBitmap = AppImageLoader.getInstance().loadImageSync(attachment.fileUri.getPath(), mTargetSize, AppImageLoader.exactSizeOptions);
                                    FileOutputStream out = null;
                                    try {
                                        out = new FileOutputStream(s);
                                        roundBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                                        out.flush();
                                    } catch (Exception e) {
                                        Log.e(TAG, "error when creating thumbnail for image", e);
                                    } finally {
                                        if (out != null) {
                                            try {
                                                out.close();
                                            } catch (IOException e) {
                                                Log.e(TAG, "error when creating thumbnail for image", e);
                                            }
                                        }
                                    }
                                    eventData = ImageAttachmentEventData.createImage(sipUri.getAddress(), attachment.fileUri.getPath());
                                    eventData.putExtra("data5", attachment.caption);
                                }
                                // Every event gets the same target type and reply message, then is
                                // marked dirty with this activity as context.
                                eventData.type = targetType;
                                eventData.setReplay(replyMessage);
                                // State -2 is set only when the contact's first non-temporary
                                // phone exists and is verified.
                                if (contact != null && contact.getFirstNonTemporaryPhone() != null && contact.getFirstNonTemporaryPhone().verified) {
                                    eventData.state = -2;
                                }
                                eventData.markDirty(MultiAttachmentsActivity.this);
                            }
                        }
                    }).start();
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }

        // Each edit copies the whole field text into the caption of the current page's model; the
        // child-count check skips edits made before the pager has any pages.
        captionView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                if (viewPager.getChildCount() > 0) {
                    final int position = viewPager.getCurrentItem();
                    attachments.get(position).caption = captionView.getText().toString();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new MultiAttachmentPagerAdapter(this, attachments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // invoke options menu change
                invalidateOptionsMenu();

                // Rebuilding the menu first lets onCreateOptionsMenu hide crop and rotate on type
                // 3 pages. Crop controls apply only to type 2 pages, where the bar mirrors whether
                // that page's crop view already has cropping on; the view is found by the tag the
                // pager adapter sets, its TAG plus the position. Other types hide the bar.
                if (attachments.get(viewPager.getCurrentItem()).attachmentType == 2) {
                    View view = viewPager.findViewWithTag(MultiAttachmentPagerAdapter.TAG + viewPager.getCurrentItem());
                    if (view != null) {
                        CropImageView ci = (CropImageView) view.findViewById(R.id.image);
                        if (ci.getCropEnabled()) {
                            cropBar.setVisibility(View.VISIBLE);
                        } else {
                            cropBar.setVisibility(View.GONE);
                        }
                    }
                } else {
                    cropBar.setVisibility(View.GONE);
                }

                // Loading the stored caption into the field fires the text watcher, which writes
                // the same text back into this model.
                captionView.setText(attachments.get(position).caption);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Assigned after the page listener is registered; that listener only reads cropBar when a
        // page is selected later.
        cropBar = (RelativeLayout) findViewById(R.id.crop_bar);

        Button cropCancelButton = (Button) findViewById(R.id.crop_cancel);
        Button saveButton = (Button) findViewById(R.id.save);

        if (cropCancelButton != null) {
            cropCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Turns cropping off on the current page's view and hides the bar, leaving the
                    // image file as it was.
                    View view = viewPager.findViewWithTag(MultiAttachmentPagerAdapter.TAG + viewPager.getCurrentItem());
                    if (view != null) {
                        CropImageView ic = (CropImageView) view.findViewById(R.id.image);
                        ic.setCropEnabled(false);
                        cropBar.setVisibility(View.GONE);
                    }
                }
            });
        }

        if (saveButton != null) {
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View view = viewPager.findViewWithTag(MultiAttachmentPagerAdapter.TAG + viewPager.getCurrentItem());
                    if (view != null) {
                        CropImageView ic = (CropImageView) view.findViewById(R.id.image);
                        // Shows the cropped bitmap and overwrites the attachment file with it, so
                        // a later send uses the cropped image.
                        Bitmap bmp = ic.getCroppedBitmap();
                        ic.setImageBitmap(bmp);
                        saveBitmap(attachments.get(viewPager.getCurrentItem()).fileUri, bmp);
                        ic.setCropEnabled(false);
                        cropBar.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Overwrites the file at the URI path with the bitmap as a quality 100 JPEG; errors are only
     * logged. Synchronized on the activity so two saves do not write at the same time.
     */
    synchronized void saveBitmap(Uri uri, Bitmap bmp) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(uri.getPath());
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            Log.e(TAG, "problem with saving bitmap", e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "problem with saving bitmap", e);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.image_capture, menu);
        // Crop and rotate are hidden while the current page is type 3; the menu is rebuilt on
        // every page change so this follows the pager.
        if (attachments.get(viewPager.getCurrentItem()).attachmentType == 3) {
            menu.findItem(R.id.image_crop).setVisible(false);
            menu.findItem(R.id.image_rotate).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Stays true for the three handled items, which are consumed here, including delete on an
        // empty list; other ids go to the superclass.
        boolean mustRefreshView = true;

        switch (menuItem.getItemId()) {
            case R.id.image_delete:
                if (attachments.isEmpty()) {
                    break;
                }
                // Deletes the current attachment's file, and for type 3 also its thumbnail file,
                // then removes the model at that same index and hands the list to both adapters.
                File f = new File(attachments.get(viewPager.getCurrentItem()).fileUri.getPath());
                f.delete();

                if (attachments.get(viewPager.getCurrentItem()).attachmentType == 3) {
                    File videoFile = new File(attachments.get(viewPager.getCurrentItem()).thumbUri.getPath());
                    videoFile.delete();
                }
                attachments.remove(viewPager.getCurrentItem());
                // refresh
                thumbnailAdapter.setAttachments(attachments);
                pagerAdapter.setAttachments(attachments);

                break;

            case R.id.image_rotate:
                // rotate image
                try {
                    // Rotating rewrites only the EXIF orientation tag, one quarter turn per tap:
                    // normal to 90, 90 to 180, 180 to 270, 270 back to normal, with an undefined
                    // tag (0) treated like normal. Any other value is saved unchanged.
                    ExifInterface exif = new ExifInterface(attachments.get(viewPager.getCurrentItem()).fileUri.getPath());

                    switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_180));
                            break;
                        case ExifInterface.ORIENTATION_NORMAL:
                            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
                            break;
                        case 0:
                            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
                            break;
                    }

                    exif.saveAttributes();

                    // refresh content
                    View view = viewPager.findViewWithTag(MultiAttachmentPagerAdapter.TAG + viewPager.getCurrentItem());
                    // The loader's cached copy for this path is dropped first, so displayImage
                    // decodes the file again with its new orientation.
                    if (view != null) {
                        MultiAttachmentPagerAdapter adapter = pagerAdapter;
                        int currentItem = viewPager.getCurrentItem();
                        AppImageLoader loader = AppImageLoader.getInstance();
                        CropImageView imageView = (CropImageView) view.findViewById(R.id.image);
                        String path = adapter.attachments.get(currentItem).fileUri.getPath();
                        AppImageLoader.getInstance().removeCachedAvatar(path);
                        loader.displayImage(path, imageView);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "error with rotate image", e);
                }

                break;

            case R.id.image_crop:
                // Enables the crop frame on the current page's view and shows the save and cancel
                // bar.
                View view = viewPager.findViewWithTag(MultiAttachmentPagerAdapter.TAG + viewPager.getCurrentItem());
                if (view != null) {
                    CropImageView ci = (CropImageView) view.findViewById(R.id.image);
                    ci.setCropEnabled(true);
                    cropBar.setVisibility(View.VISIBLE);
                }
                break;

            default:
                mustRefreshView = false;
        }

        if (mustRefreshView) {
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onBackPressed() {
        // Back discards the batch: each attachment file, plus each type 3 thumbnail file, is
        // deleted and the activity finishes without setting a result or calling the superclass.
        for (MultiAttachmentModel attachment : attachments) {
            File f = new File(attachment.fileUri.getPath());
            f.delete();
            if (attachment.attachmentType == 3) {
                File fv = new File(attachment.thumbUri.getPath());
                fv.delete();
            }
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed requests change nothing; each pending URI field is read only for its
        // own request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAPTURE_IMAGE:
                    attachments.add(new MultiAttachmentModel(this, attachmentUri));
                    break;
                case REQUEST_CAPTURE_VIDEO:
                    attachments.add(new MultiAttachmentModel(this, videoUri));
                    break;
                case REQUEST_PICK_MULTIPLE_IMAGE_FROM_GALLERY:
                    if (data != null) {
                        // The picker returns its selection under "multi_uris"; each URI becomes a
                        // model appended in the order given.
                        ArrayList<Uri> mPhotos = data.getParcelableArrayListExtra("multi_uris");
                        if (mPhotos != null) {
                            for (Uri uri : mPhotos) {
                                attachments.add(new MultiAttachmentModel(this, uri));
                            }
                        }
                    }
                    break;
                default:
                    break;
            }

            // refresh
            thumbnailAdapter.setAttachments(attachments);
            // After both adapters get the list, asking for index size, one past the end, makes
            // ViewPager clamp to the last page, so the newest attachment is shown.
            pagerAdapter.setAttachments(attachments);

            // switch to newly added image
            viewPager.setCurrentItem(attachments.size());
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the model list and both pending capture URIs, matching what onCreate restores.
        savedInstanceState.putParcelableArrayList(SAVE_INSTANCE_LIST_ATTACHMENT_URIS, attachments);
        savedInstanceState.putParcelable(SAVE_INSTANCE_ATTACHMENT_URI, attachmentUri);
        savedInstanceState.putParcelable(SAVE_INSTANCE_VIDEO_ATTACHMENT_URI, videoUri);
    }


}
