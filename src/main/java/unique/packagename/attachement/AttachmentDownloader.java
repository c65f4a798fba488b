/*
 * Downloads an attachment over HTTP into a file, either as an AsyncTask or synchronously through
 * downloadSync. When an EventData is attached, progress and the final outcome are posted on the
 * default EventBus. download builds a GET to the typed attachment URL, or a multipart POST to an
 * older endpoint when no Type is set. On HTTP 200 it streams the body into a date-stamped
 * temporary file, then renames it to the target path. Some incoming originals are redirected to
 * public storage according to a per-contact policy or the global save-media setting. The result is
 * a ChunkPosition carrying the status code (or -1) and the reported content length.
 */
package unique.packagename.attachement;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.greenrobot.eventbus.EventBus;

import com.jalvatra.account.Account2;

import unique.packagename.VippieApplication;
import unique.packagename.attachement.Progress.AttachmentSizeType;
import unique.packagename.events.data.EventData;
import unique.packagename.events.factory.EventFactories;
import unique.packagename.events.factory.IEventFactory;
import unique.packagename.features.policies.Policy;
import unique.packagename.features.policies.PolicyDao;
import unique.packagename.http.UserAgent;
import unique.packagename.util.DateFormatter;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.StorageUtils.StorageType;

public class AttachmentDownloader extends AsyncTask<Object, Pair<Long, Long>, ChunkPosition> {

	private static final String TAG = AttachmentDownloader.class.getSimpleName();
	/**
	 * Fixed Basic credentials used only by the old-style POST; typed requests authenticate with
	 * the account's own login and password instead.
	 */
	private static final String AUTH_HEADER = "Basic " + Base64.encodeToString("API_USER:API_PASSWORD".getBytes(), Base64.NO_WRAP);

	private Context context;
	private String path;
	private String attachmentId;
	/**
	 * Width and height stay 0 unless given; the old-style request sends w and h only when both are
	 * positive.
	 */
	private int width = 0;
	private int height = 0;
	private EventData event;
	/**
	 * Chooses how progress leaves saveResponse: SYNC calls notifyProgress directly, while ASYNC
	 * routes it through publishProgress and onProgressUpdate.
	 */
	private Mode mode = Mode.ASYNC;
	/**
	 * Set by saveResponse when writing throws; download turns it into the -1 code.
	 */
	private boolean saveFailed = false;

	/**
	 * Null selects the old-style POST request, and sizeType then reports THUMBNAIL.
	 */
	private Type type = null;

	@Override
	protected ChunkPosition doInBackground(Object... params) {
		return download();
	}

	@Override
	protected void onPostExecute(ChunkPosition result) {
		notifyResult(result);
	}

	@Override
	protected void onProgressUpdate(Pair<Long, Long>... progress) {
		notifyProgress(progress);
	}

	/**
	 * Use this constructor for the old-style request with a requested size; the typed GET ignores
	 * width and height.
	 */
	public AttachmentDownloader(Context context, Type type, String path, String attachmentId, int width, int height, @Nullable EventData event) {
		this.context = context;
		this.type = type;
		this.path = path;
		this.attachmentId = attachmentId;
		this.width = width;
		this.height = height;
		this.event = event;
	}

	/**
	 * Width and height remain 0 here, so an old-style request leaves out w and h.
	 */
	public AttachmentDownloader(Context context, Type type, String path, String attachmentId, @Nullable EventData event) {
		this.context = context;
		this.type = type;
		this.path = path;
		this.attachmentId = attachmentId;
		this.event = event;
	}

	/**
	 * No event or a null result posts nothing. Index 200 gives a successful event carrying the
	 * offset. Any other value, such as 404 or -1, gives a failed event carrying that value as
	 * text.
	 */
	private void notifyResult(ChunkPosition result) {
		if (event != null && result != null) {

			TerminalProgress evt = (result.index.equals(200))
					? TerminalProgress.createSuccessful(sizeType(), event, result.offset) //FullOrThumb
					: TerminalProgress.createFailed(sizeType(), event, result.index.toString());

			EventBus.getDefault().post(evt);
		}
	}

	/**
	 * Only the first progress pair is used: bytes read so far, then the total length.
	 */
	private void notifyProgress(Pair<Long, Long>... progress) {
		if (event != null) {
			Progress evt = Progress.createUpdate(sizeType(), event, progress[0].first, progress[0].second);
			EventBus.getDefault().post(evt);
		}
	}

