/*
 * Shows the badge dialog for a SIP address. onCreate restores the Contact by its lookup key and
 * reads the URI from the arguments. onCreateView fills the base layout with either a profile video
 * section or a static avatar, and createActions supplies the buttons that the base class lays out
 * once the view exists. When a contact's video file is missing locally, a background thread
 * fetches it while downloadingVideo is true; a UI-thread callback then clears the flag and reloads
 * the thumbnail. playVideo and loadVideoThumbnail each choose between the local file and a
 * fallback source by checking whether the file at videoPath exists.
 */
package unique.packagename.contacts.dialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import betlic.fortis.yungo.R;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.ContactManager;
import com.jalvatra.contacts.ContactName;
import com.jalvatra.sip.SipFormattedUri;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unique.packagename.VippieApplication;
import unique.packagename.calling.CallActivity;
import unique.packagename.contacts.ContactInfoActivity;
import unique.packagename.contacts.ContactLookup;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.features.views.ImageViewer;
import unique.packagename.features.views.VideoViewer;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.util.imageloader.AppImageLoader;

public class ContactDetailsFragment extends DetailsDialogFragment
{
    private static final String TAG = ContactDetailsFragment.class.getSimpleName();

    /**
     * Argument keys shared by newInstance and onCreate; both must use the same strings for the
     * values to round-trip.
     */
    private final static String EXTRA_CONTACT_LOOKUP_KEY = "EXTRA_CONTACT_LOOKUP_KEY";
    private final static String EXTRA_URI = "EXTRA_URI";
    /**
     * Null when no contact was passed, or when the lookup key no longer resolves to a contact.
     */
    Contact contact;
    /**
     * Always read from the arguments in onCreate. onCreateView and createActions dereference it
     * without a null check.
     */
    SipFormattedUri uri;
    private AppImageLoader imageLoader2 = AppImageLoader.getInstance();

