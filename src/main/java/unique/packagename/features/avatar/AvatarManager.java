/*
 * Keeps a local vippie_avatars table in step with the server's record of contact avatar changes,
 * and downloads missing images into hidden storage folders. One Handler on its own looper runs the
 * background work in order: scheduleCheck queues a delayed message that reads the newest stored
 * avatar_last_change and passes it to checkAvatarsSince. That method asks the server for changes
 * since then, inserts or updates rows, and then fetches a thumbnail for each row whose downloaded
 * flag is "0". Static helpers build the multipart or form POSTs for upload, check, delete and
 * download, and every file download goes through sendRequestChecked, which writes the response
 * body to a path chosen by AvatarType. Registered listeners are told after each thumbnail is
 * stored or the profile avatar is refreshed, and a call state change into 200 starts either a full
 * check or a delayed incremental one.
 */
package unique.packagename.features.avatar;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.jalvatra.logging.Logger;
import com.jalvatra.account.Account2;
import com.jalvatra.sip.SipCallListener;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.features.profile.ProfileInfo;
import unique.packagename.features.profile.UserProfileManager;
import unique.packagename.http.FastPostHttp;
import unique.packagename.http.UserAgent;
import unique.packagename.settings.AppSettings;
import unique.packagename.settings.SettingsManager;
import unique.packagename.util.DateFormatter;
import unique.packagename.util.LooperHolder;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.StringUtils;
import unique.packagename.VippieDatabase;

/**
 * Manages avatars (download / upload / delete etc...) as well as maintaining infromation about avatars stored on contacts
 * Background work runs on a thread controlled by a handler.
 * It's purpose is to check differences between published avatars on contacts and local avatars info, update and request missing avatars
 */
public final class AvatarManager implements SipCallListener {

	/**
	 * Set on the first getInstance call; every later caller shares this instance, its handler and
	 * its database reference.
	 */
	private static AvatarManager instance;
	// list that holds references to all avatar listeners
	public final CopyOnWriteArraySet<AvatarCallback> listeners = new CopyOnWriteArraySet<AvatarCallback>();
	/**
	 * Taken when the instance is built; the handler's message 0 reloads it if it is null, while
	 * hasAvatar, updateAvatar and getPendingLogins use it as it stands.
	 */
	public SQLiteDatabase database = VippieDatabase.getDatabase();

	/**
	 * Bound to the LooperHolder looper, so the checks, downloads and profile refreshes this class
	 * posts run one after another on that thread.
	 */
	private Handler handler;

	/**
	 * Creates new Handler associated with it's own looper
	 */
	private AvatarManager() {
		// For a new instance the handler is still null, so this branch creates it.
		if(!isHandlerReady()) {
			Logger.debug();
			handler = new Handler(new LooperHolder().getLooper()) {

				@Override
				public void handleMessage(Message message) {
					super.handleMessage(message);
					// Message 0 is the only one handled; scheduleCheck sends it.
					switch(message.what) {
						case 0: {
							String state = null;
							if(database == null) {
								database = VippieDatabase.getDatabase();
							}
							// Sorting is textual, so the newest row comes first only while stored
							// timestamps share one fixed-width form such as 2020-05-01T10:00:00,
							// the same form as the 1900 fallback below.
							Cursor avatarCursor = database.query(true, "vippie_avatars",
									new String[]{"avatar_last_change"}, null, null, null, null
									, "avatar_last_change DESC", null);
							if(avatarCursor.moveToFirst()) {
								state = avatarCursor.getString(0);
								avatarCursor.close();
								Logger.debug();
							} else {
								avatarCursor.close();
							}
							// An empty table gives no state, so the server is asked for every
							// change since 1900-01-01T00:00:00.
							if(state != null) {
								checkAvatarsSince(state);
							} else {
								checkAvatarsSince("1900-01-01T00:00:00");
							}
						}
						break;
					}
				}
			}; // end handler
			Logger.debug();
		}
	}

	private boolean isHandlerReady() {
		return handler != null;
	}

	public static AvatarManager getInstance() {
		if(instance == null) {
			instance = new AvatarManager();
		}
		return instance;
	}

	//schedule check removes all pending checks and replaces them with new one
	public final void scheduleCheck() {
		// Without a handler the request is logged and dropped; nothing is queued for later.
		if(!isHandlerReady()) {
			Logger.error();
			return;
		}

		// The new message is not queued yet, so removeMessages only drops earlier pending checks.
		// Calls at t=0 s and t=2 s therefore leave a single check that runs at t=5 s.
		Message checkMessage = handler.obtainMessage(0);
		Logger.debug();
		Logger.debug();
		handler.removeMessages(0);
		Logger.debug();
		handler.sendMessageDelayed(checkMessage, 3000);
	}

