/*
 * Sends group-chat events to the server and keeps the locally stored group state in step with
 * them. send acts on one event. A plain message (no notification subtype) moves through state 0 →
 * 1 → 2 by way of ConfMessage and ReadMessage requests. A notification makes sure a
 * GroupChatThreadData is stored, fetching it with GetGroup when needed, and then applies the
 * change to it. prepare issues the matching server action (SendMessage through finish, AddGroup,
 * SetGroupSubject, DelAvatar, an avatar upload, JoinGroup, admin and member calls), stores the
 * returned id in confId, sets state 3 and marks the event synced. Both methods share the
 * GroupChatRepository singleton, the avatar files on storage and the AppImageLoader cache. Every
 * server call runs synchronously through HttpActionTask.executeSync, so callers block until the
 * response arrives, and a failed call records the response code through setError.
 */
package unique.packagename.events.factory;

import static unique.packagename.http.HttpActionResponse.Status.OK;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.attachement.AttachmentUploader;
import unique.packagename.attachement.UploadRequest;
import unique.packagename.events.EventsColumns;
import unique.packagename.events.EventsContract.GroupChatNotification.SubType;
import unique.packagename.events.GroupChatContract;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.GroupChatEventData;
import unique.packagename.events.data.GroupChatNotificationEventData;
import unique.packagename.events.data.parser.GroupChatEventDataParser;
import unique.packagename.events.data.parser.TextEventDataParser;
import unique.packagename.events.data.thread.GroupChatThreadData;
import unique.packagename.events.data.thread.ThreadData;
import unique.packagename.events.data.thread.params.GroupChatMemberData;
import unique.packagename.events.entry.ChatEntry;
import unique.packagename.events.entry.EventEntry;
import unique.packagename.events.renderers.EventItemRenderer;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpActionTask;
import unique.packagename.messages.groupchat.GroupChatRepository;
import unique.packagename.messages.groupchat.actions.AddAdmin;
import unique.packagename.messages.groupchat.actions.AddGroup;
import unique.packagename.messages.groupchat.actions.AddMember;
import unique.packagename.messages.groupchat.actions.ConfMessage;
import unique.packagename.messages.groupchat.actions.DelAdmin;
import unique.packagename.messages.groupchat.actions.DelAvatar;
import unique.packagename.messages.groupchat.actions.DelMember;
import unique.packagename.messages.groupchat.actions.GetGroup;
import unique.packagename.messages.groupchat.actions.JoinGroup;
import unique.packagename.messages.groupchat.actions.LeaveGroup;
import unique.packagename.messages.groupchat.actions.ReadMessage;
import unique.packagename.messages.groupchat.actions.SendMessage;
import unique.packagename.messages.groupchat.actions.SetGroupSubject;
import unique.packagename.util.DateFormats;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.imageloader.AppImageLoader;

/**
 * Event factory for group-chat events: builds GroupChatEventData objects and ChatEntry entries,
 * and carries out the network and storage work for sending, receiving and attachments.
 */
class GroupChatEventFactory implements AttachmentEventFactory {

    private static final String TAG = GroupChatEventFactory.class.getSimpleName();

    /**
     * A single static parser instance, so every factory instance hands out the same object from
     * createParser.
     */
    private static final GroupChatEventDataParser parser = new GroupChatEventDataParser();

    @Override
    public final EventData newEvent() {
        return new GroupChatEventData();
    }

    @Override
    public final EventData newEventFromCursor(Cursor cursor) {
        return new GroupChatEventData(cursor);
    }

    @Override
    public final EventData copyEvent(EventData event) {
        return new GroupChatEventData(event);
    }

    @Override
    public final EventEntry createEntry() {
        return new ChatEntry();
    }

    /**
     * No item renderer is supplied for this event kind; callers get null.
     */
    @Override
    public final EventItemRenderer createTask() {
        return null;
    }

