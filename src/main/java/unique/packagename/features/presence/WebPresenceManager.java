/*
 * Tracks contact presence through an HTTP presence endpoint and SIP, and publishes the user's own
 * status. Every network call goes through sendRequest, which posts a method name as "m" and an
 * optional JSON payload as "pm" to the "/presence" URL. These calls run as tasks on a
 * LooperExecutor that onLogin starts. Contact states land in two PresenceStore objects and are
 * announced with a broadcast whose action is "onPresenceChanged:" plus the login;
 * registerPresenceChangedReceiver listens for that same action. The buddy-list fetch is throttled
 * by an expiry time, a last-modified date and a body hash, all kept as AccountManager user data.
 */
package unique.packagename.features.presence;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.jalvatra.sip.PresenceHandler;
import com.jalvatra.sip.PresencePublisher;
import com.jalvatra.sip.SipUri;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.features.presence.model.BuddyPresence;
import unique.packagename.features.presence.model.PresenceInfoJson;
import unique.packagename.features.profile.ProfileEditor;
import unique.packagename.features.profile.ProfileInfo;
import unique.packagename.features.profile.UserProfileManager;
import unique.packagename.http.BasicAuthHttp;
import unique.packagename.http.FullResponse;
import unique.packagename.http.HeaderPair;
import unique.packagename.presence.ContactsPresenceStore;
import unique.packagename.presence.PrefsPresenceStore;
import unique.packagename.presence.PresenceManager;
import unique.packagename.presence.PresenceStore;
import unique.packagename.sip.PresenceInfo;
import unique.packagename.util.DateFormatUtil;
import unique.packagename.util.LooperExecutor;
import unique.packagename.util.StringUtils;
import unique.packagename.util.imageloader.AppImageLoader;

public final class WebPresenceManager implements PresenceHandler, PresencePublisher {
	
	/**
	 * All network requests and SIP tasks run here rather than on the calling thread; requestStart
	 * is called in onLogin.
	 */
	LooperExecutor executor = new LooperExecutor();
	PresenceStore contactsStore;
	PresenceStore prefsStore;
	Context context;
	
	/**
	 * Number of registered receivers per SipUri, relying on SipUri equality. A SIP subscribe is
	 * sent when a URI goes from 0 to 1 and an unsubscribe when it drops from 1 to 0.
	 */
	private Map<SipUri, Integer> subscriptionCounts = new HashMap<SipUri, Integer>();
	
