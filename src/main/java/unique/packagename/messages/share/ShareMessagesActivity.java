/*
 * Receives content shared from other apps, lets the user pick a recent thread, group chat or
 * contact, and turns each shared stream into an attachment message there. onCreate reads the send
 * intent once and fills either attachmentTypes (stream URI to MIME type) or plainText. A pick then
 * calls onEventSelected or onContactIdPicked; both pass the map to processAttachments on a
 * background thread and open the conversation with the plain text as an extra. Each attachment is
 * copied into a hidden attachments folder, wrapped in an event by MIME prefix, stamped with the
 * thread type and marked dirty. The activity finishes right after starting the conversation, while
 * copying may still be running.
 */
package unique.packagename.messages.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import betlic.fortis.yungo.R;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Phone;
import com.jalvatra.sip.SipFormattedUri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unique.packagename.contacts.ContactSourceHolder;
import unique.packagename.contacts.model.ContactsFilter;
import unique.packagename.contacts.view.ContactIdPickListener;
import unique.packagename.contacts.view.ContactPickMode;
import unique.packagename.contacts.view.ContactsListFragment;
import unique.packagename.events.data.AudioAttachmentEventData;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.FileEventData;
import unique.packagename.events.data.ImageAttachmentEventData;
import unique.packagename.events.data.VideoAttachmentEventData;
import unique.packagename.messages.EventSelectionListener;
import unique.packagename.messages.GroupChatActivity;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.messages.PickerActivity;
import unique.packagename.messages.PickerTab;
import unique.packagename.messages.ThreadsFragment;
import unique.packagename.messages.model.MsgThreadsFilter;
import unique.packagename.messages.model.MsgThreadsPickMode;
import unique.packagename.util.AttachmentInfo;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.UriUtils;
import unique.packagename.util.imageloader.AppImageLoader;