	/**
	 * Posts the whole sync as one runnable, so the network call, the row updates and the downloads
	 * all run on the handler thread. When it is called from message 0, the runnable runs after
	 * that message finishes.
	 */
	final void checkAvatarsSince(final String state) {
		if(!isHandlerReady()) {
			Logger.error();
			return;
		}

		handler.post(new Runnable() {

			@Override
			public void run() {
				String checkResult;
				Logger.debug();
				//check has been requested
				checkResult = checkAvatars(state);
				//if check was successful we have string here
				if(checkResult != null) {
					JSONArray results;
					try {
						// Each element is read for "l", "ts" and "fe". A missing key or a
						// non-array body throws JSONException, which ends the loop at that
						// element, but the download pass below still runs.
						results = new JSONArray(checkResult);
						String login = "";
						for(int i = 0; i < results.length(); i++) {
							login = results.getJSONObject(i).getString("l");
							//fe = 0 means there is no avatar file on the server
							if(results.getJSONObject(i).getString("fe").equals("0")) {
								//store the change as handled, nothing to download
								if(hasAvatar(login)) {
									// updateAvatar also resets both file name columns to the text
									// "null".
									updateAvatar(login,
											results.getJSONObject(i).getString("ts"), "1");
								} else {
									// A new row is stored with downloaded "1", so getPendingLogins
									// never queues it for download.
									ContentValues values = new ContentValues();
									values.put("vippie_login", login);
									values.put("avatar_last_change", results.getJSONObject(i).getString("ts"));
									values.put("downloaded", "1");
									// "null" here is the four-letter text, not SQL NULL;
									// updateAvatar and the download pass write the same value.
									values.put("avatar_thumbnail_fialename", "null");
									values.put("avatar_filename", "null");
									database.insert("vippie_avatars", null, values);
								}
								//delete local files if exists
								try {
									// fileInFolder throws when the login would resolve outside the
									// avatars folder, for example "../x". In that case the
									// thumbnail delete is skipped too and only a warning is
									// logged.
									File antyqueAvatar = fileInFolder(StorageUtils.getHiddenPath("avatars/"), login + ".jpg");
									antyqueAvatar.delete();
									antyqueAvatar = fileInFolder(StorageUtils.getHiddenPath("avatars/"), login + "_thumbnail.jpg");
									antyqueAvatar.delete();
								} catch(IOException e) {
									Logger.warn(e);
								}

							} else if(hasAvatar(login)) {
								//if remote avatar exist be sure we have up to date info in the database
								Cursor avatarCursor = database.query(true, "vippie_avatars",
										new String[]{"avatar_last_change"}, "vippie_login = ?",
										new String[]{login}, null, null, null, null);
								// Stays empty if no row is found, so any server timestamp then
								// counts as a change.
								String currentLocalState = "";
								if(avatarCursor.moveToFirst()) {
									currentLocalState = avatarCursor.getString(0);
								}
								avatarCursor.close();
								// The comparison is an exact string match, so a server timestamp
								// that is older or newer both reset downloaded to "0".
								if(currentLocalState.equals(results.getJSONObject(i).getString("ts"))) {
									// local info is up to date
									Logger.debug();
								} else {
									//if remote avatar differs from local avatar download avatar agin
									//and update last change
									updateAvatar(login, results.getJSONObject(i).getString("ts"), "0");
								}

							} else {
								// A login with an avatar on the server but no local row is
								// inserted with downloaded "0", which the download pass below
								// picks up.
								ContentValues values = new ContentValues();
								values.put("vippie_login", login);
								values.put("avatar_last_change", results.getJSONObject(i).getString("ts"));
								values.put("downloaded", "0");
								values.put("avatar_thumbnail_fialename", "null");
								values.put("avatar_filename", "null");
								database.insert("vippie_avatars", null, values);
							}
						}
					} catch(JSONException e) {
						// Parse and database errors abandon the remaining elements but not the
						// download pass.
						e.printStackTrace();
					} catch(SQLiteException e) {
						Logger.error();
						e.printStackTrace();
					}
				} // end if check ok

				// This runs even when the check returned null, so rows left at "0" by an earlier
				// failed download are retried on every check.
				List<String> toDownload = getPendingLogins();
				for(int i = 0; i < toDownload.size(); i++) {
					String toDownloadLogin = toDownload.get(i);
					// For the account's own login, the full-size profile image is also saved as
					// <login>av.jpg, separately from the thumbnail.
					if(toDownloadLogin.equals(VippieApplication.getSettings().getLogin())) {
						// our own login: update profile avatar as well
						downloadProfileAvatar(toDownloadLogin);
					}

					// download thumbnail and mark the avatar as downloaded
					Logger.debug();
					// A result of 2 means a 2xx reply whose body was written to
					// <login>_thumbnail.jpg. A result of 1 leaves the row at "0", so it is tried
					// again on the next check.
					if(downloadAvatar(String.valueOf(toDownloadLogin), 70, 70, AvatarType.THUMBNAIL) == 2) {
						// Only the thumbnail is fetched here, so the row's full-size name is reset
						// and any <login>.jpg on disk is deleted; downloadFullSize writes that
						// file again when it is needed.
						String thumbnailName = toDownloadLogin + "_thumbnail.jpg";
						ContentValues thumbnailValues = new ContentValues();
						thumbnailValues.put("avatar_thumbnail_fialename", thumbnailName);
						database.update("vippie_avatars", thumbnailValues, "vippie_login = ?", new String[]{toDownloadLogin});
						ContentValues fileValues = new ContentValues();
						fileValues.put("avatar_filename", "null");
						database.update("vippie_avatars", fileValues, "vippie_login = ?", new String[]{toDownloadLogin});
						try {
							fileInFolder(StorageUtils.getHiddenPath("avatars/"), toDownloadLogin + ".jpg").delete();
						} catch(IOException e) {
							Logger.warn(e);
						}
						// The row is marked downloaded only after the file names and files are
						// settled, so an exception before this point leaves it pending.
						ContentValues downloadedValues = new ContentValues();
						downloadedValues.put("downloaded", "1");
						database.update("vippie_avatars", downloadedValues, "vippie_login = ?",
								new String[]{String.valueOf(toDownloadLogin)});
						// Listeners are called once for each login that was stored, on the handler
						// thread.
						notifyAvatarChanged();
					}

					Logger.debug();
					//check avatar state in db
					Cursor stateCursor = database.query(true, "vippie_avatars", new String[]{"downloaded"},
							"vippie_login = ?", new String[]{toDownloadLogin}, null, null, null, null);
					String avatarState;
					if(stateCursor.moveToFirst()) {
						avatarState = stateCursor.getString(0);
						stateCursor.close();
					} else {
						stateCursor.close();
						avatarState = null;
					}
					Logger.debug();
				}
			}

		});
	}

