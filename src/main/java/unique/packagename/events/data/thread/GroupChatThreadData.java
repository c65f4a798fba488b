/*
 * Represents a group chat thread: thread values live in the inherited data map under th_data keys,
 * and members live in membersMap keyed by login. A thread is filled from server JSON by
 * updateFromJson, from a cursor whose rows carry thread and member columns via readDataColumns, or
 * from a Parcel. persist stores the thread through ThreadData, then either deletes its member rows
 * or reconciles them with the stored copy in syncMembers. SIP info and call updates change member
 * status and the current speaker in place. fetchMembers requests group info, optionally with
 * conference status, and reports to a ThreadCallback.
 */
package unique.packagename.events.data.thread;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.events.data.thread.params.GroupChatMemberData;
import unique.packagename.events.data.thread.params.ThreadParamData;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpActionTask;
import unique.packagename.http.IHttpAction;
import unique.packagename.messages.groupchat.GroupChatLabel;
import unique.packagename.messages.groupchat.GroupChatMuteManager;
import unique.packagename.messages.groupchat.GroupChatRepository;
import unique.packagename.messages.groupchat.actions.ConferenceStatus;
import unique.packagename.messages.groupchat.actions.GetGroup;
import unique.packagename.util.DateFormats;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.StringUtils;

public class GroupChatThreadData extends ThreadData {

    public static final String logTag = GroupChatThreadData.class.getSimpleName();
    /**
     * Keyed by login: the "l" field in server JSON, or th_pa_data1 of a stored member row.
     */
    public HashMap<String, GroupChatMemberData> membersMap;
    {
        // Runs after ThreadData's constructor, so the members readDataColumns read from a cursor
        // there are kept; an initialiser on the field would empty them again.
        if (membersMap == null) membersMap = new HashMap<>();
    }
    /**
     * Login and display name of the member reported speaking by the last conference-speaking-info;
     * both are empty when nobody is speaking.
     */
    public String speakingLogin = "";
    public String speakingName = "";

    /**
     * Only the number is set; thread values stay unset until updateFromJson or a setter runs.
     */
    private GroupChatThreadData(String number) {
        this.number = number;
    }

    /**
     * Instance initialisers run before this body, so membersMap is already an empty map when
     * updateFromJson copies its keys.
     */
    private GroupChatThreadData(String id, JSONObject jsonObject) throws JSONException {
        this.number = id;
        updateFromJson(jsonObject);
    }

    /**
     * The given map is kept, not copied, so later member changes on this thread also show in the
     * caller's map; the timestamp starts at 0.
     */
    private GroupChatThreadData(String id, String name, String status, HashMap<String, GroupChatMemberData> members) {
        this.number = id;
        putData("th_data1", name);
        putData("th_data2", status);
        setTimestamp(0);
        membersMap = members;
        type = 4;
    }

    public static GroupChatThreadData createWithId(String id) {
        return new GroupChatThreadData(id);
    }

    public static GroupChatThreadData createWithData(String id, String name, HashMap<String, GroupChatMemberData> members) {
        return new GroupChatThreadData(id, name, "", members);
    }

    public static GroupChatThreadData createFromJson(String id, JSONObject jsonObject) throws JSONException {
        return new GroupChatThreadData(id, jsonObject);
    }

    public GroupChatThreadData(Cursor cursor) {
        super(cursor, 0);
    }

    public final GroupChatThreadData updateFromJson(JSONObject jsonObject) throws JSONException {
        // getString throws JSONException when gs, go, ts, at or ae is missing, leaving the fields
        // set so far in place.
        name = jsonObject.getString("gs");
        putData("th_data1", jsonObject.getString("go"));
        putData("th_data2", jsonObject.getString("ts"));

        String time = jsonObject.getString("at");
        // An empty at stores timestamp "0"; an unparsable one is logged and the previous timestamp
        // is kept.
        if (TextUtils.isEmpty(time)) {
            putData("th_data3", "0");
        } else {
            try {
                setTimestamp(DateFormats.isoDate.parse(time).getTime());
            } catch (ParseException e) {
                Log.e("GroupChatData", "cannot parse date", e);
            }
        }
        // Stored as the string "true" or "false" so isAllowEdit can parse it back; any ae other
        // than 1 means false.
        final boolean isAllowEdit = jsonObject.getInt("ae") == 1;
        data.put("th_data4", Boolean.toString(isAllowEdit));

        String version = jsonObject.optString("vt", "-1");
        // Missing, empty and "-1" all mean no avatar. Any other version stores the group number in
        // th_data6, which hasAvatar and getAvatarUrl read.
        if (StringUtils.isEmpty(version) || version.equals("-1")) { // can be -1
            version = "-1";
        }
        boolean hasAvatar = !version.equals("-1");
        if (hasAvatar) {
            setAvatarUrl(number);
        } else {
            setAvatarUrl("");
        }

        // Starts as every current login. updateMembers strikes out each login it sees, so the
        // logins left were in neither list and are removed. Example: members {a,b,c}, gm [a] and
        // gg [d] update a, add d as a guest and drop b and c.
        Set<String> ownMembers = new HashSet<>(membersMap.keySet());

        updateMembers(jsonObject.optJSONArray("gm"), GroupChatMemberData.Type.MEMBER, ownMembers);
        updateMembers(jsonObject.optJSONArray("gg"), GroupChatMemberData.Type.GUEST, ownMembers);

        for (String key : ownMembers) {
            membersMap.remove(key);
        }
        type = 4;

        return this;
    }

