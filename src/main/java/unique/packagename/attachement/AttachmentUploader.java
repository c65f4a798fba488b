/*
 * Uploads a file in two phases. A multipart POST to the chunk endpoint sends the recipients and an
 * optional thumbnail and returns an identifier in its body. If the identifier is longer than three
 * characters, MediaHttpUploader sends the file in 512 KiB chunks to that endpoint plus the
 * identifier. The UploadRequest result holds either the identifier or a status or error code as
 * text, and notifyResult treats any value of three characters or fewer as a failure.
 * uploadRecipients separately replaces the recipients of an existing attachment with a PUT.
 */
package unique.packagename.attachement;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.http.javanet.NetHttpTransport;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.TextUtils;
import org.greenrobot.eventbus.EventBus;

import com.jalvatra.account.Account2;

import unique.packagename.VippieApplication;
import unique.packagename.events.data.EventData;
import unique.packagename.http.UserAgent;

public class AttachmentUploader extends AsyncTask<Object, Pair<Long, Long>, UploadRequest> {

	public static final String TAG = AttachmentUploader.class.getSimpleName();
	private final String path;
	private final String recipients;
	private final String contentType;
	private final EventData event;
	private String thumbnailPath;
	private Mode mode = Mode.ASYNC;

	@Override
	protected UploadRequest doInBackground(Object... params) {
		return uploadChunked();
	}

	@Override
	protected void onPostExecute(UploadRequest result) {
		notifyResult(result);
	}

	/**
	 * Only the first pair is used; from UploadProgressListener its first value is the remaining
	 * byte count.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onProgressUpdate(Pair<Long, Long>... progress) {
		if (event != null) {
			Progress evt = Progress.create(event, (long) progress[0].first, (long) progress[0].second);
			EventBus.getDefault().post(evt);
		}
	}

	/**
	 * Private, so within this class the only creator is upload().
	 */
	private AttachmentUploader(String path, String recipients, String contentType, String thumbnailPath, EventData event) {
		this.path = path;
		this.recipients = recipients;
		this.contentType = contentType;
		this.thumbnailPath = thumbnailPath;
		this.event = event;
	}

	/**
	 * Blocks the calling thread through both HTTP phases, then posts the terminal event itself,
	 * since onPostExecute never runs on this path.
	 */
	public static UploadRequest upload(String path, String recipients, String contentType, String thumbnailPath, EventData event) {
		AttachmentUploader attachmentUploader = new AttachmentUploader(path, recipients, contentType, thumbnailPath, event);
		attachmentUploader.mode = Mode.SYNC;
		attachmentUploader.onPreExecute();
		UploadRequest result = attachmentUploader.uploadChunked();
		attachmentUploader.notifyResult(result);
		return result;
	}