	/**
	 * Called after a contact thumbnail has been downloaded
	 */
	final void notifyAvatarChanged() {
		Logger.debug();
		Logger.debug();
		// CopyOnWriteArraySet iterates over a snapshot, so a callback may add or remove listeners
		// without disturbing this loop.
		for(final Iterator<AvatarCallback> iterator = listeners.iterator(); iterator.hasNext(); ) {
			iterator.next().onComplete();
		}
	}

	/**
	 * notify listeners
	 */
	public final void notifyListeners() {
		// Same snapshot iteration as notifyAvatarChanged; refreshMyProfileAvatar calls it after
		// the profile image is saved.
		Iterator<AvatarCallback> iterator = listeners.iterator();
		while(iterator.hasNext()) {
			iterator.next().onComplete();
		}
	}

	/**
	 * uploads avatar files to server
	 */
	public static String uploadAvatar(String datafileURI, String thumbURI, String json, String service) {
		// Sends gm and pm as form fields and the files as parts to /gch.ashx. The thumbnail part
		// is added only when thumbURI is non-empty. sendCreds is true, so the account login and
		// password also go in as "l" and "p" fields. The result is the response body, or "" on any
		// failure.
		List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);
		parameters.add(new BasicNameValuePair("gm", "uploadAvatar"));
		parameters.add(new BasicNameValuePair("pm", json));

		List<AvatarInfo> avatars = new ArrayList<AvatarInfo>(1);
		avatars.add(new AvatarInfo(datafileURI, service, "datafile"));

		if(!StringUtils.isEmpty(thumbURI)) {
			avatars.add(new AvatarInfo(thumbURI, "image/jpeg", "thumbnail"));
		}