    /**
     * A null array, such as a missing gg key, adds nothing and strikes out nothing, so members
     * found only in that list are removed. The type applies only to members created here; existing
     * ones are updated through readFromJson.
     */
    private void updateMembers(JSONArray jsonArray, GroupChatMemberData.Type type, Set<String> ownMembers) throws JSONException {
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject memberJson = jsonArray.getJSONObject(i);
                // optString gives "" for a missing login, so all such entries share the "" key.
                final String login = memberJson.optString("l");
                if (membersMap.containsKey(login)) {
                    membersMap.get(login).readFromJson(memberJson);
                } else {
                    membersMap.put(login, GroupChatMemberData.fromJson(memberJson, type));
                }
                ownMembers.remove(login);
            }
        }
    }

    @Override
    protected final void readDataColumns(Cursor cursor, int index) {
        super.readDataColumns(cursor, index);
        // member columns follow the thread columns
        index += 11;
        // Member data is read from index + 1; with a start of 0 that is column 12.
        if (cursor.getColumnCount() >= index + 1) {
            // moveToFirst rewinds the cursor, so every row is read as a member of this one thread,
            // and the cursor ends past the last row.
            if (cursor.moveToFirst()) {
                membersMap = new HashMap<>();
                GroupChatMemberData member = new GroupChatMemberData(cursor, index + 1);
                // The first row's member is kept only when its data is non-empty; rows after it
                // are always added.
                if (!member.data.isEmpty()) {
                    membersMap.put(member.getData("th_pa_data1"), member);
                }
                while (cursor.moveToNext()) {
                    member = new GroupChatMemberData(cursor, index + 1);
                    membersMap.put(member.getData("th_pa_data1"), member);
                }
            }
        }
    }

    public final long getTimestamp() {
        if (data.get("th_data3") != null) {
            // Values written by setTimestamp or the "0" fallback always parse; other text would
            // throw NumberFormatException.
            return Long.parseLong(data.get("th_data3"));
        }
        return 0;
    }

    public final boolean isAllowEdit() {
        // Returns false until updateFromJson has stored the ae flag.
        if (data.get("th_data4") != null) {
            return Boolean.parseBoolean(data.get("th_data4"));
        }
        return false;
    }

    private void setAvatarUrl(String url) {
        putData("th_data6", url);
    }

    public final String getAvatarPath() {
        // Depends only on the group number, not on whether th_data6 is set.
        return StorageUtils.getHiddenPath("avatars/") + number + ".jpg";
    }

    public final boolean hasAvatar() {
        // True once updateFromJson has seen an avatar version other than -1.
        return !TextUtils.isEmpty(getData("th_data6"));
    }

    public final String getAvatarUrl() {
        String url = getData("th_data6");
        // The th_data6 value is turned into a URL by AvatarManager.groupVideoPath; an empty value
        // gives an empty string.
        return TextUtils.isEmpty(url) ? "" : AvatarManager.groupVideoPath(url);
    }

    private void setTimestamp(long ts) {
        data.put("th_data3", Long.toString(ts));
    }

    public final void setOwnStatus(GroupChatMemberData.Status status) {
        // Finds the signed-in user's entry by the login in settings, and does nothing when that
        // login is not a member.
        final GroupChatMemberData own = membersMap.get(VippieApplication.getSettings().getLogin());
        if (own != null) {
            own.setStatus(status);
        }
    }

    public final GroupChatMemberData.Status getOwnStatus() {
        // Returns null when the signed-in login is not a member.
        final GroupChatMemberData own = membersMap.get(VippieApplication.getSettings().getLogin());
        if (own != null) {
            return own.getStatus();
        }
        return null;
    }

    public final GroupChatMemberData getMember(String login) {
        return membersMap.get(login);
    }

    public final GroupChatMemberData removeMember(String login) {
        return membersMap.remove(login);
    }

    public final void addMembers(Map<String, GroupChatMemberData> members) {
        // putAll replaces entries that have the same login.
        membersMap.putAll(members);
    }

    @Override
    public final void persist(Context context, String threadId, int threadType, boolean update) {
        // The thread is stored first, and the member rows below use its rowId as their thread id.
        super.persist(context, threadId, threadType, update);
        if (membersMap != null) {
            if (update) {
                // On update, this thread's member rows with mime_type=1 are deleted and
                // syncMembers is not run.
                context.getContentResolver().delete(ThreadParamData.getContentUri(), "thread_id=" + rowId + " AND mime_type=1", null);
            } else { // sync of members
                syncMembers(context);
            }
        }
    }

    private void syncMembers(Context context) {
        // Compares members with the stored copy of this thread, found by number.
        GroupChatThreadData oldThread = GroupChatRepository.getInstance().findThreadByNumber(context, number);
        // A copy, so removing from it leaves membersMap intact; the logins left after the loop are
        // not stored yet.
        Map<String, GroupChatMemberData> cachedMap = new HashMap<>(membersMap);

        Map<String, GroupChatMemberData> oldMembersMap = oldThread.membersMap;
        for (GroupChatMemberData member : oldMembersMap.values()) {
            GroupChatMemberData newMember = membersMap.get(member.getData("th_pa_data1"));
            if (newMember != null) {
                // A changed member takes the stored rowId and is persisted with false; an
                // unchanged one is skipped. A stored member missing from membersMap is persisted
                // with true. Example: stored {a,b} and new {a changed, c} rewrite a, pass b with
                // true and pass c with false below.
                if (!member.equals(newMember)) {
                    newMember.rowId = member.rowId;
                    newMember.persist(context, rowId, false);
                }
            } else {
                member.persist(context, rowId, true);
            }
            cachedMap.remove(member.getData("th_pa_data1"));
        }

        for (GroupChatMemberData member : cachedMap.values()) {
            member.persist(context, rowId, false);
        }
    }

    public final void setMuted(boolean muted) {
        // Uses th_data6 as the room id, so a thread with an empty th_data6 is never muted or
        // unmuted here.
        String roomId = getData("th_data6");
        GroupChatMuteManager chatMuteManager = GroupChatMuteManager.getInstance();
        // Acts only when the requested state differs, then posts a GroupChatLabel for the room
        // before updating mutedThreads.
        if (!TextUtils.isEmpty(roomId) && chatMuteManager.isMuted(roomId) != muted) {
            GroupChatLabel label = new GroupChatLabel(roomId);
            EventBus.getDefault().post(label);
            if (muted) {
                chatMuteManager.mutedThreads.add(roomId);
            } else {
                chatMuteManager.mutedThreads.remove(roomId);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the base fields, then the member count and each login/member pair; the Parcel
        // constructor reads them back in this order.
        super.writeToParcel(dest, flags);
        dest.writeInt(membersMap.size());
        for (Map.Entry<String, GroupChatMemberData> entry : membersMap.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeParcelable(entry.getValue(), flags);
        }
    }

    protected GroupChatThreadData(Parcel in) {
        super(in);
        int size = in.readInt();
        membersMap = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            // Uses GroupChatMemberData's class loader so the member type can be found when
            // unparcelling.
            GroupChatMemberData value = in.readParcelable(GroupChatMemberData.class.getClassLoader());
            membersMap.put(key, value);
        }
    }

    @Override
    public String toString() {
        return "GroupChatThreadData{" +
                "mMembersMap=" + membersMap +
                '}';
    }

    /**
     * Unparcelling goes through the Parcel constructor above, so membersMap is restored along with
     * the base fields.
     */
    public static final Parcelable.Creator<GroupChatThreadData> CREATOR = new Parcelable.Creator<GroupChatThreadData>() {
        @Override
        public GroupChatThreadData createFromParcel(Parcel parcel) {
            return new GroupChatThreadData(parcel);
        }

        @Override
        public GroupChatThreadData[] newArray(int i) {
            return new GroupChatThreadData[i];
        }
    };

    public final void updateMemberStatus(JSONObject data, GroupChatMemberData.Type type) {
        // Looks the member up by "l". Unknown logins are only logged, unlike handleSipInfo, which
        // adds them.
        GroupChatMemberData member = getMember(data.optString("l"));
        if (member!=null) {
            member.applyJsonWithType(data, type);
        } else {
            Log.w(logTag, "Cannot found member to conf status:" + data.toString());
        }
    }

    public final void updateCallMember(JSONObject data) {
        GroupChatMemberData member = getMember(data.optString("l"));
        if (member!=null) {
            // label takes the "pid" value, or "" when it is absent.
            member.label = data.optString("pid");
        } else {
            Log.w(logTag, "Cannot found member for updateCallMember:" + data.toString());
        }
    }

    public final void fetchMembers(Context context, boolean fetchStatus, final ThreadCallback callback) {
        final GroupChatThreadData thread = this;
        // Always true, so group info is always requested and a single result goes to
        // onThreadAdded.
        final boolean fetchInfo = true;

        IHttpAction getGroupInfo = new GetGroup(thread);
        IHttpAction getGroupConferenceStatus = new ConferenceStatus(thread);

        HttpActionTask httpTask;
        httpTask = new HttpActionTask(context) {

            @Override
            public final void onResult(HttpActionResponse data) {
                super.onResult(data);

                if (callback != null) {
                    if (HttpActionResponse.Status.OK.equals(data.getStatus())) {
                        // With both actions, the parent list holds results in request order: index
                        // 0, the GetGroup result, goes to onThreadAdded, and index 1, the
                        // ConferenceStatus result, goes to onThreadRemoved.
                        if (fetchInfo && fetchStatus) {
                            List<HttpActionResponse> results = data.parent;
                            callback.onThreadAdded((GroupChatThreadData) results.get(0).getData());
                            callback.onThreadRemoved((GroupChatThreadData) results.get(1).getData());
                        } else {
                            if (fetchInfo) {
                                callback.onThreadAdded((GroupChatThreadData) data.getData());
                            } else {
                                callback.onThreadRemoved((GroupChatThreadData) data.getData());
                            }
                        }
                    } else {
                        // Any non-OK status reports only the response code; a null callback skips
                        // all reporting.
                        callback.onCode(data.getCode());
                    }
                }
            }
        };

        // The array order must match the result indices read in onResult.
        if (fetchStatus) {
            httpTask.execute(new IHttpAction[]{getGroupInfo, getGroupConferenceStatus});
        } else {
            httpTask.execute(new IHttpAction[]{getGroupInfo});
        }
    }

    public final void handleSipInfo(JSONObject json) {
        try {
            // Messages for another group id are only logged. A JSONException anywhere is caught
            // below, so fields set before it stay changed.
            if (json.getString("gid").equals(number)) {
                String command = json.getString("action");

                switch (command) {
                    case "conference-status":
                        GroupChatMemberData.Type type;
                        String login;
                        // A login key marks a member; otherwise the guest key is read. If neither
                        // exists, getString throws and nothing changes.
                        if (json.has("login")) {
                            type = GroupChatMemberData.Type.MEMBER;
                            login = json.getString("login");
                        } else {
                            type = GroupChatMemberData.Type.GUEST;
                            login = json.getString("guest");
                        }
                        GroupChatMemberData member = membersMap.get(login);
                        if (member != null) {
                            member.applyJsonWithType(json, type);
                        } else {
                            // Unknown participants are added from the server JSON rather than
                            // ignored.
                            membersMap.put(login, GroupChatMemberData.fromServerJson(json, type));
                        }
                        break;
                    case "conference-speaking-info":
                        // optInt gives 0 when speaking is absent, which clears the speaker. The
                        // name is set before the login is read, so a missing login key leaves the
                        // new name with the old login.
                        if (json.optInt("speaking") == 1) {
                            speakingName = json.getString("display_name");
                            if (json.has("login")) {
                                speakingLogin = json.getString("login");
                            } else {
                                speakingLogin = json.getString("guest");
                            }
                        } else {
                            speakingName = "";
                            speakingLogin = "";
                        }
                        break;
                    default:
                        Log.w(logTag, "Cannot recognize SipInfo action:" + json.getString("action"));
                }
            } else {
                Log.w(logTag, "Wrong group chat status:" + json);
            }
        } catch (JSONException e) {
            Log.e(logTag, "", e);
        }
    }
}