	/**
	 * Returns the HTTP status of the PUT to /attachment/<id>, or 998 when execution throws
	 * IOException. The client is shut down in finally on both paths.
	 */
	public static int uploadRecipients(String recipients, String attachmentId) {
		DefaultHttpClient httpClient = new DefaultHttpClient();

		Account2 account = VippieApplication.getSettings();

		HttpPut request = new HttpPut(VippieApplication.getStorage().buildUrl("/attachment") + "/" + attachmentId);

		request.setHeader("Authorization", "Basic " + Base64.encodeToString(String.format("%s:%s", account.getLogin(), account.getPassword()).getBytes(), Base64.NO_WRAP));
		request.setHeader("User-Agent", UserAgent.build());

		MultipartEntityBuilder multipartEntity = MultipartEntityBuilder.create();
		multipartEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		multipartEntity.addTextBody("r", recipients);

		request.setEntity(multipartEntity.build());

		int responseCode;

		try {

			HttpResponse response = httpClient.execute(request);
			responseCode = response.getStatusLine().getStatusCode();

		} catch (IOException e) {
			Log.e(TAG, "UploadRecipientsToServer", e);
			responseCode = 998;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return responseCode;
	}

	/**
	 * Examples: identifier "a1b2c3" with a chunked status of 200 gives fileName "a1b2c3" and the
	 * file size. A chunked status of 308 gives "308", which notifyResult reports as a failure. A
	 * first-phase 401 gives "401", and an IOException gives "-1".
	 */
	private UploadRequest uploadChunked() {

		UploadRequest result;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			String path = this.path;
			String recipients = this.recipients;
			String contentType = this.contentType;
			String thumbnailPath = this.thumbnailPath;
			EventData event = this.event;

			StringBuilder sb = new StringBuilder();
			sb.append("uploadAttachment path:");
			sb.append(path);
			sb.append(" receivers:");
			sb.append(recipients);


			Account2 account = VippieApplication.getSettings();

			HttpPost request = new HttpPost(VippieApplication.getStorage().buildUrl("/attachment-chunk"));

			request.setHeader("Authorization", "Basic " + Base64.encodeToString(String.format("%s:%s", account.getLogin(), account.getPassword()).getBytes(), Base64.NO_WRAP));
			request.setHeader("User-Agent", UserAgent.build());

			MultipartEntityBuilder multipartEntity = MultipartEntityBuilder.create();
			multipartEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			multipartEntity.addTextBody("r", recipients);

			// The thumbnail part is added only for a non-empty path to an existing file, declared
			// as image/jpg under the file's own name.
			if (!TextUtils.isEmpty(thumbnailPath)) {
				File f = new File(thumbnailPath);
				if (f.exists()) {
					FileBody thumbnail = new FileBody(f, ContentType.create("image/jpg"), f.getName());
					multipartEntity.addPart("thumbnail", thumbnail);
				}
			}

			request.setEntity(multipartEntity.build());

			HttpResponse response = httpClient.execute(request);
			int responseCode = response.getStatusLine().getStatusCode();

			if (responseCode == HttpStatus.SC_OK) {
				String uriForChunking = readBody(response);

				StringBuilder sb2 = new StringBuilder();
				sb2.append("uploadAttachment path:");
				sb2.append(path);
				sb2.append(" status:");
				sb2.append(responseCode);
				sb2.append(" uri for chunking:");
				sb2.append(uriForChunking);

				// A body of three characters or fewer is not treated as an identifier; it is
				// passed through as the result, and notifyResult then reports it as a failure.
				if (uriForChunking.length() > 3) {

					UploadRequest u = uploadLargeFile(VippieApplication.getStorage().buildUrl("/attachment-chunk") + "/" + uriForChunking, path, contentType, event);
					// uploadLargeFile returns the status code as text, or "0" on failure, so
					// parseInt always gets digits; only 200 keeps the identifier.
					int newId = Integer.parseInt(u.fileName);
					long size = u.fileSize;

					if (newId == HttpStatus.SC_OK) {
						result = new UploadRequest(this, uriForChunking, size);
					} else {
						result = new UploadRequest(this, Integer.toString(newId), size);
					}
				} else {
					result = new UploadRequest(this, uriForChunking, 0);
				}
			} else {
				result = new UploadRequest(this, Integer.toString(responseCode), 0);
			}

		} catch (IOException e) {
			Log.e(TAG, "", e);
			result = new UploadRequest(this, "-1", 0);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return result;
	}

	/**
	 * result must be non-null; uploadChunked returns a value on every path.
	 */
	private void notifyResult(UploadRequest result) {

		if (event == null) {
			//nothing to do
		} else if (!(result.fileName.length() > 3)) { //no uri
			TerminalProgress evt = TerminalProgress.createFailed(event, result.fileName);
			EventBus.getDefault().post(evt);
		} else {
			TerminalProgress evt = TerminalProgress.createSuccessful(event, result.fileSize);
			EventBus.getDefault().post(evt);
		}

	}

	/**
	 * Converts the uploader's completed fraction into a remaining byte count; for example, total
	 * 1,000,000 at 0.25 sends (750000, 1000000).
	 */
	public class UploadProgressListener implements MediaHttpUploaderProgressListener {

		long totalSize;

		UploadProgressListener(long totalSize) {
			this.totalSize = totalSize;
		}

		@Override
		public void progressChanged(MediaHttpUploader uploader) throws IOException {
			switch (uploader.getUploadState()) {
				case MEDIA_IN_PROGRESS:
					long progress = totalSize - (long) (totalSize * uploader.getProgress());

					Pair<Long, Long> progressEvent = new Pair<Long, Long>(progress, totalSize);
					publishProgress(progressEvent);
					break;
				case MEDIA_COMPLETE:
					break;
				case NOT_STARTED:
					break;
			}
		}
	}

	/**
	 * Reads the whole body in 512-byte steps and decodes it with the platform's default charset.
	 */
	@NonNull
	private static String readBody(HttpResponse response) throws IOException {
		InputStream inputStream = response.getEntity().getContent();
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		int read;
		byte[] buffer = new byte[512];
		while ((read = inputStream.read(buffer)) != -1) {
			byteArrayOutputStream.write(buffer, 0, read);
		}

		String result = new String(byteArrayOutputStream.toByteArray());
		inputStream.close();
		byteArrayOutputStream.close();
		return result;
	}

	/**
	 * Uploads the file to the given URL as a resumable chunked upload, with the user agent and
	 * Basic credentials sent on the initiation request. The progress listener is attached only
	 * when there is an event to report. Returns the final status as text, or "0" with the known
	 * size on IOException; the file stream is closed in finally.
	 */
	private UploadRequest uploadLargeFile(String uploadUrl, String filePath, String contentType, @Nullable EventData event) {
		long totalSize = 0;
		com.google.api.client.http.HttpResponse response = null;
		InputStream fileStream = null;

		try {
			Account2 account = VippieApplication.getSettings();
			File f = new File(filePath);
			fileStream = new BufferedInputStream(new FileInputStream(f));
			InputStreamContent mediaContent = new InputStreamContent(contentType, fileStream);
			mediaContent.setLength(f.length());

			NetHttpTransport netHttpTransport = new NetHttpTransport();

			totalSize = mediaContent.getLength();
			// Upload the entry
			MediaHttpUploader uploader = new MediaHttpUploader(mediaContent, netHttpTransport, null);
			if (event != null) {
				uploader.setProgressListener(new UploadProgressListener(mediaContent.getLength()));
			}
			// 512 KiB keeps the chunk size a multiple of the 256 KiB unit that MediaHttpUploader
			// requires.
			uploader.setChunkSize(512 * 1024);

			HttpHeaders initHeaders = new HttpHeaders();
			initHeaders.setUserAgent(UserAgent.build());
			initHeaders.setBasicAuthentication(account.getLogin(), account.getPassword());

			uploader.setInitiationHeaders(initHeaders);

			GenericUrl url = new GenericUrl(uploadUrl);
			response = uploader.upload(url);

			new StringBuilder("end sending big file for path: ").append(filePath).append(" with status:").append(response.getStatusCode());
			return new UploadRequest(this, String.valueOf(response.getStatusCode()), totalSize);

		} catch (IOException e) {
			Log.e(TAG, "", e);

			return new UploadRequest(this, "0", totalSize);
		} finally {
			if (fileStream != null) {
				try {
					fileStream.close();
				} catch (IOException ignored) {
				}
			}
		}

	}

	enum Mode {
		SYNC,
		ASYNC
	}
}