	/**
	 * A non-200 response is not saved and yields ChunkPosition(code, 0); for example, 404 leads to
	 * a failed event "404". A 200 whose save threw yields -1 with the length that was read.
	 * IOException and IllegalArgumentException, the latter possible from the request and URL
	 * building, both yield (-1, 0).
	 */
	private ChunkPosition download() {
		ChunkPosition result = null;
		try {
			new StringBuilder("start downloading attachment id:").append(attachmentId).append(" path:").append(path);

			HttpUriRequest request;

			DefaultHttpClient httpClient = new DefaultHttpClient();

			request = createReq(this.attachmentId, this.type, this.width, this.height);

			HttpResponse response = httpClient.execute(request);
			final int responseCode = response.getStatusLine().getStatusCode();

			new StringBuilder("downloaded attachment id:").append(attachmentId).append(" with response:").append(responseCode);

			long bytesRead = 0;
			// Reset before each save so only this attempt decides the -1 outcome.
			saveFailed = false;
			if (responseCode == HttpStatus.SC_OK) {
				bytesRead = saveResponse(context, path, response);

			}

			// The offset is the response's Content-Length, not the counted bytes, so it can be
			// negative when the server sends no length.
			result = new ChunkPosition(saveFailed ? -1 : responseCode, bytesRead);
			httpClient.getConnectionManager().shutdown();

		} catch (IOException e) {
			Log.e(TAG, "", e);
			result = new ChunkPosition(-1, 0);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "", e);
			result = new ChunkPosition(-1, 0);
		}