		return sendMultipart(avatars, VippieApplication.getStorage().getUrl("/gch.ashx"), parameters, true);
	}

	/**
	 * Because checkResponse is false, sendRequestChecked sends a GET to avatar/video/<hash> with
	 * the fixed Basic header and saves the body as contactVideo/<hash>.mp4. The multipart entity
	 * is not attached to a GET. The result is 2 for a stored 2xx body and 1 otherwise.
	 */
	public static int uploadVideo(String filenameHash) {
		Logger.debug();

		MultipartEntity entity = new MultipartEntity();
		AppSettings settings = VippieApplication.getSettings();
		try {
			addCredentials(settings, entity);
		} catch(Exception e) {
			Logger.warn(e);
		}
		StringBuilder urlBuilder = new StringBuilder(VippieApplication.getStorage().getUrl("avatar/video")).append("/").append(filenameHash);
		return sendRequestChecked(filenameHash, AvatarType.VIDEO, entity, urlBuilder.toString(), true, false);
	}

	/**
	 * Builds a multipart body by hand over HttpURLConnection: "l" and "p" from the account, then
	 * each extra param, then one file part, each followed by a "--*****" boundary. The result is
	 * the response body, or "" if any step throws.
	 */
	public static String sendFileMultipart(String filePath, String urlString, List<NameValuePair> params) {
		String responseString = "";
		Account2 config = VippieApplication.getSettings();
		HttpURLConnection connection = null;
		DataOutputStream outputStream = null;
		InputStream inputStream = null;

		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";
		int bytesRead, bytesAvailable, bufferSize;
		byte[] buffer;
		// The file is copied in chunks of at most 50 KB.
		int maxBufferSize = 50 * 1024;
		FileInputStream fileInputStream = null;

		try {
			fileInputStream = new FileInputStream(new File(filePath));

			URL url = new URL(urlString);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);

			// This is a process-wide system property; it is set back to "true" at the end whether
			// or not the upload succeeded.
			System.setProperty("http.keepAlive", "false");
			connection.setRequestMethod("POST");

			connection.setRequestProperty("User-Agent", UserAgent.build());

			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			String credentials = String.format("%s:%s", config.getLogin(), config.getPassword());
			String auth = "Basic " + Base64.encodeToString("API_USER:API_PASSWORD".getBytes(), Base64.NO_WRAP);
			connection.setRequestProperty("Authorization", auth);

			outputStream = new DataOutputStream(connection.getOutputStream());

			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			String data = "Content-Disposition: form-data; name=\"l\"" + lineEnd + lineEnd
					+ config.getLogin() + lineEnd;
			outputStream.writeBytes(data);
			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			data = "Content-Disposition: form-data; name=\"p\"" + lineEnd + lineEnd
					+ config.getPassword() + lineEnd;
			outputStream.writeBytes(data);
			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			// write more params
			for(NameValuePair param : params) {
				data = "Content-Disposition: form-data; name=\"" + param.getName() + "\"" + lineEnd
						+ lineEnd
						+ param.getValue() + lineEnd;
				outputStream.writeBytes(data);
				outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			}

			String type = "image/jpeg";
			String fileName = "VippieAvatar123.jpg";

			data = "Content-Disposition: attachment; name=\"datafile\"; filename=\"" + fileName + "\"" + lineEnd
					+ "Content-Type: " + type + lineEnd;

			outputStream.writeBytes(data);
			outputStream.writeBytes(lineEnd);

			// Each pass reads at most min(available, 50 KB). A 120 KB file goes out as 51200,
			// 51200 and then 20480 bytes, and the loop stops when available() reaches 0, because a
			// zero-length read returns 0.
			bytesAvailable = fileInputStream.available();

			bufferSize = Math.min(bytesAvailable, maxBufferSize);
			buffer = new byte[bufferSize];

			bytesRead = fileInputStream.read(buffer, 0, bufferSize);
			while(bytesRead > 0) {
				Logger.debug();
				outputStream.write(buffer, 0, bufferSize);
				outputStream.flush();
				bytesAvailable = fileInputStream.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				bytesRead = fileInputStream.read(buffer, 0, bufferSize);
			}

			outputStream.writeBytes(lineEnd);
			// The closing delimiter "--*****--" ends the multipart body.
			outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			Logger.warn();
			outputStream.flush();

			// HttpURLConnection throws IOException here for 4xx and 5xx replies, which sends
			// control to the catch and leaves the result as "".
			inputStream = connection.getInputStream();

			StringBuffer inputBuffer = new StringBuffer();

			int ch;
			while((ch = inputStream.read()) != -1) {
				inputBuffer.append((char) ch);
			}

			responseString = inputBuffer.toString();
			Logger.warn();
			int responseCode = connection.getResponseCode();
			String responseMessage = connection.getResponseMessage();
			connection.disconnect();
			outputStream.close();
			fileInputStream.close();
			inputStream.close();

		} catch(Exception e) {
			// On failure the connection and the file are released, and the empty response string
			// is returned.
			Logger.warn(e);
			if(connection != null) {
				connection.disconnect();
			}
			if(fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch(IOException closeException) {
					Logger.warn(closeException);
				}
			}
		}

		Logger.debug();
		System.setProperty("http.keepAlive", "true");
		return responseString;
	}

	/**
	 * upload file send multipart request
	 */
	@Deprecated
	public static String sendMultipart(List<AvatarInfo> datafiles, String urlString, List<NameValuePair> formParams, boolean sendCreds) {
		String responseString = "";
		Account2 config = VippieApplication.getSettings();
		HttpURLConnection connection = null;
		DataOutputStream outputStream = null;
		InputStream inputStream = null;

		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";

		try {
			URL url = new URL(urlString);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);

			System.setProperty("http.keepAlive", "false");
			connection.setRequestMethod("POST");

			connection.setRequestProperty("User-Agent", UserAgent.build());

			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			String credentials = String.format("%s:%s", config.getLogin(), config.getPassword());
			// Unlike sendFileMultipart, this header carries the account's own login and password.
			String auth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
			connection.setRequestProperty("Authorization", auth);

			outputStream = new DataOutputStream(connection.getOutputStream());

			// Text goes through AvatarWriter while file bytes go straight to outputStream in
			// writeFileChunks, so both land on the same stream in the order of these calls.
			AvatarWriter writer = new AvatarWriter(outputStream);

			String data;
			data = twoHyphens + boundary + lineEnd;
			writer.write(data, false);

			// When sendCreds is false, only the Authorization header carries the account identity.
			if(sendCreds) {
				data = "Content-Disposition: form-data; name=\"l\"" + lineEnd + lineEnd
						+ config.getLogin() + lineEnd;
				writer.write(data, false);
				data = twoHyphens + boundary + lineEnd;
				writer.write(data, false);
				data = "Content-Disposition: form-data; name=\"p\"" + lineEnd + lineEnd
						+ config.getPassword() + lineEnd;
				writer.write(data, false);
				data = twoHyphens + boundary + lineEnd;
				writer.write(data, false);
			}
			// write more params
			for(NameValuePair param : formParams) {
				data = "Content-Disposition: form-data; name=\"" + param.getName() + "\"" + lineEnd
						+ lineEnd
						+ param.getValue() + lineEnd;
				writer.write(data, false);
				data = twoHyphens + boundary + lineEnd;
				writer.write(data, false);
			}

			// Each AvatarInfo becomes a part named by its fileName field with its contentType;
			// every part gets the same fixed filename attribute.
			for(int i = 0; i < datafiles.size(); i++) {
				AvatarInfo avatarInfo = datafiles.get(i);
				data = "Content-Disposition: form-data; name=\"" + avatarInfo.fileName
						+ "\"; filename=\"" + "VippieAvatar123.jpg" + "\"" + lineEnd
						+ "Content-Type: " + avatarInfo.contentType + lineEnd;
				writer.write(data, false);

				writer.write(lineEnd, false);
				writeFileChunks(avatarInfo, outputStream);
				writer.write("file will be here from path " + avatarInfo.url + "file ends here", true);
				data = lineEnd;
				writer.write(data, false);
				data = twoHyphens + boundary + lineEnd;
				writer.write(data, false);
			}
			data = lineEnd;
			writer.write(data, false);
			data = twoHyphens + boundary + twoHyphens + lineEnd;
			writer.write(data, false);
			Logger.debug();
			outputStream.flush();
			// As in sendFileMultipart, an HTTP error status throws here and the method returns "".
			inputStream = connection.getInputStream();
			StringBuffer inputBuffer = new StringBuffer();
			int ch;
			while((ch = inputStream.read()) != -1) {
				inputBuffer.append((char) ch);
			}

			responseString = inputBuffer.toString();
			Logger.warn();
			int responseCode = connection.getResponseCode();
			String responseMessage = connection.getResponseMessage();
			connection.disconnect();
			outputStream.close();
			inputStream.close();
		} catch(Exception e) {
			Logger.warn(e);
			if(connection != null) {
				connection.disconnect();
			}
		}
		Logger.debug();
		System.setProperty("http.keepAlive", "true");
		return responseString;
	}

	/**
	 * Opens avatarInfo.url as a local file path and copies it to outputStream in chunks of at most
	 * 50 KB, using the same available()-sized reads as sendFileMultipart. The input is closed in
	 * finally even when a write throws. Errors such as FileNotFoundException go to the caller's
	 * catch.
	 */
	@NonNull
	private static void writeFileChunks(AvatarInfo avatarInfo, DataOutputStream outputStream) throws IOException {
		int bytesRead;
		int bytesAvailable;
		int bufferSize;
		byte[] buffer;
		int maxBufferSize = 50 * 1024;
		String url = avatarInfo.url;
		File file = new File(url);
		long length = file.length();
		FileInputStream fileInputStream = new FileInputStream(file);
		try {
			bytesAvailable = fileInputStream.available();
			bufferSize = Math.min(bytesAvailable, maxBufferSize);
			buffer = new byte[bufferSize];
			bytesRead = fileInputStream.read(buffer, 0, bufferSize);
			Logger.debug();
			while(bytesRead > 0) {
				Logger.debug();
				outputStream.write(buffer, 0, bufferSize);
				outputStream.flush();
				bytesAvailable = fileInputStream.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);

				bytesRead = fileInputStream.read(buffer, 0, bufferSize);
			}
			Logger.warn();
		} finally {
			fileInputStream.close();
		}
	}

	/**
	 * ask server for specified avatars changed since state
	 *
	 * @param state timestamp
	 * @return json array with fields l (login) and ts (timestamp)
	 */
	public static String checkAvatars(String state) {
		// Posts l, p, a=check and ts to /avatar.ashx and returns the raw body. A body that does
		// not parse as a JSON array, or any network error, gives null, which checkAvatarsSince
		// treats as a failed check.
		final List<NameValuePair> parameters = new ArrayList<NameValuePair>(4);
		AppSettings config = VippieApplication.getSettings();
		parameters.add(new BasicNameValuePair("l", config.getLogin()));
		parameters.add(new BasicNameValuePair("p", config.getPassword()));
		parameters.add(new BasicNameValuePair("a", "check"));
		parameters.add(new BasicNameValuePair("ts", state));

		String result;
		FastPostHttp post = new FastPostHttp();
		try {
			result = post.post(parameters, VippieApplication.getStorage().getUrl("/avatar.ashx"));
			// The parsed array is only a format check; callers parse the returned string again.
			JSONArray jsonArray = new JSONArray(result);
			Logger.debug();
		} catch(Exception e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	/**
	 * check avatar of specified contact
	 */
	public static String checkAvatarByLogin(String contactLogin) {

		// Same request as checkAvatars but with av set to one login instead of ts; the reply must
		// parse as a JSON object, otherwise the result is null.
		final List<NameValuePair> parameters = new ArrayList<NameValuePair>(4);
		AppSettings config = VippieApplication.getSettings();
		parameters.add(new BasicNameValuePair("l", config.getLogin()));
		parameters.add(new BasicNameValuePair("p", config.getPassword()));
		parameters.add(new BasicNameValuePair("a", "check"));
		parameters.add(new BasicNameValuePair("av", contactLogin));

		String result;
		FastPostHttp post = new FastPostHttp();
		try {
			result = post.post(parameters, VippieApplication.getStorage().getUrl("/avatar.ashx"));
			JSONObject jsonArray = new JSONObject(result);
			Logger.debug();
		} catch(Exception e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	/**
	 * delete avatars
	 */
	public static String deleteAvatars() {
		// Posts a=del with the account credentials and returns the body without checking its
		// format; an exception gives null.
		final List<NameValuePair> parameters = new ArrayList<NameValuePair>(4);
		AppSettings config = VippieApplication.getSettings();
		parameters.add(new BasicNameValuePair("l", config.getLogin()));
		parameters.add(new BasicNameValuePair("p", config.getPassword()));
		parameters.add(new BasicNameValuePair("a", "del"));

		String result;
		FastPostHttp post = new FastPostHttp();
		try {
			result = post.post(parameters, VippieApplication.getStorage().getUrl("/avatar.ashx"));
			Logger.debug();
		} catch(Exception e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	/**
	 * Get avatar send request to server and download file if it is available
	 */
	public synchronized final void refreshMyProfileAvatar() {
		// The synchronized lock covers only the posting; the work itself runs later on the handler
		// thread.
		if(!isHandlerReady()) {
			Logger.error();
			return;
		}

		//download avatar and notify listeners that avatar has changed
		handler.postAtFrontOfQueue(new Runnable() {

			@Override
			public void run() {
				Account2 config = VippieApplication.getSettings();
				ProfileInfo pi = UserProfileManager.getInstance();
				// A nonzero stored timestamp means the profile avatar has been saved before, so
				// nothing is fetched.
				if(pi.getAvatarTimestamp() == 0) {
					String login = config.getLogin();
					String webServiceResponse = checkAvatarByLogin(login);
					Logger.debug();
					String ts = "";
					String couldRetrive = "";
					if(webServiceResponse != null) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(webServiceResponse);
							ts = jsonObject.getString("ts");
							couldRetrive = jsonObject.getString("fe");
						} catch(JSONException e) {
							Logger.error("My Profile avatar downlaoder: error parsing json ", e);
						}
						// If parsing fails, ts stays "" and nothing is downloaded; an fe of "0"
						// also skips the download.
						if(!ts.equals("") && !couldRetrive.equals("0")) {
							// The timestamp is stored only after a successful save, so a failed
							// attempt is retried on the next call while the timestamp is still 0.
							if(downloadProfileAvatar(login) == 2) {
								Logger.debug();
								pi.edit().setAvatarTimestampFromDate(ts).commit();
								notifyListeners();
							}
						}
					}
				}
			}
		});

	}

	/**
	 * downloads avatar file of given login name
	 *
	 * @param login
	 * @return HTTP 1 if failed 2 if OK
	 */
	public synchronized final int downloadProfileAvatar(String login) {
		// Width and height 0 add no size parts; the file is saved as avatars/<login>av.jpg.
		return downloadAvatar(login, 0, 0, AvatarType.MY_PROFILE);
	}

	public synchronized final int downloadThumbnail(String login) {
		// Saved as temp/<login>_thumbnail.jpg, so it does not replace the thumbnail that the sync
		// stores under avatars.
		return downloadAvatar(login, 50, 50, AvatarType.TEMP_THUMBNAIL);
	}

	public synchronized final int downloadFullSize(String login) {
		// FULL_SIZE falls to the default branch of sendRequestChecked, giving avatars/<login>.jpg.
		return downloadAvatar(login, 0, 0, AvatarType.FULL_SIZE);
	}

	/**
	 * downloads avatar file of given login name
	 *
	 * @param login
	 * @return HTTP 1 if failed 2 if OK
	 */
	public synchronized final int downloadAvatar(String login, int w, int h, AvatarType avatarType) {
		// Sends l, p, a=get and av as UTF-8 text parts, plus w and h only when both are positive,
		// so 70 and 0 sends no size. If an encoding error occurs, the request still goes out with
		// the parts added so far. sendCreds is false, so the fixed Basic header is used.
		// Synchronized with the other download methods on this instance, so they run one at a
		// time.
		AppSettings config = VippieApplication.getSettings();
		MultipartEntity entity = new MultipartEntity();
		try {
			addCredentials(config, entity);
			StringBody requestType = new StringBody("get", "text/plain", Charset.forName("UTF-8"));
			StringBody contactLogin = new StringBody(login, "text/plain", Charset.forName("UTF-8"));
			entity.addPart("a", requestType);
			entity.addPart("av", contactLogin);
			if(w > 0 && h > 0) {
				entity.addPart("w", new StringBody(String.valueOf(w), "text/plain", Charset.forName("UTF-8")));
				entity.addPart("h", new StringBody(String.valueOf(h), "text/plain", Charset.forName("UTF-8")));
			}
		} catch(UnsupportedEncodingException e) {
			Logger.warn(e);
		}
		String urlBuilder = VippieApplication.getStorage().getUrl("/avatar.ashx");
		return sendRequest(login, avatarType, entity, urlBuilder, false);
	}

	/**
	 * Adds the account login and password as the "l" and "p" text parts; the caller decides
	 * whether an encoding failure aborts the request.
	 */
	private static void addCredentials(Account2 settings, MultipartEntity entity) throws UnsupportedEncodingException {
		entity.addPart("l", new StringBody(settings.getLogin(), "text/plain", Charset.forName("UTF-8")));
		entity.addPart("p", new StringBody(settings.getPassword(), "text/plain", Charset.forName("UTF-8")));
	}

	/**
	 * Sends gm=downloadAvatar and pm as the JSON {"id": groupName, "t": urlPath} to /gch.ashx with
	 * the account's Basic header. A size of 64 is requested only for GROUP_VIDEO_THUMBNAIL. The
	 * body is saved by avatarType, for example groupVideo/<group>.mp4 for GROUP_VIDEO.
	 */
	public static int downloadGroupAvatar(String groupName, AvatarType avatarType, String urlPath) {
		MultipartEntity entity = new MultipartEntity();
		AppSettings settings = VippieApplication.getSettings();
		List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>(2);
		try {
			JSONObject object = new JSONObject();
			object.put("id", groupName);
			object.put("t", urlPath);
			StringBody methodName = new StringBody("downloadAvatar", "text/plain", Charset.forName("UTF-8"));
			StringBody methodArgs = new StringBody(object.toString(), "text/plain", Charset.forName("UTF-8"));
			entity.addPart("gm", methodName);
			entity.addPart("pm", methodArgs);
			if(AvatarType.GROUP_VIDEO_THUMBNAIL == avatarType) {
				String video_thumbnail_size = "64";
				entity.addPart("w", new StringBody(video_thumbnail_size, "text/plain", Charset.forName("UTF-8")));
				entity.addPart("h", new StringBody(video_thumbnail_size, "text/plain", Charset.forName("UTF-8")));
			}
			parameters.add(new BasicNameValuePair("gm", "downloadAvatar"));
			parameters.add(new BasicNameValuePair("pm", object.toString()));
		} catch(Exception e) {
			Logger.warn(e);
		}
		String urlBuilder = VippieApplication.getStorage().getUrl("/gch.ashx");
		return sendRequest(groupName, avatarType, entity, urlBuilder, true);
	}

	/**
	 * Send avatar download request to the server
	 *
	 * @param login       - target avatar login
	 * @param avatarType  - avatar type
	 * @param multiEntity - entity which contains post data
	 * @return HTTP code 1 invalid 2 received
	 */
	@SuppressWarnings("deprecation")
	private static int sendRequest(String login, AvatarType avatarType, MultipartEntity multiEntity, String urlString, boolean sendCreds) {
		// Always sends a POST with the entity attached, because checkResponse is true.
		return sendRequestChecked(login, avatarType, multiEntity, urlString, sendCreds, true);
	}

	/**
	 * Returns 2 when a 2xx body was written to the file for avatarType, and 1 on a transport
	 * error, a non-2xx status or a write failure. The connection manager is shut down on every
	 * exit path.
	 */
	private static int sendRequestChecked(String login, AvatarType avatarType, MultipartEntity multiEntity, String urlString, boolean sendCreds, boolean checkResponse) {
		HttpClient client = new DefaultHttpClient();
		// checkResponse chooses the method: true sends a POST with the entity, false sends a GET
		// with no body.
		HttpRequestBase request = (checkResponse ? new HttpPost(urlString) : new HttpGet(urlString));
		String auth;
		// Without sendCreds a fixed Basic credential is sent; with it, the account login and
		// password are used.
		if(!sendCreds) {
			auth = "Basic " + Base64.encodeToString("API_USER:API_PASSWORD".getBytes(), Base64.NO_WRAP);
			request.setHeader("Authorization", auth);
		} else {
			AppSettings config = VippieApplication.getSettings();
			String credentials = String.format("%s:%s", config.getLogin(), config.getPassword());
			auth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
			request.setHeader("Authorization", auth);
		}

		request.setHeader("User-Agent", UserAgent.build());
		// request is an HttpPost exactly when checkResponse is true, so this cast always matches
		// the object built above.
		if(checkResponse) {
			((HttpPost) request).setEntity(multiEntity);
		}

		HttpResponse response;
		try {
			response = client.execute(request);
		} catch(ClientProtocolException e) {
			Logger.warn("AvatarManager", e);
			client.getConnectionManager().shutdown();
			return 1;
		} catch(IOException e) {
			Logger.warn("AvatarManager", e);
			client.getConnectionManager().shutdown();
			return 1;
		}

		if(response != null) {
			int statusCode = response.getStatusLine().getStatusCode();
			// Only 200 to 299 continue; for example 304 or 404 return 1 before any file is opened.
			if(statusCode < HttpStatus.SC_OK || statusCode >= HttpStatus.SC_MULTIPLE_CHOICES) {
				Logger.warn();
				client.getConnectionManager().shutdown();
				return 1;
			}
			FileOutputStream fileOutputStream = null;
			try {
				InputStream inputStream;
				// Each type maps to one folder and one name pattern, and every name passes through
				// fileInFolder, so a name that resolves outside its folder throws IOException and
				// returns 1.
				switch(avatarType) {
					case THUMBNAIL:
						fileOutputStream = new FileOutputStream(fileInFolder(StorageUtils.getHiddenPath("avatars/"), login + "_thumbnail.jpg"));
						break;
					case MY_PROFILE:
						fileOutputStream = new FileOutputStream(fileInFolder(StorageUtils.getHiddenPath("avatars/"), login + "av.jpg"));
						break;
					case TEMP_THUMBNAIL:
						fileOutputStream = new FileOutputStream(fileInFolder(StorageUtils.getHiddenPath("temp/"), login + "_thumbnail.jpg"));
						break;
					case VIDEO:
						fileOutputStream = new FileOutputStream(fileInFolder(StorageUtils.getHiddenPath("contactVideo/"), login + ".mp4"));
						break;
					case GROUP_VIDEO:
						fileOutputStream = new FileOutputStream(fileInFolder(StorageUtils.getHiddenPath("groupVideo/"), login + ".mp4"));
						break;
					case GROUP_VIDEO_THUMBNAIL:
						fileOutputStream = new FileOutputStream(fileInFolder(StorageUtils.getHiddenPath("groupVideo/thumb/"), login + ".jpg"));
						break;
					default:
						fileOutputStream = new FileOutputStream(fileInFolder(StorageUtils.getHiddenPath("avatars/"), login + ".jpg"));
						break;
				}
				inputStream = response.getEntity().getContent();
				// Copies the body in 50 KB reads until end of stream.
				byte[] buffer = new byte[51200];
				int readFirst;
				while((readFirst = inputStream.read(buffer)) != -1) {
					fileOutputStream.write(buffer, 0, readFirst);
				}
				fileOutputStream.close();
				inputStream.close();
			} catch(IOException e) {
				Logger.warn("AvatarManager", e);
				closeOutput(fileOutputStream);
				client.getConnectionManager().shutdown();
				return 1;
			} catch(IllegalStateException e) {
				Logger.warn("AvatarManager", e);
				closeOutput(fileOutputStream);
				client.getConnectionManager().shutdown();
				return 1;
			}
		}
		client.getConnectionManager().shutdown();
		return 2;
	}

	/**
	 * Accepts null, because the stream may not have been opened when the failure happened.
	 */
	private static void closeOutput(FileOutputStream stream) {
		if(stream != null) {
			try {
				stream.close();
			} catch(IOException e) {
				Logger.warn(e);
			}
		}
	}

	/**
	 * Resolves name against folder and rejects any result outside it. For folder /x/avatars/ and
	 * name ../a.jpg, the canonical path /x/a.jpg fails the prefix test. The added separator stops
	 * /x/avatarsB/a.jpg from matching the prefix /x/avatars.
	 */
	private static File fileInFolder(String folder, String name) throws IOException {
		String basePath = new File(folder).getCanonicalPath();
		if(!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		File file = new File(folder + name);
		if(!file.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("File name leads outside of " + folder + ": " + name);
		}
		return file;
	}

	/**
	 * Matches the path that sendRequestChecked writes for VIDEO, built without the fileInFolder
	 * check.
	 */
	public static String contactVideoPath(String login) {
		return StorageUtils.getHiddenPath("contactVideo/") + login + ".mp4";
	}

	/**
	 * Matches the path that sendRequestChecked writes for GROUP_VIDEO.
	 */
	public static String groupVideoPath(String login) {
		return StorageUtils.getHiddenPath("groupVideo/") + login + ".mp4";
	}

	public static File contactVideoFile(String login) {
		return new File(contactVideoPath(login));
	}

	/**
	 * Matches the path that sendRequestChecked writes for GROUP_VIDEO_THUMBNAIL.
	 */
	public static String groupThumbnailPath(String groupid) {
		return StorageUtils.getHiddenPath("groupVideo/thumb/") + groupid + ".jpg";
	}

	/**
	 * Returns the MY_PROFILE download path only if that file exists, and null otherwise.
	 */
	public static String getMyProfileAvatarPath() {
		Account2 account = VippieApplication.getSettings();
		final File avatarFile = new File(StorageUtils.getHiddenPath("avatars/") + account.getLogin() + "av.jpg");
		if(avatarFile.exists()) {
			return StorageUtils.getHiddenPath("avatars/") + account.getLogin() + "av.jpg";
		}
		return null;
	}

	/**
	 * Checks if specified entry exists in database
	 *
	 * @param login
	 * @return true if specified entry exits false otherwise
	 */
	public final boolean hasAvatar(String login) {
		Logger.debug();
		// Exact match, the same condition updateAvatar uses.
		Cursor cursor = database.query(true, "vippie_avatars", new String[]{"vippie_login"}, "vippie_login = ?", new String[]{login}, null, null, null, null);
		if(cursor.moveToFirst()) {
			cursor.close();
			Logger.debug();
			return true;
		} else {
			cursor.close();
			return false;
		}
	}

	/**
	 * Updates only; a login without a row changes nothing and returns 0. Otherwise it returns the
	 * number of rows changed and resets both file name columns to the text "null".
	 */
	public final int updateAvatar(String login, String lastChange, String downloaded) {
		ContentValues values = new ContentValues();
		values.put("vippie_login", login);
		values.put("avatar_last_change", lastChange);
		values.put("downloaded", downloaded);
		values.put("avatar_thumbnail_fialename", "null");
		values.put("avatar_filename", "null");
		return database.update("vippie_avatars", values, "vippie_login = ?", new String[]{login});
	}

	/**
	 * get all logins to download
	 */
	public final List<String> getPendingLogins() {
		// LIKE with "0" and no wildcards matches only the value "0". DISTINCT over login and flag
		// folds duplicate rows for one login into one entry. No ORDER BY is given, so the order is
		// whatever the database returns.
		List<String> toDownload = new ArrayList<String>();
		Cursor cursor = database.query(true, "vippie_avatars", new String[]{"vippie_login", "downloaded"},
				"downloaded LIKE ?", new String[]{"0"}, null, null, null, null);
		while(cursor.moveToNext()) {
			toDownload.add(cursor.getString(0));
		}
		cursor.close();
		return toDownload;
	}

	// Event handlers...........................................................

	@Override
	public final void onPaused() {
	}

	/**
	 * These call lifecycle callbacks do nothing; only onStateChanged starts avatar work.
	 */
	@Override
	public final void onStopped() {
	}

	@Override
	public final void onResumed() {
	}

	@Override
	public final void onDestroyed() {
	}

	@Override
	public final void onStarted() {
	}

	@Override
	public final void onStateChanged(int currentCallState, int previousCallState) {
		// Acts only on the move into state 200, so repeated reports of 200 do not start more
		// checks.
		if(currentCallState == 200
				&& previousCallState != 200) {
			Logger.debug();
			Logger.debug();
			AppSettings config = VippieApplication.getSettings();
			// The first time, a full check from 1900 is posted at once, and the flag is cleared
			// and saved right after posting, before the check has run.
			if(config.isFirstAvatarCheck()) {
				Logger.debug();
				checkAvatarsSince("1900-01-01T00:00:00");

				SettingsManager prefs = VippieApplication.getSettings().getPreferenceStore();
				prefs.getPreference("first_avatar_check").setValue(false);
				prefs.saveToDefaultPreferences();
			} else {
				DateFormatter formatter = new DateFormatter("yyyy-MM-dd'T'HH:mm:ss");
				formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
				Date currentDate = new Date(System.currentTimeMillis());
				String curDate = formatter.format(currentDate);
				Logger.debug();
				// Later transitions use the delayed check, which starts from the newest timestamp
				// stored in the table.
				scheduleCheck();
			}
		}
	}

	/**
	 * Chooses the save location in sendRequestChecked: THUMBNAIL gives avatars/<id>_thumbnail.jpg,
	 * MY_PROFILE gives avatars/<id>av.jpg, TEMP_THUMBNAIL gives temp/<id>_thumbnail.jpg, VIDEO
	 * gives contactVideo/<id>.mp4, GROUP_VIDEO gives groupVideo/<id>.mp4, GROUP_VIDEO_THUMBNAIL
	 * gives groupVideo/thumb/<id>.jpg, and FULL_SIZE falls to the default avatars/<id>.jpg.
	 */
	public enum AvatarType {
		FULL_SIZE,
		THUMBNAIL,
		MY_PROFILE,
		TEMP_THUMBNAIL,
		VIDEO,
		GROUP_VIDEO,
		GROUP_VIDEO_THUMBNAIL
	}
}