    /**
     * Collects the rows of type 4 that share the given event's conf_id and direction. Each row is
     * built by the factory that columns 6 and 7 of eventsProjection select. If the resolver
     * returns no cursor, the result is an empty list.
     */
    @Override
    public final List<EventData> loadEvents(ContentResolver resolver, EventData event) {
        final Cursor cursor = resolver.query(GroupChatContract.groupChatUri, EventsColumns.eventsProjection,
                "type=4 AND conf_id=? AND direction=?", new String[]{event.confId, Integer.toString(event.direction)},
                null);
        final List<EventData> events = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final IEventFactory factory = EventFactories.getFactory(
                        cursor.getInt(6), cursor.getInt(7));
                // Rows for which EventFactories has no factory are skipped instead of failing the
                // whole load.
                if (factory != null) {
                    events.add(factory.newEventFromCursor(cursor));
                }
            }
            cursor.close();
        }
        return events;
    }

    /**
     * Looks up a stored event whose conf_id equals the given event's tag. A null or empty tag
     * returns null without a query.
     */
    @Override
    public final EventData findEvent(ContentResolver resolver, EventData event) {
        EventData found = null;
        final String tag = event.tag;
        if (!TextUtils.isEmpty(tag)) {
            final Cursor cursor = resolver.query(GroupChatContract.groupChatUri, EventsColumns.eventsProjection,
                    "conf_id==?", new String[]{tag}, null);
            if (cursor != null) {
                // Every matching row overwrites found, so with several matches the last row in
                // cursor order is returned. A row without a factory leaves the previous match in
                // place.
                while (cursor.moveToNext()) {
                    final IEventFactory factory = EventFactories.getFactory(
                            cursor.getInt(6), cursor.getInt(7));
                    if (factory != null) {
                        found = factory.newEventFromCursor(cursor);
                    }
                }
                cursor.close();
            }
        }
        return found;
    }

    @Override
    public final void notifyStatus(Context context, EventData event, IEventFactory.Status status, int progress) {
        // do nothing here
    }

    /**
     * Applies one group-chat event to the server and local storage. A null SubType takes the
     * plain-message path, which is driven by event.state. Any other subtype takes the notification
     * path, which changes the stored thread. Success ends in markSynced and a failed server call
     * ends in setError.
     */
    @Override
    public final void send(Context context, final EventData event) {
        new StringBuilder("dispatchIncomingEvent:").append(event);

        // fromSubtype returning null is what separates ordinary messages from group notifications.
        final SubType subType = SubType.fromSubtype(event.subType);
        if (subType == null) {
            // For subType 0 this sets transferredBytes to the footer size before any request is
            // made.
            setByteSize(event);
            switch (event.state) {
                // State 0: confirm the message to the server. On OK the state becomes 1 and is
                // saved by markSynced. Otherwise the HTTP code, for example "500", is stored as
                // the error text and the state stays 0.
                case 0:
                    final ConfMessage confMessage = new ConfMessage(event.number, event.confId);
                    final HttpActionTask postConfirmTask = new HttpActionTask(context);
                    final HttpActionResponse confirmationResponse = postConfirmTask.executeSync(confMessage);
                    if (OK == confirmationResponse.getStatus()) {
                        event.state = 1;
                        event.markSynced(context);
                    } else {
                        event.setError(context, Integer.toString(confirmationResponse.getCode()));
                    }
                    break;
                // State 1: a read confirmation is sent only once the event is no longer new. On OK
                // the state moves to 2.
                case 1:
                    if (!event.isNew()) {
                        final ReadMessage readMessage = new ReadMessage(event.number, event.confId);
                        final HttpActionTask readConfirmTask = new HttpActionTask(context);
                        final HttpActionResponse readConfirmResponse = readConfirmTask.executeSync(readMessage);
                        if (OK == readConfirmResponse.getStatus()) {
                            event.state = 2;
                            event.markSynced(context);
                        } else {
                            event.setError(context, Integer.toString(readConfirmResponse.getCode()));
                        }
                    } else {
                        // A message that is still new is only marked synced, so it keeps state 1
                        // and can take the read step on a later call.
                        event.markSynced(context);
                    }
                    break;
                // States other than 0 and 1 need no server call.
                default:
                    event.markSynced(context);
            }
        } else {
            // The notification path needs the stored thread. A missing thread, or one without an
            // own status, is fetched again from the server.
            GroupChatThreadData thread = GroupChatRepository.getInstance().findThreadByNumber(context, event.number);
            if (thread == null || thread.getOwnStatus() == null) {
                thread = fetchThread(event, context);
                if (thread != null) {
                    // The downloads run before saveThread, and their return codes are not checked
                    // on this path. A group that allows editing gets the full-size avatar, and one
                    // with an avatar gets the video thumbnail.
                    if (thread.isAllowEdit()) {
                        uploadFullSizeAvatar(event.number);
                    }
                    if (thread.hasAvatar()) {
                        uploadGroupVideoThumbnail(event.number);
                    }
                    GroupChatRepository.getInstance().saveThread(context, event.number, thread);
                }
            }

            // If neither the repository nor the server gives a thread, the event is neither synced
            // nor marked as an error.
            if (thread != null) {
                switch (subType) {
                    case NEW_GROUP:
                        event.markSynced(context);
                        break;
                    case SUBJECT_CHANGE:
                        // data2 carries the new subject, which replaces the thread name before the
                        // thread is saved.
                        thread.name = event.getExtra("data2");
                        GroupChatRepository.getInstance().saveThread(context, event.number, thread);
                        event.markSynced(context);
                        break;
                    case PHOTO_CHANGE:
                        // The same path that avatarPath builds for this group number.
                        final String path = StorageUtils.getHiddenPath("avatars/") + event.number + ".jpg";
                        // An empty data1 means the avatar was removed, so the local file and its
                        // cached image are dropped with no network call.
                        if (TextUtils.isEmpty(event.getExtra("data1"))) {
                            final File file = new File(path);
                            if (file.exists()) {
                                file.delete();
                            }
                            AppImageLoader.getInstance().removeCachedAvatar(path);
                            event.markSynced(context);
                        } else {
                            // Only a return code of 2 from the download leads to evicting the old
                            // cached image and marking the event synced. Any other code is stored
                            // as the error text.
                            final int rc = uploadFullSizeAvatar(event.number);
                            if (rc == 2) {
                                AppImageLoader.getInstance().removeCachedAvatar(path);
                                event.markSynced(context);
                            } else {
                                event.setError(context, Integer.toString(rc));
                            }
                        }
                        break;
                    case VIDEO_CHANGE:
                        final String groupId = thread.number;
                        String videoPath = AvatarManager.groupVideoPath(groupId);
                        String thumbnailPath = AvatarManager.groupThumbnailPath(groupId);
                        // data1 carries the change timestamp as a decimal long. If it is absent, 0
                        // is used, so the change never counts as newer than the stored timestamp.
                        final long changedTimestamp = event.extras.get("data1") != null
                                ? Long.parseLong(event.extras.get("data1")) : 0;
                        final long currentTimestamp = thread.getTimestamp();

                        if (thread.hasAvatar()) {
                            // The files are replaced only when the change is newer than the stored
                            // one. For example, 1700 against 1600 deletes the video and thumbnail
                            // and downloads the thumbnail again. An equal or older value just
                            // marks the event synced.
                            if (changedTimestamp > currentTimestamp) {
                                File file = new File(videoPath);
                                if (file.exists()) {
                                    file.delete();
                                }
                                AppImageLoader.getInstance().removeCachedAvatar(videoPath);

                                file = new File(thumbnailPath);
                                if (file.exists()) {
                                    file.delete();
                                }
                                final int rc = uploadGroupVideoThumbnail(event.number);
                                if (rc == 2) {
                                    AppImageLoader.getInstance().removeCachedAvatar(thumbnailPath);
                                    event.markSynced(context);
                                } else {
                                    event.setError(context, Integer.toString(rc));
                                }
                            } else {
                                event.markSynced(context);
                            }

                            thread.setMuted(false);
                        } else {
                            final File file = new File(videoPath);
                            if (file.exists()) {
                                file.delete();
                            }
                            AppImageLoader.getInstance().removeCachedAvatar(videoPath);

                            final File file2 = new File(thumbnailPath);
                            if (file2.exists()) {
                                file2.delete();
                            }
                            AppImageLoader.getInstance().removeCachedAvatar(thumbnailPath);
                            event.markSynced(context);
                        }

                        break;
                    case JOIN_GROUP:
                        // gcFrom names the member who joined. An unknown member leaves the thread
                        // untouched, but the event is still marked synced.
                        final GroupChatMemberData joinMember = thread.getMember(event.gcFrom);
                        if (joinMember != null) {
                            joinMember.setStatus(GroupChatMemberData.Status.JOINED);
                            GroupChatRepository.getInstance().saveThread(context, event.number, thread);
                        }
                        event.markSynced(context);
                        break;
                    case ADD_ADMINS:
                        // Admin rights are kept as the member's audioEnabled flag. data1 holds the
                        // member key.
                        final GroupChatMemberData admin = thread.getMember(event.getExtra("data1"));
                        if (admin != null) {
                            admin.setAudioEnabled(true);
                            GroupChatRepository.getInstance().saveThread(context, event.number, thread);
                        }
                        event.markSynced(context);
                        break;
                    case DEL_ADMINS:
                        final GroupChatMemberData user = thread.getMember(event.getExtra("data1"));
                        if (user != null) {
                            user.setAudioEnabled(false);
                            GroupChatRepository.getInstance().saveThread(context, event.number, thread);
                        }
                        event.markSynced(context);
                        break;
                    case ADD_MEMBER:
                        // data1 is a JSON array of members. Each one is added with status WAITING.
                        // If data1 is empty or malformed, parseMemberList returns null, the thread
                        // stays as it was and the event is still synced.
                        final Map<String, GroupChatMemberData> participants = parseMemberList(event.getExtra("data1"));
                        if (participants != null) {
                            for (GroupChatMemberData member : participants.values()) {
                                member.setStatus(GroupChatMemberData.Status.WAITING);
                            }
                            thread.addMembers(participants);
                            GroupChatRepository.getInstance().saveThread(context, event.number, thread);
                        }
                        event.markSynced(context);
                        break;
                    case DEL_YOU:
                        // Our own removal from the group is stored as own status DELETED on the
                        // thread.
                        thread.setOwnStatus(GroupChatMemberData.Status.DELETED);
                        GroupChatRepository.getInstance().saveThread(context, event.number, thread);
                        event.markSynced(context);
                        break;
                    case DEL_MEMBER:
                        final GroupChatMemberData removedMember = thread.getMember(event.getExtra("data1"));
                        if (removedMember != null) {
                            // The member is removed by its th_pa_data1 value, the same key that
                            // parseMemberList uses for the members map.
                            thread.removeMember(removedMember.getData("th_pa_data1"));
                            GroupChatRepository.getInstance().saveThread(context, event.number, thread);
                        }
                        event.markSynced(context);
                        break;
                    case LEAVE_GROUP:
                        // gcFrom names the member who left, and that member is removed from the
                        // stored thread the same way as in DEL_MEMBER.
                        final GroupChatMemberData leftMember = thread.getMember(event.gcFrom);
                        if (leftMember != null) {
                            thread.removeMember(leftMember.getData("th_pa_data1"));
                            GroupChatRepository.getInstance().saveThread(context, event.number, thread);
                        }
                        event.markSynced(context);
                        break;
                    default:
                        event.markSynced(context);
                        break;
                }
            }
        }
    }

    /**
     * Only subType 0 (a plain message) is sized here. The size is the footer's byte length in the
     * default charset, which is UTF-8 on Android, so "héllo" counts 6 bytes.
     */
    private static void setByteSize(EventData event) {
        if (event.subType == 0) {
            event.transferredBytes = event.getFooter().getBytes().length;
        }
    }

    /**
     * Carries an event's own action to the server. Plain messages are sent through finish. A
     * notification is sent only while its confId is empty, and on success it stores the server's
     * returned id in confId, sets state 3 and marks the event synced.
     */
    @Override
    public final void prepare(Context context, EventData event) {
        new StringBuilder("dispatchOutgoingEvent:").append(event);

        // Unlike send, this sizes the event before the subtype check. Notifications have a
        // non-zero subType and are left unchanged.
        setByteSize(event);

        final SubType subType = SubType.fromSubtype(event.subType);
        if (subType == null) {
            switch (event.state) {
                // States -1 and 0 are sent through finish, which moves them to state 1 on success.
                case -1:
                case 0:
                    finish(event, context);
                    break;
                case 2:
                    event.markSynced(context);
                    break;
                case 3:
                    event.markSynced(context);
                    break;
                // Any other state, for example 1, is left unchanged and is not marked synced.
                default:
                    break;
            }
        } else {
            // An empty confId means the server has not yet accepted this notification. A filled
            // one is only marked synced, further down.
            if (TextUtils.isEmpty(event.confId)) {
                switch (subType) {
                    case NEW_GROUP:
                        // data2 is the subject and data1 is passed on as AddGroup's second
                        // argument.
                        final String newGroupSubject = event.getExtra("data2");
                        final AddGroup newGroup = new AddGroup(newGroupSubject, event.getExtra("data1"));
                        final HttpActionTask addGroupTask = new HttpActionTask(context);
                        final HttpActionResponse createGroupResponse = addGroupTask.executeSync(newGroup);
                        if (OK == createGroupResponse.getStatus()) {
                            // The returned values give the new group: index 0 becomes confId and
                            // index 1 becomes the event's number. The thread under the old number
                            // is persisted before setNumber replaces it.
                            final String oldNumber = event.number;
                            final ThreadData oldThread = new ThreadData(event, "");
                            oldThread.persist(context, oldThread.number, oldThread.type, true);
                            event.confId = createGroupResponse.getValues()[0];
                            event.setNumber(createGroupResponse.getValues()[1]);
                            event.thread = new ThreadData(event, newGroupSubject);
                            // fetchThread now uses the new number from setNumber, so the stored
                            // thread is filed under the server's group id.
                            GroupChatThreadData thread = fetchThread(event, context);
                            if (thread != null) {
                                GroupChatRepository.getInstance().saveThread(context, event.number, thread);
                            }

                            event.state = 3;
                            event.markSynced(context);

                            // here we have tmp avatar of this group, rename it
                            final String src = StorageUtils.getHiddenPath("avatars/") + oldNumber + ".jpg";
                            final File avatarFile = new File(src);
                            if (avatarFile.exists()) {
                                // The target path is built from the new number. A photo-change
                                // notification for that number is then created and marked dirty.
                                StorageUtils.renameFile(src, avatarPath(event));
                                final GroupChatNotificationEventData eventData = GroupChatNotificationEventData.createPhotoChange(
                                        event.number, true);
                                eventData.markDirty(context);
                            }
                        } else {
                            event.setError(context, Integer.toString(createGroupResponse.getCode()));
                        }
                        break;
                    case SUBJECT_CHANGE:
                        // data2 carries the subject to set. This branch does not change the
                        // locally stored thread name; send does that for incoming subject changes.
                        final SetGroupSubject setGroupSubject = new SetGroupSubject(event.number,
                                event.getExtra("data2"));
                        final HttpActionTask setSubjectTask = new HttpActionTask(context);
                        final HttpActionResponse createGroupResponse1 = setSubjectTask.executeSync(setGroupSubject);
                        if (OK == createGroupResponse1.getStatus()) {
                            event.confId = createGroupResponse1.getValues()[0];
                            event.state = 3;
                            event.markSynced(context);
                        } else {
                            event.setError(context, Integer.toString(createGroupResponse1.getCode()));
                        }
                        break;
                    case PHOTO_CHANGE:
                        // An empty data1 asks the server to delete the avatar. Otherwise the local
                        // avatar file is uploaded.
                        if (TextUtils.isEmpty(event.getExtra("data1"))) {
                            final DelAvatar delAvatar = new DelAvatar(event.number);
                            final HttpActionTask delAvatarTask = new HttpActionTask(context);
                            final HttpActionResponse delAvatarResponse = delAvatarTask.executeSync(delAvatar);
                            if (OK == delAvatarResponse.getStatus()) {
                                event.confId = delAvatarResponse.getValues()[0];
                                event.state = 3;
                                event.markSynced(context);
                            } else {
                                event.setError(context, Integer.toString(delAvatarResponse.getCode()));
                            }
                        } else {
                            final JSONObject tmpAvatarJson = new JSONObject();
                            try {
                                // The metadata is a JSON object with the group number as a long in
                                // "id", the display name in "dn" and "mid" set to true.
                                // Long.parseLong requires a numeric event.number.
                                tmpAvatarJson.put("id", Long.parseLong(event.number));
                                tmpAvatarJson.put("dn", VippieApplication.getSettings().getDisplayName());
                                tmpAvatarJson.put("mid", true);
                                final String response = AvatarManager.uploadAvatar(avatarPath(event), null, tmpAvatarJson.toString(),
                                        "image/jpeg");
                                final JSONObject jsonObject = new JSONObject(response);
                                // The response's "mid" becomes confId. Its "at" text is parsed
                                // with DateFormats.dateFormat, and the resulting milliseconds are
                                // stored in data1 as the change timestamp.
                                event.confId = jsonObject.getString("mid");
                                event.putExtra("data1",
                                        Long.toString(DateFormats.dateFormat.parse(jsonObject.getString("at")).getTime()));
                                event.state = 3;
                                event.markSynced(context);
                            } catch (JSONException | ParseException e) {
                                Log.e(TAG, "", e);
                                event.setError(context, e.toString());
                            }
                        }
                        break;
                    case VIDEO_CHANGE:
                        final JSONObject tmpVideoJson = new JSONObject();
                        try {
                            tmpVideoJson.put("id", Long.parseLong(event.number));
                            tmpVideoJson.put("dn", VippieApplication.getSettings().getDisplayName());

                            // The upload happens only if the local group video exists. If it does
                            // not, the event is neither synced nor marked as an error.
                            final String videoPath = AvatarManager.groupVideoPath(event.number);
                            File file = new File(videoPath);
                            if (file.exists()) {
                                // saveVideoThumbnail writes a thumbnail at the group thumbnail
                                // path, and its result is sent along with the video as
                                // "video/mp4".
                                final String response = AvatarManager.uploadAvatar(videoPath,
                                        StorageUtils.saveVideoThumbnail(videoPath, AvatarManager.groupThumbnailPath(event.number)),
                                        tmpVideoJson.toString(), "video/mp4");

                                final JSONObject jsonObject = new JSONObject(response);
                                event.confId = jsonObject.getString("mid");
                                // "vt" from the response is parsed into milliseconds and saved in
                                // data1, the value that send later compares with the stored thread
                                // timestamp.
                                event.putExtra("data1",
                                        Long.toString(DateFormats.dateFormat.parse(jsonObject.getString("vt")).getTime()));
                                event.state = 3;
                                event.markSynced(context);
                            }
                        } catch (JSONException | ParseException e) {
                            Log.e(TAG, "", e);
                            event.setError(context, e.toString());
                        }

                        break;
                    case JOIN_GROUP:
                        final JoinGroup joinGroup = new JoinGroup(event.number);
                        final HttpActionTask joinGroupTask = new HttpActionTask(context);
                        final HttpActionResponse joinGroupResponse = joinGroupTask.executeSync(joinGroup);
                        if (OK == joinGroupResponse.getStatus()) {
                            event.confId = joinGroupResponse.getValues()[0];
                            event.state = 3;
                            event.markSynced(context);

                            // After a successful join, our own status on the stored thread becomes
                            // JOINED, if the thread is stored.
                            final GroupChatThreadData t = GroupChatRepository.getInstance().findThreadByNumber(context, event.number);
                            if (t != null) {
                                t.setOwnStatus(GroupChatMemberData.Status.JOINED);
                                GroupChatRepository.getInstance().saveThread(context, event.number, t);
                            }
                        } else {
                            event.setError(context, Integer.toString(joinGroupResponse.getCode()));
                        }
                        break;
                    case ADD_ADMINS:
                        // data1 holds a single member key, wrapped into a one-element list for the
                        // request and used again to find the member locally.
                        final List<String> addAdmins = Arrays.asList(event.getExtra("data1"));
                        final AddAdmin addAdmin = new AddAdmin(event.number, addAdmins);
                        final HttpActionTask addAdminTask = new HttpActionTask(context);
                        final HttpActionResponse addAdminResponse = addAdminTask.executeSync(addAdmin);
                        if (OK == addAdminResponse.getStatus()) {
                            final GroupChatThreadData thread = GroupChatRepository.getInstance()
                                    .findThreadByNumber(context, event.number);
                            if (thread != null) {
                                final GroupChatMemberData p = thread.getMember(event.getExtra("data1"));
                                if (p != null) {
                                    p.setAudioEnabled(true);
                                }
                                // The thread is saved even when the member is not found, and
                                // confId and the state are set either way.
                                GroupChatRepository.getInstance().saveThread(context, event.number, thread);
                            }
                            event.confId = addAdminResponse.getValues()[0];
                            event.state = 3;
                            event.markSynced(context);
                        } else {
                            event.setError(context, Integer.toString(addAdminResponse.getCode()));
                        }
                        break;
                    case DEL_ADMINS:
                        final List<String> delAdmins = Arrays.asList(event.getExtra("data1"));
                        final DelAdmin delAdmin = new DelAdmin(event.number, delAdmins);
                        final HttpActionTask delAdminTask = new HttpActionTask(context);
                        final HttpActionResponse delAdminResponse = delAdminTask.executeSync(delAdmin);
                        if (OK == delAdminResponse.getStatus()) {
                            final GroupChatThreadData thread = GroupChatRepository.getInstance()
                                    .findThreadByNumber(context, event.number);
                            if (thread != null) {
                                final GroupChatMemberData u = thread.getMember(event.getExtra("data1"));
                                if (u != null) {
                                    u.setAudioEnabled(false);
                                }
                                GroupChatRepository.getInstance().saveThread(context, event.number, thread);
                            }
                            event.confId = delAdminResponse.getValues()[0];
                            event.state = 3;
                            event.markSynced(context);
                        } else {
                            event.setError(context, Integer.toString(delAdminResponse.getCode()));
                        }
                        break;
                    case ADD_MEMBER:
                        // Handled in sendAddMembers, which uses the same confId, state and error
                        // pattern as the cases around it.
                        sendAddMembers(event, context);
                        break;
                    case DEL_MEMBER:
                        final List<String> delMembers = Arrays.asList(event.getExtra("data1"));
                        final DelMember delMember = new DelMember(event.number, delMembers);
                        final HttpActionTask delMemberTask = new HttpActionTask(context);
                        final HttpActionResponse delMemberResponse = delMemberTask.executeSync(delMember);
                        if (OK == delMemberResponse.getStatus()) {
                            GroupChatThreadData thread = GroupChatRepository.getInstance().findThreadByNumber(context, event.number);
                            if (thread != null) {
                                // Here data1 itself is the key passed to removeMember. In send,
                                // the removed member's th_pa_data1 value is used instead.
                                thread.removeMember(event.getExtra("data1"));
                                GroupChatRepository.getInstance().saveThread(context, event.number, thread);
                            }
                            event.confId = delMemberResponse.getValues()[0];
                            event.state = 3;
                            event.markSynced(context);
                        } else {
                            event.setError(context, Integer.toString(delMemberResponse.getCode()));
                        }
                        break;
                    case LEAVE_GROUP:
                        final LeaveGroup leaveGroup = new LeaveGroup(event.number);
                        final HttpActionTask leaveGroupTask = new HttpActionTask(context);
                        final HttpActionResponse leaveGroupResponse = leaveGroupTask.executeSync(leaveGroup);
                        if (OK == leaveGroupResponse.getStatus()) {
                            final GroupChatThreadData thread = GroupChatRepository.getInstance()
                                    .findThreadByNumber(context, event.number);
                            if (thread != null) {
                                // Leaving marks our own status LEFT on the stored thread.
                                // Membership entries are not changed here.
                                thread.setOwnStatus(GroupChatMemberData.Status.LEFT);
                                GroupChatRepository.getInstance().saveThread(context, event.number, thread);
                            }
                            event.confId = leaveGroupResponse.getValues()[0];
                            event.state = 3;
                            event.markSynced(context);
                        } else {
                            event.setError(context, Integer.toString(leaveGroupResponse.getCode()));
                        }
                        break;
                    // A FAKE notification makes no server call and is only marked synced.
                    case FAKE:
                        event.markSynced(context);
                        break;
                    default:
                        event.markSynced(context);
                        break;
                }
            } else {
                event.markSynced(context);
            }
        }
    }

    @Override
    public final TextEventDataParser createParser() {
        return parser;
    }

    /**
     * Sends the message's full text to the group number. On OK the server's first returned value
     * becomes confId and the state becomes 1. Otherwise the response code is recorded as the
     * error.
     */
    @Override
    public final void finish(EventData event, Context context) {
        final SendMessage sendMessage = new SendMessage(event.number, event.getFullText());
        final HttpActionTask sendMessageTask = new HttpActionTask(context);
        final HttpActionResponse sendMessageResponse = sendMessageTask.executeSync(sendMessage);
        if (OK == sendMessageResponse.getStatus()) {
            event.confId = sendMessageResponse.getValues()[0];
            event.state = 1;
            event.markSynced(context);
        } else {
            event.setError(context, Integer.toString(sendMessageResponse.getCode()));
        }
    }

    /**
     * The recipients are the keys of the thread's members map joined with ";", so members "100"
     * and "200" give "100;200". An unknown group returns an empty file name and uploads nothing.
     */
    @Override
    public final String uploadData(Context context, String number, String fileName, String type, String thumbnailPath, EventData event) {
        GroupChatThreadData groupChatThread = GroupChatRepository.getInstance().findThreadByNumber(context, number);
        if (groupChatThread == null) {
            return "";
        }
        final UploadRequest result = AttachmentUploader.upload(fileName, TextUtils.join(";", groupChatThread.membersMap.keySet()), type,
                thumbnailPath, event);
        // The file size is added to transferredBytes, on top of any footer size already counted by
        // setByteSize.
        event.transferredBytes += result.fileSize;
        return result.fileName;
    }

    @Override
    public final int downloadAttachment(Context context, String fileName, String groupId) {
        // The recipient list is built the same way as in uploadData: member keys joined with ";".
        // An unknown group sends nothing and answers 404.
        GroupChatThreadData groupChatThread = GroupChatRepository.getInstance().findThreadByNumber(context, groupId);
        if (groupChatThread == null) {
            return 404;
        }
        return AttachmentUploader.uploadRecipients(TextUtils.join(";", groupChatThread.membersMap.keySet()), fileName);
    }

    /**
     * The local thread changes only after the server accepts the request. The members in data1 are
     * then merged in with status WAITING, as send does for incoming ADD_MEMBER events.
     */
    private static void sendAddMembers(EventData event, Context context) {
        final AddMember addMember = new AddMember(event.number, event.getExtra("data1"));
        final HttpActionTask addMemberTask = new HttpActionTask(context);
        final HttpActionResponse addMemberResponse = addMemberTask.executeSync(addMember);
        if (OK == addMemberResponse.getStatus()) {
            final GroupChatThreadData thread = GroupChatRepository.getInstance().findThreadByNumber(context, event.number);
            if (thread != null) {
                final Map<String, GroupChatMemberData> participants = parseMemberList(event.getExtra("data1"));
                // A malformed member list still lets the event be marked synced with the server's
                // id, only without the local merge.
                if (participants != null) {
                    for (GroupChatMemberData member : participants.values()) {
                        member.setStatus(GroupChatMemberData.Status.WAITING);
                    }
                    thread.addMembers(participants);
                    GroupChatRepository.getInstance().saveThread(context, event.number, thread);
                }
            }
            event.confId = addMemberResponse.getValues()[0];
            event.state = 3;
            event.markSynced(context);
        } else {
            event.setError(context, Integer.toString(addMemberResponse.getCode()));
        }
    }

    /**
     * Asks the server for the group named by event.number and casts the response data to
     * GroupChatThreadData. Any non-OK status returns null, which callers treat as "no thread".
     */
    private static GroupChatThreadData fetchThread(EventData event, Context context) {
        final GetGroup thread = new GetGroup(event.number);
        final HttpActionTask groupTask = new HttpActionTask(context);
        final HttpActionResponse threadResponse = groupTask.executeSync(thread);
        if (OK == threadResponse.getStatus()) {
            return  (GroupChatThreadData) threadResponse.getData();
        }
        return null;
    }

    /**
     * Joins getHiddenPath("avatars/") with the group number and ".jpg", so number 123 gives that
     * directory followed by "123.jpg".
     */
    private static String avatarPath(EventData event) {
        return StorageUtils.getHiddenPath("avatars/") + event.number + ".jpg";
    }

    /**
     * Returns the code from AvatarManager.downloadGroupAvatar for the full-size image, which send
     * compares with 2.
     */
    private static int uploadFullSizeAvatar(String groupId) {
        VippieApplication.getSipManager().isHandlerReady();
        return AvatarManager.downloadGroupAvatar(groupId, AvatarManager.AvatarType.FULL_SIZE, "image");
    }

    /**
     * Same as the full-size helper but for the group video thumbnail, returning the download's
     * result code.
     */
    private static int uploadGroupVideoThumbnail(String groupId) {
        VippieApplication.getSipManager().isHandlerReady();
        return AvatarManager.downloadGroupAvatar(groupId, AvatarManager.AvatarType.GROUP_VIDEO_THUMBNAIL, "video-thumbnail");
    }

    /**
     * Parses a JSON array of member objects into a map keyed by each member's th_pa_data1 value.
     * If two entries share a key, the later one wins.
     */
    private static Map<String, GroupChatMemberData> parseMemberList(String memberList) {
        if (!TextUtils.isEmpty(memberList)) {
            try {
                final JSONArray jsonArray = new JSONArray(memberList);
                final Map<String, GroupChatMemberData> result = new HashMap<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    final GroupChatMemberData p = GroupChatMemberData.fromJson(
                            jsonArray.getJSONObject(i), GroupChatMemberData.Type.MEMBER);
                    result.put(p.getData("th_pa_data1"), p);
                }
                return result;
            } catch (JSONException e) {
                Log.e(TAG, "", e);
            }
        }
        return null;
    }
}