		return result;
	}

	private HttpUriRequest createReq(String id, Type type, int width, int height) throws IOException {
		if (type != null) {
			return createFromTypeReq(id, type);
		}
		return createOldStyleReq(id, width, height);
	}

	private HttpUriRequest createFromTypeReq(String id, Type type) {

		// ORIG has an empty subpath, so id "abc" gives base + "/abc", while THUMB gives base +
		// "/thumbnail/abc".
		String path = new StringBuilder(VippieApplication.getStorage().buildUrl("/attachment")).append(type.getSubpath()).append("/").append(id).toString();
		HttpGet httpGet = new HttpGet(path);
		Account2 account = VippieApplication.getSettings();
		// NO_WRAP keeps the encoded credentials on one line, which a header value needs.
		httpGet.setHeader("Authorization", "Basic " + Base64.encodeToString(String.format("%s:%s", account.getLogin(), account.getPassword()).getBytes(), Base64.NO_WRAP));
		httpGet.setHeader("User-Agent", UserAgent.build());

		return httpGet;
	}

	/**
	 * The server identifies the file by the id part and the user by the login part "l"; the
	 * authorization header uses the fixed credentials.
	 */
	private HttpUriRequest createOldStyleReq(String id, int width, int height) throws IOException {

		HttpPost request = new HttpPost(VippieApplication.getStorage().buildUrl("/download.ashx"));

		request.setHeader("Authorization", AUTH_HEADER);
		request.setHeader("User-Agent", UserAgent.build());

		Account2 account = VippieApplication.getSettings();

		MultipartEntity multipartEntity = new MultipartEntity();
		multipartEntity.addPart("id", new StringBody(id, "text/plain", Charset.forName("UTF-8")));
		multipartEntity.addPart("l", new StringBody(account.getLogin(), "text/plain", Charset.forName("UTF-8")));
		if (width > 0 && height > 0) {
			multipartEntity.addPart("w", new StringBody(String.valueOf(width), "text/plain", Charset.forName("UTF-8")));
			multipartEntity.addPart("h", new StringBody(String.valueOf(height), "text/plain", Charset.forName("UTF-8")));
		}

		request.setEntity(multipartEntity);
		return request;

	}

	/**
	 * Returns the Content-Length even though it counts bytes while copying. The body is written to
	 * a date-stamped temporary file and only renamed to the final path after both streams close.
	 * That way a reader of the final path never sees a partly written file.
	 */
	private long saveResponse(Context context, String path, HttpResponse response) {
		Calendar calendar = Calendar.getInstance();
		DateFormatter formatter = new DateFormatter("yyyyddMMHHmmss");
		boolean isCopyPublic = false;
		StorageType st = StorageType.HIDDEN;
		Policy policy;

		// Zajmuje się sprawdzeniem czy NALEŻY przechować w publicznym miejscu względem EventData oraz polisy
		boolean expectingSaving = this.event != null
				&& (this.event.subType == 2 || this.event.subType == 3 || this.event.subType == 4 || this.event.subType == 6);

		if (expectingSaving) {
			// Only incoming full-size attachments may go to public storage. A policy with
			// a stored row (wasWritten) overrides the global save-media setting.
			if (this.event.isIncoming() && (isType(Type.ORIG))) {
				// The policy is looked up by the event's SIP user; event type 4 selects policy
				// kind 1, and every other type selects kind 0.
				policy = this.event.getType() == 4
						? new PolicyDao().loadPolicy(this.event.toSipFormattedUri().user, 1)
						: new PolicyDao().loadPolicy(this.event.toSipFormattedUri().user, 0);
				isCopyPublic = policy.wasWritten ? policy.saveIncomingMedia : VippieApplication.getSettings().isSaveMediaEnabled();

				if (isCopyPublic) {
					st = StorageType.PUBLIC;

					// Only the file name of the caller's path is kept; for example, "/a/b/img.jpg"
					// becomes the public attachments folder + "img.jpg". The event is flagged with
					// bit 1 and marked dirty for the public copy.
					String fileName = path.substring(path.lastIndexOf("/") + 1);
					path = StorageUtils.getPath("attachments/", st) + fileName;
					this.event.flags |= 1;
					this.event.markDirty(context);
				}
			}
		}

		// The temporary file goes in the storage area chosen above, so for a public copy it sits
		// in the same folder as the final file. The name format is year, day, month, then time,
		// down to seconds.
		String pathWithDate = StorageUtils.getPath("attachments/", st) + formatter.format(calendar.getTime());

		OutputStream outputStream = null;
		InputStream inputStream = null;
		File outputFile = new File(pathWithDate);

		long responseLength = 0;

		try {

			outputStream = new FileOutputStream(outputFile);
			inputStream = response.getEntity().getContent();
			responseLength = response.getEntity().getContentLength();
			int bufferLength;
			long bytesRead = 0;
			byte[] bufferBytes = new byte[50 * 1024];

			// Progress is reported after every buffer of up to 50 KiB as (bytes read,
			// Content-Length).
			while ((bufferLength = inputStream.read(bufferBytes)) != -1) {
				outputStream.write(bufferBytes, 0, bufferLength);
				bytesRead += bufferLength;
				Pair<Long, Long> progress = new Pair<Long, Long>(bytesRead, responseLength);
				if (mode == Mode.SYNC) {
					notifyProgress(progress);
				} else {
					publishProgress(progress);
				}
			}

			outputStream.close();
			inputStream.close();

			File temporaryFile = new File(pathWithDate);
			File permanentFile = new File(path);
			// The media scan runs only after the file has been renamed into public storage, on a
			// copy of the event produced by its factory; no factory for the type and subtype means
			// no scan.
			boolean success = temporaryFile.exists() && temporaryFile.renameTo(permanentFile);

			if (success && isCopyPublic) {
				IEventFactory mFactory = EventFactories.getFactory(this.event.getType(), this.event.subType);
				if (mFactory != null) {
					StorageUtils.scanAttachment(context, mFactory.copyEvent(this.event));
				}
			}

		} catch (Throwable throwable) {
			Log.e(TAG, "AttachmentManager error downloading file", throwable);
			saveFailed = true;
			closeQuietly(outputStream);
			closeQuietly(inputStream);
			if (outputFile.exists()) {
				outputFile.delete();
			}
		}

		return responseLength;
	}

	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * FULL only for ORIG; THUMB and a null type both count as thumbnails.
	 */
	private AttachmentSizeType sizeType() {
		return isType(Type.ORIG) ? AttachmentSizeType.FULL : AttachmentSizeType.THUMBNAIL;
	}

	private boolean isType(Type type) {
		return this.type != null && this.type.equals(type);
	}

	/**
	 * Runs the whole download on the calling thread, so it must not be called on Android's main
	 * thread, which forbids network access. onPostExecute still posts the final event.
	 */
	public final ChunkPosition downloadSync() {
		mode = Mode.SYNC;
		onPreExecute();
		ChunkPosition result = this.download();
		onPostExecute(result);
		return result;
	}

	enum Mode {
		SYNC,
		ASYNC
	}

	/**
	 * Each subpath is appended directly after "/attachment" when building the GET URL.
	 */
	public enum Type {
		ORIG(""),
		THUMB("/thumbnail");

		private String subpath;

		Type(String subpath) {
			this.subpath = subpath;
		}

		public final String getSubpath() {
			return subpath;
		}
	}
}
