/*
 * Shows the badge dialog for a group chat. onCreate looks up the thread by the id in its
 * arguments. onCreateView shows either a video section, when the thread has an avatar, or a static
 * image from the hidden avatars folder. createActions adds chat and info buttons. A missing local
 * video is fetched on a background thread while downloadingVideo is set, and the thumbnail is
 * reloaded on the UI thread afterwards. The video indicator pulses until GroupChatMuteManager
 * reports the thread's th_data6 value as muted.
 */
package unique.packagename.contacts.dialog;

import android.app.Activity;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unique.packagename.VippieApplication;
import unique.packagename.events.data.thread.GroupChatThreadData;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.features.views.ImageViewer;
import unique.packagename.features.views.VideoViewer;
import unique.packagename.messages.GroupChatActivity;
import unique.packagename.messages.groupchat.GroupChatInfoActivity;
import unique.packagename.messages.groupchat.GroupChatMuteManager;
import unique.packagename.messages.groupchat.GroupChatRepository;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.imageloader.AppImageLoader;

public final class GroupChatDetailsFragment extends DetailsDialogFragment {
    /**
     * Stays null when the repository has no thread for the id; onCreateView then leaves the views
     * as inflated.
     */
    GroupChatThreadData thread;

    public static GroupChatDetailsFragment newInstance(String groupChatId) {
        GroupChatDetailsFragment dialog = new GroupChatDetailsFragment();

        Bundle args = new Bundle();
        args.putString("group_id", groupChatId);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String groupId = getArguments().getString("group_id");

        // The lookup happens once per fragment creation, so later changes to the thread are not
        // reflected.
        thread = GroupChatRepository.getInstance().findThreadByNumber(getContext(), groupId);
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v = super.onCreateView(inflater, container, savedInstanceState);

        if(thread!=null){
            final String subject = thread.name;
            nameView.setText(TextUtils.isEmpty(subject)? getString(R.string.msg_threads_group_chat) : subject);

            // An avatar means a video is shown; otherwise a still image is loaded from the hidden
            // avatars folder.
            if (thread.hasAvatar()) {
                setVideoSectionVisible(true);
                if (thread.hasAvatar()) {
                    videoIndicator.setImageResource(R.drawable.play_arrow_white);
                    updateVideoIndicator(thread);
                    loadVideoThumbnail();
                    final GroupChatThreadData avatarContact = thread;
                    // getAvatarUrl is treated as a local file path. Only a missing file triggers
                    // the download.
                    File f = new File(avatarContact.getAvatarUrl());
                    if (!f.exists()) {
                        downloadingVideo = true;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                AvatarManager.getInstance();
                                // Downloads by the th_data6 value as a GROUP_VIDEO. Any result
                                // other than 2 removes the file at the avatar path.
                                int result = AvatarManager.downloadGroupAvatar(thread.getData("th_data6"), AvatarManager.AvatarType.GROUP_VIDEO, "video");
                                if (result != 2) {
                                    File f = new File(thread.getAvatarUrl());
                                    if (f.exists())
                                        f.delete();
                                }
                                final Activity activity = getActivity();
                                if (activity != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            downloadingVideo = false;
                                            if (isAdded()) {
                                                loadVideoThumbnail();
                                            }
                                        }
                                    });
                                }
                            }
                        }).start();
                    }

                    videoSection.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //play video here
                            File f = new File(thread.getAvatarUrl());
                            Uri fileUri;
                            // Example: with thread.number "g1", the player receives the
                            // "groupchat/" storage path followed by "g1/video".
                            if (downloadingVideo || !f.exists()) {
                                fileUri = Uri.parse(VippieApplication.getStorage().getPath("groupchat/")
                                                            + thread.number + "/" + "video");
                            } else {
                                fileUri = Uri.fromFile(f);
                            }

                            GroupChatThreadData thread = GroupChatDetailsFragment.this.thread;

                            // The thread is marked muted before the indicator is refreshed; the
                            // indicator itself checks GroupChatMuteManager for the th_data6 value.
                            thread.setMuted(true);
                            updateVideoIndicator(thread);

                            startActivity(VideoViewer.createVideoIntent(getContext(), fileUri));
                        }
                    });
                }
            }
            else {
                setVideoSectionVisible(false);

                if (thread == null)
                    AppImageLoader.getInstance().displayImage(null, avatarView, AppImageLoader.contactIconOptions);
                else {
                    // Example: number "g1" gives the hidden "avatars/" path followed by "g1.jpg".
                    // The same path is opened full-size on tap.
                    final String thumbnail = StorageUtils.getHiddenPath("avatars/") + thread.number + ".jpg";
                    AppImageLoader.getInstance().displayImage(thumbnail, avatarView);

                    avatarView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(ImageViewer.createIntent(getContext(), Uri.parse(thumbnail)));
                        }
                    });

                }

            }
        }

        return v;
    }

    /**
     * Restarts the pulse while the th_data6 value is not muted, and cancels it once it is.
     * Clearing first keeps repeated calls from stacking.
     */
    private void updateVideoIndicator(GroupChatThreadData thread) {
        String download = thread.getData("th_data6");
        GroupChatMuteManager muteManager = GroupChatMuteManager.getInstance();
        if(!muteManager.isMuted(download)){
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
     * Prefers the local avatar file. Otherwise it derives a thumbnail path from th_data6, and
     * leaves the URL empty when th_data6 is empty. The listener's callbacks are all empty.
     */
    final void loadVideoThumbnail() {
        final File f = new File(thread.getAvatarUrl());
        String thumbnailUrl = "";
        if(f.exists()) {
            thumbnailUrl = thread.getAvatarUrl();
        }else{
            String photoUri = thread.getData("th_data6");
            if(!TextUtils.isEmpty(photoUri)){
                thumbnailUrl = AvatarManager.groupThumbnailPath(photoUri);
            }
        }

        AppImageLoader.getInstance().displayImage(thumbnailUrl, videoView, AppImageLoader.roundedOptions,
                                  new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                                      public void onLoadingStarted(String imageUri, View view)      {}
                                      public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason)   {}
                                      public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {}
                                      public void onLoadingCancelled(String imageUri, View view)  {}
                                  });
    }

    /**
     * Chat comes first, then info. Both close the host activity after launching, and both do
     * nothing while thread is null.
     */
    @Override
    protected final List<DialogAction> createActions() {
        List<DialogAction> actions = new ArrayList<>();

        DialogAction chatAction = new DialogAction(this);
        chatAction.iconRes = R.drawable.contact_info_free_chat;
        chatAction.clickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (thread == null) return;
                Intent intent = GroupChatActivity.createIntent(getContext(),thread.number);
                startActivity(intent);
                getActivity().finish();
            }
        };
        actions.add(chatAction);

        DialogAction infoAction = new DialogAction(this);
        infoAction.iconRes = R.drawable.ic_info;
        infoAction.clickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (thread == null) return;
                Intent intent= GroupChatInfoActivity.createIntent(getContext(), thread);
                startActivity(intent);
                getActivity().finish();
            }
        };
        actions.add(infoAction);

        return actions;
    }


    /**
     * Shows exactly one of the video section and the static avatar.
     */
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
}