	// Fetches the last active state of the contact named in a presence intent
	private BroadcastReceiver presenceReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("betlic.fortis.yungo.SIP_PRESENCE".equals(action)) {
				
				try {
					// Only the user part of EXTRA_URI is used; it is both the request's "l" value
					// and the key under which the result is stored and broadcast.
					String login = SipUri.parse(intent.getStringExtra("EXTRA_URI")).user;

					final JSONObject request = new JSONObject();
					request.put("l", login);

					try {
						// The lookup runs later on the executor under the task name
						// "getLastActive"; a scheduling failure is logged and the intent is
						// dropped.
						WebPresenceManager.this.executor.executeAtTime("getLastActive", 1000, new Runnable() {

							@Override
							public void run() {
								FullResponse response = WebPresenceManager.sendRequest("getLastActive", request, null);
								new StringBuilder("method:getLastActive response:").append(response.body);
								try {
									JSONObject presenceJson = new JSONObject(response.body);
									// The JSON response becomes a PresenceInfo, which is written
									// to prefsStore so that getPresence returns it, and is then
									// broadcast to the receivers for that login.
									PresenceInfo presence = new PresenceInfoJson(presenceJson);
									Map<String, PresenceInfo> presencesMap = new HashMap<String, PresenceInfo>();
									presencesMap.put(login, presence);
									prefsStore.setPresences(presencesMap);
									WebPresenceManager.this.notifyPresenceChanged(login, presence.presenceStatus, presence.presenceLastChange);							
								} catch (JSONException e) {
									Log.w("WebPresenceManager", "Cannot parse last active response", e);
								} catch (ParseException e) {
									Log.w("WebPresenceManager", "Cannot parse last active date", e);
								}
							}
						});
					} catch (Exception e) {
						Log.w("WebPresence", e);
					}
					
				} catch (JSONException e) {
					Log.e("WebPresenceManager", "Problem sending web presence refresh action", e);
				}
				
			}
		}
	};
	
	public WebPresenceManager(Context context) {
		this.context = context;
		this.contactsStore = new ContactsPresenceStore(this.context);
		this.prefsStore = new PrefsPresenceStore(this.context);
	}

	@Override
	public void refreshBuddyStatus() {
		scheduleBuddyCheck();
	}

	@Override
	public void onForeground() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("betlic.fortis.yungo.SIP_PRESENCE");
		filter.addAction("betlic.fortis.yungo.SIP_PRESENCE_NOTIFY");
		try {
			// This filter also includes the NOTIFY action, unlike registerPresenceReceiver; a
			// registration failure is logged and ignored.
			context.registerReceiver(presenceReceiver, new IntentFilter(filter));
		} catch (Exception e) {
			// Ignore - already registered
			Log.w("WebPresenceManager", "Error registering presenceReceiver for presences-" +
					" already registered?" + e);
		}
		
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onBackground() {
		unregisterPresenceReceiver();
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onRegistrationStatusChanged(int newStatus, int oldStatus) {
		// Only a change to 200 triggers publishPresence(false, false), which sends neither HTTP
		// update and only queues the SIP publish of the current status and text.
		if (newStatus != oldStatus && newStatus == 200) {
			publishPresence(false, false);
		}
	}

	@Override
	public PresenceInfo getPresence(SipUri uri, long currentTime) {
		// A null URI gets the shared unknown presence; otherwise the value comes from prefsStore
		// by user part, where the presenceReceiver results are stored.
		return (uri == null) ? PresenceManager.unknownPresence : this.prefsStore.getPresence(uri.user, currentTime);
	}

	@Override
	public void registerPresenceChangedReceiver(Context context, SipUri uri, long currentTime, BroadcastReceiver remoteReceiver) {
		new StringBuilder("registerPresenceChangedReceiver on uri:").append(uri);
		// The action matches the one built in notifyPresenceChanged, so this receiver gets
		// broadcasts for uri.user only.
		context.registerReceiver(remoteReceiver, new IntentFilter("onPresenceChanged:" + uri.user));

		Integer count = this.subscriptionCounts.get(uri);
		if (count == null) {
			count = Integer.valueOf(0);
		}

		// Example: the first receiver for a URI queues a subscribe and sets the count to 1; a
		// second sets it to 2 and, as no new subscribe is sent, re-broadcasts the stored presence
		// so the new receiver gets the current state.
		if (count.intValue() == 0) {
			this.executor.execute(new PresenceSubscribeTask(this, uri, true));
			this.subscriptionCounts.put(uri, Integer.valueOf(1));
		} else {
			this.subscriptionCounts.put(uri, Integer.valueOf(count.intValue() + 1));
			
			PresenceInfo presence = this.prefsStore.getPresence(uri.user, currentTime);
			this.notifyPresenceChanged(uri.user, presence.presenceStatus, presence.presenceLastChange);
		}
	}

	@Override
	public void unregisterPresenceChangedReceiver(Context context, SipUri uri, BroadcastReceiver remoteReceiver) {
		new StringBuilder("unregisterPresenceChangedReceiver from uri:").append(uri);
		context.unregisterReceiver(remoteReceiver);

		Integer count = this.subscriptionCounts.get(uri);
		if (count == null) {
			count = Integer.valueOf(0);
		}
		// Example: count 2 becomes 1 and the subscription stays; count 1 queues an unsubscribe and
		// removes the entry; an absent count only unregisters the receiver.
		if (count.intValue() > 1) {
			this.subscriptionCounts.put(uri, Integer.valueOf(count.intValue() - 1));
		} else if (count.intValue() == 1) {
			this.executor.execute(new PresenceSubscribeTask(this, uri, false));
			this.subscriptionCounts.remove(uri);
		}
	}

	@SuppressWarnings("incomplete-switch")
	@Override
	public void publishPresence(boolean publishStatus, boolean publishText) {
		final ProfileInfo profile = UserProfileManager.getInstance();
		
		if (publishStatus) {
			final int status = profile.getPresenceStatus();
			
			try {
				final JSONObject request = new JSONObject();
				
				// Profile status codes map to names: 4 is "away", 5 "busy", 2 "online", and any
				// other value, including unknown ones, is sent as "logged out".
				switch(status) {
				case 4:
					request.put("s", "away");
					break;
				case 5:
					request.put("s", "busy");
					break;
				case 2:
					request.put("s", "online");
					break;
				default:
					request.put("s", "logged out");
				}
				
				// The payload is built on the calling thread but sent as "setStatus" on the
				// executor.
				this.executor.execute(new Runnable() {

					@Override
					public void run() {
						FullResponse response = WebPresenceManager.sendRequest("setStatus", request, null);
						new StringBuilder("method:setStatus response:").append(response.body);
					}
					
				});
				
			} catch (JSONException e) {
				Log.e("WebPresenceManager", "Cannot parse json", e);
			}
		}
		
		if (publishText) {
			final String text = profile.getPresenceText();
			
			try {
				final JSONObject request = new JSONObject();
				request.put("ts", text);

				this.executor.execute(new Runnable() {

					@Override
					public void run() {
						FullResponse response = WebPresenceManager.sendRequest("setTextStatus", request, null);
						new StringBuilder("method:setTextStatus response:").append(response.body);
					}
				});
			} catch (Exception e) {
				Log.w("WebPresence", e);
			}
		}

		// This runs regardless of the two flags, so every call queues a SIP publish of the current
		// profile status and text.
		this.executor.execute(new PresenceStatusTask(profile.getPresenceStatus(), profile.getPresenceText()));
	}

	/** The engine's publisher call (the drawer's status dialog) is publishPresence. */
	@Override
	public void publish(boolean statusChanged, boolean textChanged) {
		publishPresence(statusChanged, textChanged);
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onLogin() {
		// The executor is started before anything is scheduled on it; then last-active is sent,
		// the buddy check is queued and the presence receiver is registered.
		this.executor.requestStart();
		scheduleLastActive();
		scheduleBuddyCheck();
		registerPresenceReceiver();
	}

	@Override
	public void onLogout() {
		// Logout also sends setLastActive, then stops listening for presence intents.
		scheduleLastActive();
		unregisterPresenceReceiver();
	}
	
	static FullResponse sendRequest(String method, JSONObject request, List<HeaderPair> headers) {
		BasicAuthHttp client = new BasicAuthHttp();
		String uri = VippieApplication.getStorage().buildUrl("/presence");
		
		List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		params.add(new BasicNameValuePair("m", method));
		// With a null request, only the method name is sent; headers may be null.
		if(request != null) {
			params.add(new BasicNameValuePair("pm", request.toString()));
		}
		return client.postFull(params, uri, headers);
	}
	
	private void scheduleLastActive() {
		// Sends "setLastActive" with no payload under a named task; the response is not checked.
		this.executor.executeAtTime("setLastActive", 4000, new Runnable() {

			@Override
			public void run() {
				FullResponse response = WebPresenceManager.sendRequest("setLastActive", null, null);
				new StringBuilder("method:setLastActive response:").append(response.body);
			}
		});
	}
		
	private void scheduleBuddyCheck() {
		// Queued under the name "getCompanyBuddyStatus" and run on the executor;
		// refreshBuddyStatus and onLogin both schedule it.
		this.executor.executeAtTime("getCompanyBuddyStatus", 3000, new Runnable() {
			
			@Override
			public void run() {
				AccountManager accountManager = AccountManager.get(context);
				Account account = AccountAuthenticator.getAccount(context);
				// Without an account manager or account there is nowhere to keep the expiry, date
				// or hash, so the check is skipped.
				if (accountManager == null || account == null) {
					return;
				}
				
				// Until the stored pres_expire time passes, no request is made.
				if (isCheckExpired(accountManager, account)) {
					List<HeaderPair> headers = new ArrayList<HeaderPair>();
					// The server Date from the last 200 response is sent back as
					// If-Modified-Since.
					String lastCheckDate = accountManager.getUserData(account, "pres_last_date");
					if (!TextUtils.isEmpty(lastCheckDate)) {
						headers.add(new HeaderPair("If-Modified-Since", lastCheckDate));
					}
					
					FullResponse response = WebPresenceManager.sendRequest("getCompanyBuddyStatus", null, headers);
					
					// Any status other than 200, including 304 after If-Modified-Since, ends the
					// check with the stored date, expiry and hash unchanged.
					if (response.statusCode != HttpStatus.SC_OK) {
						Log.w("WebPresenceManager", "get buddy list wrong response status:" + response.statusCode);
						return;
					}
					
					new StringBuilder("get buddy list lastCheckDate:").append(lastCheckDate)
						.append("|date:").append(response.date)
						.append("|expires:").append(response.expires);
				
					// The response Date is kept for the next request's If-Modified-Since header.
					if (!TextUtils.isEmpty(response.date)) {
						accountManager.setUserData(account, "pres_last_date", response.date);
					}
						
					// An empty or "-1" Expires value leaves pres_expire as it was, so
					// isCheckExpired keeps returning true once the old time has passed.
					if (!TextUtils.isEmpty(response.expires) && !"-1".equals(response.expires)) {
						try {
							Date expireDate = DateFormatUtil.parseDate(response.expires);
							Date now = Calendar.getInstance().getTime();
							
							// An expiry already in the past is replaced with now plus 5 minutes,
							// stored as epoch milliseconds.
							if (expireDate.before(now)) {
								Log.w("WebPresenceManager", "Wrong expiration time. Set expiration to 5 minutes by default");
								Calendar defaultExpire = Calendar.getInstance();
								defaultExpire.add(Calendar.MINUTE, 5);
								accountManager.setUserData(account, "pres_expire", 
										Long.toString(defaultExpire.getTimeInMillis()));
							} else {
								accountManager.setUserData(account, "pres_expire", 
										Long.toString(expireDate.getTime()));
							}
						} catch (ParseException e) {
							Log.e("WebPresenceManager", "ParseException", e);
						}
					}
						
					// An empty body changes no presence data.
					if (!TextUtils.isEmpty(response.body)) {
						String lastHash = accountManager.getUserData(account, "presence_hash");
						String hash = StringUtils.hash(response.body);
						// If the body hashes to the stored value, nothing is parsed and the
						// contacts store is not rewritten.
						if (!StringUtils.isEmpty(lastHash) && lastHash.equals(hash)){
							return;
						}
						new StringBuilder("get buddy response: ").append(response.body);
							
						// The new hash is stored before parsing; both catch blocks clear it, so a
						// body that fails to parse is parsed again on the next fetch.
						accountManager.setUserData(account, "presence_hash", hash);
						try {
							JSONArray array = new JSONArray(response.body);
							final String myLogin = UserProfileManager.getInstance().getLogin();
							BuddyPresence buddy;
							Map<String, PresenceInfo> presencesMap = new HashMap<String, PresenceInfo>();
							for (int i = 0; i < array.length(); i++) {
								buddy = new BuddyPresence(array.getJSONObject(i));
								presencesMap.put(buddy.login, buddy);
								
								// The user's own entry in the list also updates the local profile:
								// presence text, avatar timestamp and, when the video timestamp
								// differs, the video avatar.
								if (myLogin.equals(buddy.login)) {
									ProfileEditor editor = UserProfileManager.getInstance().edit();
									editor.setPresenceText(buddy.presenceText);
									editor.setAvatarTimestampFromDate(buddy.avatarDate);
									
									ProfileInfo profileInfo = UserProfileManager.getInstance();
									
									// On a video timestamp change, the avatar file is deleted and
									// the old thumbnail URL and video file are evicted from the
									// image cache, so the next load fetches fresh images.
									if (profileInfo.getProfileVideoTimestamp() != buddy.videoTimestamp) {
										String videoId = profileInfo.getVideoFileId();
										StringBuilder oldThumbnailUri = new StringBuilder(
												VippieApplication.getStorage().buildUrl("avatar/video/thumbnail")).append("/").append(videoId);
										
										// delete avatar
										File currAvatar = new File(profileInfo.getAvatarPath());
										if (currAvatar.exists()) {
											currAvatar.delete();
										}
											
										String oldThumbnail = oldThumbnailUri.toString();
										String oldAvatarFile = "file:/" + AvatarManager.contactVideoFile(videoId).getPath();
											
										// remove from cache
										AppImageLoader.getInstance().removeCachedAvatar(oldThumbnail);
										AppImageLoader.getInstance().removeCachedAvatar(oldAvatarFile);
										
										editor.setProfileVideoTimestamp(buddy.videoTimestamp);
										
										// The existing video id is kept when the buddy has a
										// video, and cleared to an empty string otherwise.
										if(buddy.hasVideo) {
											editor.setVideoFileId(videoId);
										} else {
											editor.setVideoFileId("");
										}
									}
									
									// Profile changes are committed and broadcast once for each
									// matching entry.
									editor.commitAndBroadcast(WebPresenceManager.this.context);
								}
									
							}
							// All parsed entries, including the user's own, are written to the
							// contacts store in one call keyed by login.
							WebPresenceManager.this.contactsStore.setPresences(presencesMap);
						} catch (JSONException e) {
							accountManager.setUserData(account, "presence_hash", null);
							Log.w("WebPresenceManager", "Cannot parse buddy list response", e);
						} catch (ParseException e) {
							accountManager.setUserData(account, "presence_hash", null);
							Log.w("WebPresenceManager", "Cannot parse buddy list date", e);
						}
					}
				}
			}
		});
	}

	/**
	 * Returns false only when pres_expire holds a number of milliseconds later than now. Example:
	 * a value of now plus 60000 returns false, while a missing, non-numeric or past value returns
	 * true.
	 */
	static boolean isCheckExpired(AccountManager accountManager, Account account) {
		String expireDate = accountManager.getUserData(account, "pres_expire");
		if (!TextUtils.isEmpty(expireDate)) {
			try {
				Date expire = new Date(Long.parseLong(expireDate));
				Date now = Calendar.getInstance().getTime();
				if (expire.after(now)) {
					return false;
				}
			} catch (NumberFormatException e) {
				Log.w("WebPresenceManager", "Wrong expiration time. Return isLastCheckExpired as true");
			}
		}
		return true;
	}

	void notifyPresenceChanged(String fromUri, int status, long timestamp) {
		new StringBuilder("notifyActiveChanged:").append(fromUri)
			.append(" status:").append(status)
			.append(" timestamp:").append(timestamp);
		// Receivers registered for this login through registerPresenceChangedReceiver get the
		// intent.
		Intent intent = new Intent("onPresenceChanged:" + fromUri);
		intent.putExtra("onPresenceChangedStatusExtra", status);
		// The timestamp extra is added only when positive, so receivers must handle its absence.
		if (timestamp > 0) {
			intent.putExtra("onPresenceChangedTimestampExtra", timestamp);
		}
		context.sendBroadcast(intent);
	}
	
	/**
	 * Synchronized with unregisterPresenceReceiver; a registration failure is logged, not thrown.
	 */
	private synchronized void registerPresenceReceiver() {
		try {
			context.registerReceiver(presenceReceiver, new IntentFilter("betlic.fortis.yungo.SIP_PRESENCE"));
		} catch (Exception e) {
			// Ignore - already registered
			Log.w("WebPresenceManager", "Error registering presenceReceiver for presences-" +
					" already registered?" + e);
		}
	}
	
	private synchronized void unregisterPresenceReceiver() {
		try {
			// Called from both onBackground and onLogout; unregistering a receiver that is not
			// registered throws, which is logged and ignored.
			context.unregisterReceiver(presenceReceiver);
		} catch (Exception e) {
			// Ignore - not currently registered
			Log.w("WebPresenceManager", "Unregistering presence receiver");
		}
	}
}