    /**
     * Only the contact's accountName (its lookup key) goes into the arguments, and onCreate
     * resolves it again by that key. A null contact leaves the key absent, so contact stays null.
     */
    public static ContactDetailsFragment newInstance(SipFormattedUri uri, @Nullable Contact contact)
    {
        ContactDetailsFragment dialog = new ContactDetailsFragment();

        Bundle args = new Bundle();
        if (contact != null) args.putString(EXTRA_CONTACT_LOOKUP_KEY, contact.accountName);
        args.putParcelable(EXTRA_URI, uri);
        dialog.setArguments(args);

        return dialog;
    }

    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // An empty or missing key skips the lookup, so the fragment then works from the URI alone.
        String lookupKey = getArguments().getString(EXTRA_CONTACT_LOOKUP_KEY);
        if (!TextUtils.isEmpty(lookupKey))
            contact = new ContactLookup(getContext()).findContactByNumber(lookupKey);
        uri = getArguments().getParcelable(EXTRA_URI);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        final View v = super.onCreateView(inflater, container, savedInstanceState);
        // The URI's display name is used only when no contact was resolved. Example: with contact
        // null and uri.displayName "Ann", the name view shows "Ann".
        String displayName = contact == null ? uri.displayName : contact.name;
        // The video section is used only for a contact with a profile video, at its local path
        // videoPath.
        if (contact != null && !TextUtils.isEmpty(contact.videoPath)) {
            setVideoSectionVisible(true);
            if (!TextUtils.isEmpty(contact.videoPath)) {
                videoIndicator.setImageResource(R.drawable.play_arrow_white);
                updateVideoIndicator(contact);
                loadVideoThumbnail();
                // The video section is only entered with a non-null contact, so the worker thread
                // and the listeners below can read contact directly.
                final Contact avatarContact = contact;
                File f = new File(avatarContact.videoPath);
                // The fetch runs only when the local file is absent. If the file already exists,
                // the thumbnail loaded just above is final.
                if (!f.exists()) {
                    // Set before the thread starts so that a tap during the fetch makes playVideo
                    // use the storage path instead of the partial local file.
                    downloadingVideo = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AvatarManager.getInstance();
                            // Runs off the UI thread, keyed by the contact's first phone number.
                            // The result code decides below whether the local file is kept.
                            int result = AvatarManager.uploadVideo(contact.getFirstPhone().number);
                            // Any result other than 2 deletes whatever file exists at videoPath,
                            // so later exists() checks fall back to the other source.
                            if (result != 2) {
                                File f = new File(contact.videoPath);
                                if (f.exists())
                                    f.delete();
                            }
                            final android.app.Activity activity = getActivity();
                            // The fragment may have been detached while the fetch ran. In that
                            // case no UI work is posted.
                            if (isAdded() && activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        downloadingVideo = false;
                                        // isAdded is checked again because the fragment can detach
                                        // between posting the runnable and its execution.
                                        if (isAdded()) {
                                            loadVideoThumbnail();
                                        }
                                    }
                                });
                            }
                        }
                    }).start();
                }

                // Only the video branch wires a click to playVideo, which is why playVideo can
                // assume contact is not null.
                videoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playVideo();
                    }
                });
            }
        }
        else {
            setVideoSectionVisible(false);

            // A null URI makes the image loader show the contactIconOptions placeholder. A
            // non-null contact's notes field serves as the avatar image URI.
            if (contact == null)
                imageLoader2.displayImage(null, avatarView, AppImageLoader.contactIconOptions);
            else
                imageLoader2.displayImage(contact.notes, avatarView, AppImageLoader.contactIconOptions);

            avatarView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Tapping opens the full-size image only when notes holds a URI. Otherwise the
                    // click does nothing.
                    if (contact != null && contact.notes != null)
                        startActivity(ImageViewer.createIntent(getContext(), Uri.parse(contact.notes)));
                }
            });
        }

        nameView.setText(displayName);

        return v;
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    /**
     * Plays the local file at videoPath. While it is still downloading or is missing, the player
     * gets the storage path instead. Example: photoUri "v1" gives the "avatar/video" storage path
     * plus "/v1".
     */
    public final void playVideo(){
        File f = new File(contact.videoPath );
        Uri fileUri;
        if(downloadingVideo || !f.exists()) {
            fileUri = Uri.parse(VippieApplication.getStorage().getPath("avatar/video") + "/" + contact.photoUri);
        }else{
            fileUri = Uri.fromFile(f);
        }
        // Local copy of the field, used by the rest of this method.
        Contact contact = this.contact;

        ContactManager contactManager = ContactManager.getInstance();
        String photoUrl = contact.photoUri;
        // If the video behind photoUri is not yet downloaded, a ContactName event is posted on the
        // default EventBus and the URL is dropped from the manager's pending set. The indicator is
        // then refreshed for the new state.
        if(!TextUtils.isEmpty(photoUrl) && !contactManager.isVideoDownloaded(photoUrl)){
            ContactName contactName = new ContactName(photoUrl);
            EventBus.getDefault().post(contactName);
            contactManager.pendingDownloads.remove(photoUrl);
        }
        updateVideoIndicator(contact);
        startActivity(VideoViewer.createVideoIntent(getContext(), fileUri));
    }

    private void setVideoSectionVisible(boolean visible) {
        if (visible) {
            videoSection.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.GONE);
        }
        else {
            videoSection.setVisibility(View.GONE);
            avatarView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pulses the indicator with the profile_video_play animation while ContactManager reports the
     * video as not downloaded, and stops it once it is. Clearing before starting keeps repeated
     * calls from stacking animations.
     */
    private void updateVideoIndicator(Contact contact){
        ContactManager contactManager = ContactManager.getInstance();
        String photoUrl = contact.photoUri;
        if(!contactManager.isVideoDownloaded(photoUrl)){
            videoIndicator.clearAnimation();
            videoIndicatorAnimation = AnimationUtils.loadAnimation(getContext(),
                    R.anim.profile_video_play);
            videoIndicator.startAnimation(videoIndicatorAnimation);
        }else{
            if(videoIndicatorAnimation!=null) {
                videoIndicatorAnimation.cancel();
                videoIndicator.clearAnimation();
            }
        }
    }

    /**
     * Uses the local video file as the thumbnail source when it exists; otherwise the contact's
     * displayName is handed to the loader as the image URI. The listener callbacks are all empty,
     * so load results are ignored.
     */
    final void loadVideoThumbnail() {
        File f = new File(contact.videoPath);
        String url = f.exists() ? contact.videoPath : contact.displayName;

        imageLoader.displayImage(url, videoView, AppImageLoader.roundedOptions,
                                  new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                                      public void onLoadingStarted(String imageUri, View view)      {}
                                      public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason)   {}
                                      public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {}
                                      public void onLoadingCancelled(String imageUri, View view)  {}
                                  });
    }

    /**
     * videoDisabled yields chat and voice-call buttons; otherwise a video-call button, started
     * with the flag set to true, is added after them. These buttons finish the host activity after
     * launching. The info button is appended last, only for a resolved contact, and leaves the
     * activity open.
     */
    @Override
    protected final List<DialogAction> createActions() {
        List<DialogAction> actions;
        if (uri.videoDisabled) {
            actions = new ArrayList<>();
            DialogAction chatAction = new DialogAction(this);
            chatAction.iconRes = R.drawable.contact_info_free_chat;
            chatAction.clickListener = new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Intent intent = MessagesFragmentActivity.createIntent(getContext(), uri, contact);
                    getContext().startActivity(intent);
                    getActivity().finish();
                }
            };
            actions.add(chatAction);

            DialogAction callAction = new DialogAction(this);
            callAction.iconRes = R.drawable.contact_info_free_call;
            callAction.clickListener = new View.OnClickListener() {
                @Override public void onClick(View v) {
                    CallActivity.startCallWithContact(getContext(), uri, contact, false);
                    getActivity().finish();
                }
            };
            actions.add(callAction);
        }
        else {
            actions = new ArrayList<>();
            DialogAction chatAction = new DialogAction(this);
            chatAction.iconRes = R.drawable.contact_info_free_chat;
            chatAction.clickListener = new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Intent intent = MessagesFragmentActivity.createIntent(getContext(), uri, contact);
                    getContext().startActivity(intent);
                    getActivity().finish();
                }
            };
            actions.add(chatAction);

            DialogAction callAction = new DialogAction(this);
            callAction.iconRes = R.drawable.contact_info_free_call;
            callAction.clickListener = new View.OnClickListener() {
                @Override public void onClick(View v) {
                    CallActivity.startCallWithContact(getContext(), uri, contact, false);
                    getActivity().finish();
                }
            };
            actions.add(callAction);

            DialogAction tellAction = new DialogAction(this);
            tellAction.iconRes = R.drawable.contact_info_free_video;
            tellAction.clickListener = new View.OnClickListener() {
                @Override public void onClick(View v) {
                    CallActivity.startCallWithContact(getContext(), uri, contact, true);
                    getActivity().finish();
                }
            };
            actions.add(tellAction);
        }

        if (contact != null) {
            DialogAction infoAction = new DialogAction(this);
            infoAction.iconRes = R.drawable.ic_info;
            infoAction.clickListener = new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ContactInfoActivity.class);

                    // The info screen is opened by contactId rather than by the lookup key used in
                    // the arguments.
                    intent.putExtra("EXTRA_CONTACT_ID", contact.contactId);
                    startActivity(intent);
                }
            };
            actions.add(infoAction);
        }

        return actions;
    }
}
