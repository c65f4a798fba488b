/*
 * Parses group-chat events, both from server JSON and from message bodies that start with a "~[GC
 * M:'code' GID:n MID:n MB:...]" header. parse fills the fields directly instead of using
 * parseCommon. It then runs handleContent on the "mb" body with no sender, and finally
 * updateStatus, whose result depends on the subType handleContent chose. handleContent maps the
 * header code to a GcType through a static table and updates the group number and message id.
 * Receipts and notifications record their details in extras and return null content, while
 * messages keep their text and metadata. Helper methods resolve member numbers to contact names.
 */
package unique.packagename.events.data.parser;

import android.text.TextUtils;
import android.util.Log;

import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipUri;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.contacts.ContactResolver;
import unique.packagename.contacts.ContactSourceHolder;
import unique.packagename.events.EventsContract;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.GroupChatEventData;
import unique.packagename.events.data.GroupChatNotificationEventData;
import unique.packagename.events.data.thread.ThreadData;
import unique.packagename.events.data.thread.params.GroupChatMemberData;
import unique.packagename.util.DateFormats;
import unique.packagename.util.PhoneNumberFormatter;

public class GroupChatEventDataParser extends BaseEventDataParser implements TextEventDataParser {

	private static final String TAG = GroupChatEventDataParser.class.getSimpleName();
	/**
	 * Groups:
	 * 1: (\\w*) - type code
	 * 2: (\\d+) - GID
	 * 3: (\\d+) - MID
	 * 4: ([^\\]]*) - MB
	 * 5: (\{.*\}) - meta
	 * 6: (.*) - mb
	 */
	private static final Pattern GROUP_CHAT_PATTERN = Pattern.compile("(?:~\\[GC M:\\'(\\w*)\\' GID:(\\d+) MID:(\\d+)(?: MB:\\[?([^\\]]*)\\]?)?])?(?:(\\{.*\\}))?(.*)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	/**
	 * Filled by the GcType constructors when the enum is first used. Lookups are case-sensitive
	 * even though the pattern is not, so a code like "mg" finds nothing and is treated as MESSAGE.
	 */
	final static HashMap<String, GcType> gcTypesByCode = new HashMap<String, GcType>();

	/**
	 * Parse EventData object from JSONObject
	 * 
	 * @param json
	 *            with event data
	 * @return the parsed EventData
	 */
	@Override
	public final EventData parse(JSONObject json) {
		GroupChatEventData eventData = new GroupChatEventData();
		eventData.sourceId = json.optInt("id");
		// The group id serves as the event number; a GID in the body header overwrites it in
		// handleContent.
		eventData.setNumber(json.optString("gid"));
		eventData.confId = json.optString("mid");
		// The raw sender stays here, because handleContent replaces gcFrom only when it is given a
		// SipUri, and parse passes null.
		eventData.gcFrom = json.optString("rs");
		eventData.type = 4;

		eventData.direction = isIncoming(json.optString("sb"));
		eventData.timestamp = parseDate(json.optString("sdt"));
		eventData.isStar = json.optInt("fs");
		eventData.isDeleted = json.optInt("fd");
		if (eventData.isIncoming()) {
			eventData.setDisplayName(json.optString("dn"));
		}
		// Because no sender is passed, CM and RM receipts parsed from server JSON end up with
		// subType -1.
		handleContent(eventData, json.optString("mb"), null);
		// This must follow handleContent, because the group-chat updateStatus branches on the
		// subType set there.
		updateStatus(eventData, json.optString("ms"), json.optString("mid"));
		return eventData;
	}

	/**
	 * Each constant pairs a header code with the subType used when handleContent falls through to
	 * its default branch. This covers MG, LG, DG, JG and the DATE and EMPTY_FAKE entries.
	 */
	enum GcType {

		READ_MESSAGE("RM", 0),

		CONFIRM_MESSAGE("CM", 0),

		MESSAGE("MG", 0),

		// notification
		NOTIFICATION_NEW_GROUP("NG", EventsContract.GroupChatNotification.SubType.NEW_GROUP.getSubtype()),

		NOTIFICATION_LEAVE_GROUP("LG", EventsContract.GroupChatNotification.SubType.LEAVE_GROUP.getSubtype()),

		NOTIFICATION_DELETE_MEMBER("DM", EventsContract.GroupChatNotification.SubType.DEL_MEMBER.getSubtype()),

		NOTIFICATION_GROUP_CHANGE("EG", 0),

		NOTIFICATION_NEW_MEMBER("NM", EventsContract.GroupChatNotification.SubType.ADD_MEMBER.getSubtype()),

		NOTIFICATION_DELETE_GROUP("DG", EventsContract.GroupChatNotification.SubType.DEL_GROUP.getSubtype()),

		NOTIFICATION_JOIN_GROUP("JG", EventsContract.GroupChatNotification.SubType.JOIN_GROUP.getSubtype()),

		DATE("DATE", 50),

		EMPTY_FAKE("empty_fake", 51);

		private int type;

		/**
		 * Each constant registers its own code, and a repeated code would replace the earlier
		 * entry in the map.
		 */
		GcType(String code, int type) {
			this.type = type;
			gcTypesByCode.put(code, this);
		}

		public final int getType() {
			return type;
		}

		public static GcType fromString(String subtype) {
			return gcTypesByCode.get(subtype);
		}
	}

	/**
	 * Differs from the base version in two ways when a message id is present. An incoming event
	 * whose subType is recognised as a notification subtype always gets state 2, whatever "ms"
	 * says. An outgoing event is changed only while its state is still 0, so a state set earlier
	 * by handleContent is kept.
	 */
	@Override
	protected final void updateStatus(EventData event, String ms, String mid) {
		if (TextUtils.isEmpty(mid)) {
			if (event.direction == 1) {
				event.state = 2;
			} else if (event.direction == 0) {
				event.state = 3;
			}
		} else if (event.direction == 1) {
			EventsContract.GroupChatNotification.SubType subtype = EventsContract.GroupChatNotification.SubType.fromSubtype(event.subType);
			if (subtype != null) {
				event.state = 2;
			} else {
				switch (ms) {
					case "s":
						event.state = 0;
						event.setNew(true);
						event.dirty = 1;
						break;
					case "r":
						event.state = 2;
						event.setNew(false);
						break;
					case "d":
						event.state = 1;
						event.setNew(true);
						break;
				}
			}
		} else if (event.direction == 0 && event.state == 0) {
			switch (ms) {
				case "s":
					event.state = 1;
					break;
				case "r":
					event.state = 3;
					break;
				case "d":
					event.state = 2;
					break;
			}
		}
    }

	@Override
	public final boolean accepts(JSONObject json) {
		return "g".equals(json.optString("s"));
	}

	@Override
	public final boolean matchesBody(String body) {
		// This is a plain, case-sensitive prefix test, stricter than the case-insensitive pattern
		// used afterwards.
		return body.startsWith("~[GC");
	}

	@Override
	public final String handleContent(EventData eventData, String content, SipUri from) {

		Matcher matcher = GROUP_CHAT_PATTERN.matcher(content);

		// Every part of the pattern is optional, so text without a header still matches here. For
		// example, "hello" leaves groups 1–3 null, takes the MESSAGE path, gets subType 0 and ends
		// up with data1 "hello".
		if (matcher.find()) {
            // With a sender, the formatted sender number replaces gcFrom, and a non-empty sender
            // display name replaces the display name.
            if (from != null) {
                eventData.gcFrom = PhoneNumberFormatter.format(from.number);
                if (!TextUtils.isEmpty(from.displayName)) {
                    eventData.setDisplayName(from.displayName);
                }
            }
            if (matcher.group(2) != null) {
                eventData.setNumber(matcher.group(2).trim());
            }
            if (matcher.group(3) != null) {
                eventData.confId = matcher.group(3);
            }
            // An absent or unknown code falls back to an ordinary message.
            GcType type = GcType.MESSAGE;
            if (matcher.group(1) != null) {
                GcType codeType = GcType.fromString(matcher.group(1));
                if (codeType != null) {
                    type = codeType;
                }
            }
            switch (type) {
                // A receipt from a known sender turns the event into an outgoing status: CM gives
                // state 2 and RM gives state 3, both with subType 0. Without a sender the subType
                // becomes -1. In both cases no content is returned.
                case CONFIRM_MESSAGE:
                    if (from == null) {
                        eventData.subType = -1;
                    } else {
                        eventData.direction = 0;
                        eventData.state = 2;
                        eventData.subType = 0;
                    }
                    content = null;
                    break;
                case READ_MESSAGE:
                    if (from == null) {
                        eventData.subType = -1;
                    } else {
                        eventData.direction = 0;
                        eventData.state = 3;
                        eventData.subType = 0;
                    }
                    content = null;
                    break;
                case NOTIFICATION_GROUP_CHANGE:
                    applyNotification(eventData, matcher);
                    content = null;
                    break;
                case NOTIFICATION_NEW_MEMBER:
                    addMembers(eventData, matcher.group(4));
                    content = null;
                    break;
                case NOTIFICATION_DELETE_MEMBER:
                    // Quotes are stripped from MB before the comparison. If the number equals our
                    // own SIP username, the event becomes DEL_YOU; otherwise the number is stored
                    // in data1 and the member's name in data2.
                    String deletedMember = matcher.group(4) == null ? "" : matcher.group(4).replace("'", "");
                    if (VippieApplication.getSettings().getSipUsername().equals(deletedMember)) {
                        eventData.subType = EventsContract.GroupChatNotification.SubType.DEL_YOU.getSubtype();
                    } else {
                        eventData.subType = EventsContract.GroupChatNotification.SubType.DEL_MEMBER.getSubtype();
						if (!TextUtils.isEmpty(deletedMember)) {
							eventData.putExtra("data1",deletedMember);
							setContactName(deletedMember, eventData);
						}
                    }
                    content = null;
                    break;
                case NOTIFICATION_NEW_GROUP:
                    eventData.subType = EventsContract.GroupChatNotification.SubType.NEW_GROUP.getSubtype();
                    // The new group's subject is read from the "gs" string. It names the thread
                    // and is also stored in data2; malformed JSON only logs a warning.
                    if (!TextUtils.isEmpty(matcher.group(5))) {
                        try {

                            JSONObject jsonObject = new JSONObject(matcher.group(5));
                            eventData.thread = new ThreadData(eventData, jsonObject.optString("gs"));
                            eventData.putExtra("data2", jsonObject.optString("gs"));

                        } catch (JSONException jex) {
                            Log.w(TAG, "Cannot parse json:" + matcher.group(5));
                        }
                    }
                    content = null;
                    break;
                default:
                    // For example, "~[GC M:'MG' GID:12 MID:34]{...}hi" sets number "12", confId
                    // "34" and data1 "hi", and returns "{...}hi". The metadata is returned
                    // together with the text.
                    eventData.subType = type.getType();
                    eventData.putExtra("data1", matcher.group(6));
                    String meta = "";
                    if (!TextUtils.isEmpty(matcher.group(5))) {
                        meta = matcher.group(5);
                        String replyId = extractReplayText(meta);
                        if (!TextUtils.isEmpty(replyId)) {
                            eventData.tag = replyId;
                        }
                    }
                    content = meta + matcher.group(6);
                    break;
            }
        } else {
			eventData.putExtra("data1", content);
        }
		return content;
	}


	/**
	 * Keys are tried in the order gs, ae, ve, gm, and only the first one present is used. A
	 * missing nested key throws and is logged, by which point subType may already be set.
	 */
	private static void applyNotification(EventData eventData, Matcher matcher) {
		// A notification without JSON metadata gets subType -1.
		if (TextUtils.isEmpty(matcher.group(5))) {
			eventData.subType = -1;
		} else {
			try {
				JSONObject jsonObject = new JSONObject(matcher.group(5));
				if (jsonObject.has("gs")) {
					JSONObject groupSubject = jsonObject.getJSONObject("gs");
					eventData.thread = new ThreadData(eventData, groupSubject.getString("new"));
					eventData.putExtra("data2", groupSubject.getString("new"));
					eventData.putExtra("data1", groupSubject.getString("old"));
					eventData.subType = EventsContract.GroupChatNotification.SubType.SUBJECT_CHANGE.getSubtype();
				} else if (jsonObject.has("ae")) {
					eventData.subType = EventsContract.GroupChatNotification.SubType.PHOTO_CHANGE.getSubtype();
					if ("1".equals(jsonObject.getJSONObject("ae").getString("new"))) {
						try {
							// The "at" time is parsed with timeFormat and stored in data1 as epoch
							// milliseconds.
							eventData.putExtra("data1",Long.toString(DateFormats.timeFormat.parse(jsonObject.getJSONObject("at").getString("new")).getTime()));
						} catch (ParseException ex) {
							Log.e(TAG, "Cannot parse date", ex);
						}
					}
				} else if (jsonObject.has("ve")) {
					eventData.subType = EventsContract.GroupChatNotification.SubType.VIDEO_CHANGE.getSubtype();
					if ("1".equals(jsonObject.getJSONObject("ve").getString("new"))) {
						try {
							eventData.putExtra("data1",Long.toString(DateFormats.timeFormat.parse(jsonObject.getJSONObject("vt").getString("new")).getTime()));
						} catch (ParseException ex) {
							Log.e(TAG, "Cannot parse date", ex);
						}
					}
				} else if (jsonObject.has("gm")) {
					JSONArray array = jsonObject.getJSONArray("gm");
					final int length = array.length();
					// Each entry overwrites subType, data1 and data2, so only the last admin
					// change in the array remains on the event.
					for (int i = 0; i < length; i++) {
						JSONObject json = array.getJSONObject(i);
						String administrator = json.getString("l");
						if (json.getJSONObject("a").getBoolean("new")) {
							eventData.subType = EventsContract.GroupChatNotification.SubType.ADD_ADMINS.getSubtype();
							eventData.putExtra("data1",administrator);
							setContactName(administrator, eventData);
						} else {
							eventData.subType = EventsContract.GroupChatNotification.SubType.DEL_ADMINS.getSubtype();
							eventData.putExtra("data1",administrator);
							setContactName(administrator, eventData);
						}
					}
				}
			} catch (JSONException ex) {
				Log.w(TAG, "Cannot parse json:" + matcher.group(5));
			}
		}
	}

	/**
	 * The subType is always set to ADD_MEMBER, even when MB is empty. For example, "'111','222'"
	 * is split on commas, stripped of quotes, and gives two waiting members. A member with no
	 * contact is named by its number. The list is stored in data1 as JSON.
	 */
	private static void addMembers(EventData eventData, String members) {
		eventData.subType = EventsContract.GroupChatNotification.SubType.ADD_MEMBER.getSubtype();
		if (!TextUtils.isEmpty(members)) {
			final List<GroupChatMemberData> groupChatParticipantsData = new ArrayList<GroupChatMemberData>();
			ContactResolver contactResolver = ContactSourceHolder.contactSource;
			String[] membersArrays = members.split(",");
			for (int i = 0; i < membersArrays.length; i++) {
                String sipNumber = membersArrays[i].replace("'", "");
				Contact contact = contactResolver.findContactByNumberOrCreate(sipNumber,false);
				if (contact != null) {
					groupChatParticipantsData.add(GroupChatMemberData.createWaiting(sipNumber, contact.name, null));
				} else {
					groupChatParticipantsData.add(GroupChatMemberData.createWaiting(sipNumber, sipNumber, null));
				}
			}
			String json = GroupChatNotificationEventData.membersToJson(groupChatParticipantsData).toString();
            eventData.putExtra("data1",json);
		}
	}

    /**
     * The resolved name goes into data2; if the lookup returns null, data2 is left as it was.
     */
    private static void setContactName(String number, EventData eventData) {
        Contact contact = ContactSourceHolder.contactSource.findContactByNumberOrCreate(number,false);
        if (contact != null) {
            eventData.putExtra("data2", contact.name);
        }
    }
}