public class ShareMessagesActivity extends PickerActivity implements ContactIdPickListener, EventSelectionListener {
    private static final String TAG = ShareMessagesActivity.class.getSimpleName();
    /**
     * Filled only in onCreate and then read by the background copy. File URIs inside the app's own
     * data directory are never added.
     */
    private Map<Uri, String> attachmentTypes = new HashMap<>();
    /**
     * Set only for a single ACTION_SEND without a stream; otherwise it stays null and no text
     * extra is sent.
     */
    private String plainText;
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String action = intent.getAction();
        // Any other action leaves the map empty and plainText null, so picking a target only opens
        // the conversation.
        if (action.equals(Intent.ACTION_SEND)) {
            // A stream takes precedence: text is read only when there is none, so a share carrying
            // both keeps just the stream.
            if ((Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
                String type = intent.getType();
                Uri stream = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (!isPrivateFileUri(stream)) {
                    attachmentTypes.put(stream, type);
                }
            } else {
                plainText = intent.getStringExtra(Intent.EXTRA_TEXT);
            }
        } else if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
            List<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            String type = intent.getType();
            boolean isAsterisk = type.startsWith("*/");
            for (Uri uri : uris) {
                if (isPrivateFileUri(uri)) {
                    continue;
                }
                if (isAsterisk) {
                    type = getContentResolver().getType(uri);
                    if (type == null) {
                        String fileExtension =
                                MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                        if (fileExtension != null) {
                            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
                        }
                        if (type == null) {
                            type = intent.getType();
                        }
                    }
                }
                attachmentTypes.put(uri, type);
            }
        }
    }

    private boolean isPrivateFileUri(Uri uri) {
        // Only file: URIs with a path can be private; content URIs, other schemes and null pass
        // through.
        if (uri == null || !"file".equalsIgnoreCase(uri.getScheme()) || uri.getPath() == null) {
            return false;
        }
        try {
            // Canonical paths resolve dot segments and links before comparing, so a path that only
            // reaches the data directory indirectly is still caught.
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String path = new File(uri.getPath()).getCanonicalPath();
            // Appending the separator keeps a sibling directory, such as the data directory name
            // followed by 2, from matching as a prefix.
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            Log.e(TAG, "", e);
            // When a path cannot be resolved, the URI is treated as private and skipped.
            return true;
        }
    }

    @Override
    public final List<PickerTab> getTabs() {
        List<PickerTab> tabs = new ArrayList<>();

        ThreadsFragment recentFragment = ThreadsFragment.newInstance(MsgThreadsFilter.RECENT, MsgThreadsPickMode.SINGLE, false);
        tabs.add(new PickerTab(this, recentFragment, R.string.forward_tab_recent, R.drawable.ic_recents_selected));

        ThreadsFragment groupChatFragment = ThreadsFragment.newInstance(MsgThreadsFilter.GROUP_CHAT, MsgThreadsPickMode.SINGLE, false);
        tabs.add(new PickerTab(this, groupChatFragment, R.string.forward_tab_gc, R.drawable.tab_messages));

        ContactsListFragment contactsFragment = ContactsListFragment.newInstance(ContactsFilter.BUDDY, ContactPickMode.PICK_CONTACT_ID, false);
        tabs.add(new PickerTab(this, contactsFragment, R.string.forward_tab_contact, R.drawable.tab_contacts));

        return tabs;
    }

    @Override
    public final void onEventSelected(EventData event) {
        final int type = event.getType();
        Intent intent = null;
        String number = event.number;

        // Started before the conversation opens; the copying runs on its own thread and can
        // outlive this activity.
        processAttachments(attachmentTypes, event.toSipFormattedUri(), type);

        switch (type) {
            case 3:
                // single chat thread
                intent = MessagesFragmentActivity.createIntent(this, event.toSipFormattedUri(), null);
                break;
            case 4:
                // group chat thread
                intent = GroupChatActivity.createIntent(this, number);
                break;
        }
        if (plainText != null)
            intent.putExtra("EXTRA_PLAIN_TEXT_ATTACHMENT", plainText);
        // NEW_TASK with CLEAR_TOP starts the conversation in a task and clears activities stacked
        // above an existing instance of it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public final void onContactIdPicked (long contactId) {
        // Only the first non-temporary phone is used, always as a single chat (type 3). A contact
        // with only temporary phones leaves this screen open and sends nothing.
        Contact contact = ContactSourceHolder.contactSource.getContact(contactId);
        for (Phone number : contact.phones)
            if (!number.temporary) {
                final SipFormattedUri dest = number.getSipUri();

                processAttachments(attachmentTypes, dest, 3);

                Intent intent = MessagesFragmentActivity.createIntent(this, number, contact);
                if (plainText != null)
                    intent.putExtra("EXTRA_PLAIN_TEXT_ATTACHMENT", plainText);
                startActivity(intent);
                finish();

                // Stops after the first usable number, so only one conversation is started.
                break;
            }
    }

    private void processAttachments (final Map<Uri, String> attachmentTypes, final SipFormattedUri dest, final int type) {
        // Copying from URIs is slow I/O, so it runs off the UI thread; toasts are posted back with
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<Uri, String> attachment : attachmentTypes.entrySet()) {
                    EventData event = null;
                    // Keeps the MIME type up to and including the slash: video/mp4 gives indexOf
                    // 5, so substring(0, 6) is video/. A value with no slash gives indexOf -1 and
                    // an empty prefix, which falls to the default branch.
                    final String typePrefix = attachment.getValue().substring(0, attachment.getValue().indexOf("/") + 1);
                    switch (typePrefix) {
                        case "image/":
                            event = createImageEvent(attachment.getKey(), dest);
                            break;
                        case "video/":
                            event = createVideoEvent(attachment.getKey(), dest);
                            break;
                        case "audio/":
                            event = createAudioEvent(attachment.getKey(), dest);
                            break;
                        default:
                            // A vCard only produces a toast and no event. Other types become file
                            // events when StorageUtils returns info for them.
                            if (attachment.getValue().equals("text/x-vcard")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ShareMessagesActivity.this, R.string.share_vcard_failed, Toast.LENGTH_LONG).show();
                                    }
                                });
                            } else {
                                AttachmentInfo attachmentInfo = StorageUtils.getAttachmentInfo(ShareMessagesActivity.this, attachment.getKey(), attachment.getValue());
                                if (attachmentInfo != null) {
                                    event = FileEventData.create(dest, attachmentInfo);
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(ShareMessagesActivity.this, R.string.share_document_failed, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                    }
                    // A failed copy or a vCard leaves event null and is skipped. The factory
                    // methods do not receive the thread type, so it is set here before markDirty.
                    if (event != null) {
                        event.type = type;
                        event.markDirty(ShareMessagesActivity.this);
                    }
                }
            }
        }).start();
    }

    /**
     * Copies the stream into the hidden attachments folder under a timestamp id with a .3gp name,
     * whatever the source format, and wraps the path in an audio event. On a copy failure it logs
     * and returns null, so the caller skips it.
     */
    final EventData createAudioEvent(Uri attachment, SipFormattedUri dest) {
        AudioAttachmentEventData data = null;
        File file = new File(
                new File(StorageUtils.getHiddenPath("attachments/"), EventData.generateTimestampId() + ".3gp").getPath());
        try {
            StorageUtils.copyUriToFile(this, attachment, file);
            data = AudioAttachmentEventData.create(dest, file.getPath());
        } catch (IOException e) {
            Log.e(TAG, "", e);
        }
        return data;
    }

    /**
     * Same copy step with an .mp4 name, then writes a JPEG thumbnail at quality 50 next to the
     * copy before building the video event. Returns null on any I/O failure.
     */
    final EventData createVideoEvent(Uri attachment, SipFormattedUri dest) {
        VideoAttachmentEventData data = null;

        File file = new File(
                new File(StorageUtils.getHiddenPath("attachments/"), EventData.generateTimestampId() + ".mp4").getPath());
        try {
            StorageUtils.copyUriToFile(this, attachment, file);
            Bitmap thumb = AppImageLoader.getInstance().loadImageSync(file.getPath(), null, null);

            // Example: 1234.mp4 becomes thumb_1234.jpg in the same folder.
            final String thumbName = "thumb_" + file.getName().replace("mp4", "jpg");
            FileOutputStream out = new FileOutputStream(new File(file.getParent(), thumbName));
            try {
                // If the loader returns no bitmap, the thumbnail file is still created but left
                // empty.
                if (thumb != null) {
                    thumb.compress(Bitmap.CompressFormat.JPEG, 50, out);
                }
            } finally {
                out.close();
            }

            data = VideoAttachmentEventData.createVideo(dest, file.getPath());
        } catch (IOException e) {
            Log.e(TAG, "", e);
        }

        return data;
    }

    /**
     * Copies the image, saves a JPEG thumbnail at quality 50 sized from the screen, and returns an
     * image event pointing at the file: URI of the full copy. Returns null on I/O failure.
     */
    final EventData createImageEvent(Uri attachment, SipFormattedUri dest) {
        ImageAttachmentEventData data = null;
        File file = new File(
                new File(StorageUtils.getHiddenPath("attachments/"), EventData.generateTimestampId() + ".jpg").getPath());
        StringBuilder sb = new StringBuilder(file.getPath());
        // Inserts thumb_ after the last slash: .../attachments/123.jpg becomes
        // .../attachments/thumb_123.jpg, the same naming the video path uses.
        sb.replace(file.getPath().lastIndexOf("/"), file.getPath().lastIndexOf("/") + 1, "/thumb_");
        File thumbFile = new File(sb.toString());
        try {
            StorageUtils.copyUriToFile(this, attachment, file);

            final WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            final Display display = windowManager.getDefaultDisplay();
            Point screenSize = new Point();
            display.getSize(screenSize);

            // Requests 70% of the screen in each dimension, truncated: a 1080x1920 screen gives
            // 756x1344.
            final ImageSize mImageSize = new ImageSize((int)(((float)screenSize.x * 0.7f)), (int)(((float)screenSize.y * 0.7f)));
            Bitmap bitmap = AppImageLoader.getInstance().loadImageSync(file.getPath(), mImageSize, AppImageLoader.exactSizeOptions);

            FileOutputStream out = new FileOutputStream(thumbFile);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                out.flush();
            } finally {
                out.close();
            }

            data = ImageAttachmentEventData.createImage(dest, UriUtils.withFileScheme(file.getPath()));
        } catch (IOException e) {
            Log.e(TAG, "", e);
        }

        return data;
    }
}
