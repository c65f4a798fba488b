package unique.packagename.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Locale;

import com.jalvatra.logging.Logger;

import unique.packagename.events.data.EventData;
import unique.packagename.events.data.ImageAttachmentEventData;

/**
 * The app's folders on external storage: a hidden one (".Vippie", kept out of the gallery) for
 * avatars, attachments and temporary files, and a public one ("Vippie") for attachments the user
 * saves. Every path returned for a folder ends with a separator.
 */
public final class StorageUtils {

	public enum StorageType {
		HIDDEN, PUBLIC
	}

	private static final String FOLDER = "Vippie";
	private static final String[] HIDDEN_FOLDERS = {"avatars/", "attachments/", "temp/", "wallpaper/",
			"contactVideo/", "groupVideo/thumb/"};

	private StorageUtils() {
	}

	/**
	 * Creates the hidden folders (with a .nomedia marker) and the public attachments folder, and
	 * puts the bundled wallpapers (assets/wallpaper) into the hidden wallpaper folder, keeping a
	 * file that is already there.
	 */
	public static void initStorage(Context context) {
		for (String folder : HIDDEN_FOLDERS) {
			new File(getHiddenPath(folder)).mkdirs();
		}
		try {
			for (String name : context.getAssets().list("wallpaper")) {
				File target = new File(getHiddenPath("wallpaper/") + name);
				if (!target.exists()) {
					copy(context.getAssets().open("wallpaper/" + name), target);
				}
			}
		} catch (IOException e) {
			Logger.warn("StorageUtils cannot copy the bundled wallpapers", e);
		}
		new File(getPath("attachments/", StorageType.PUBLIC)).mkdirs();
		File noMedia = new File(getHiddenPath(""), ".nomedia");
		try {
			noMedia.createNewFile();
		} catch (IOException e) {
			Logger.warn("StorageUtils cannot create " + noMedia, e);
		}
	}

	private static String root(StorageType type) {
		String name = type == StorageType.HIDDEN ? "." + FOLDER : FOLDER;
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + name + File.separator;
	}

	/** The hidden folder for subFolder, e.g. "avatars/". */
	public static String getHiddenPath(String subFolder) {
		return getPath(subFolder, StorageType.HIDDEN);
	}

	public static String getPath(String subFolder, StorageType type) {
		String path = root(type) + subFolder;
		return path.endsWith(File.separator) ? path : path + File.separator;
	}

	public static String getDirectory(String subFolder, StorageType type) {
		return getPath(subFolder, type);
	}

	/** Thumbnails always stay in the hidden folder, also for attachments saved publicly. */
	public static String getThumbnailDirectory(String subFolder) {
		return getHiddenPath(subFolder);
	}

	public static String getPublicDir() {
		return root(StorageType.PUBLIC);
	}

	/**
	 * The file system path behind a file or media content Uri, or null when it has none.
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					return cursor.getString(0);
				}
			} catch (Exception e) {
				Logger.warn("StorageUtils no path for " + uri, e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return null;
	}

	/** As getPath(Context, Uri), but "" instead of null. */
	public static String getPathFromUri(Context context, Uri uri) {
		String path = getPath(context, uri);
		return path == null ? "" : path;
	}

	/**
	 * Name, extension, type and size of a document Uri; null when the Uri can't be read.
	 */
	public static AttachmentInfo getAttachmentInfo(Context context, Uri uri, String mimeType) {
		String name = null;
		long size = 0;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
				int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
				name = nameIndex >= 0 ? cursor.getString(nameIndex) : null;
				size = sizeIndex >= 0 ? cursor.getLong(sizeIndex) : 0;
			}
		} catch (Exception e) {
			Logger.warn("StorageUtils cannot read " + uri, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (name == null && ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			File file = new File(uri.getPath());
			name = file.getName();
			size = file.length();
		}
		if (name == null) {
			return null;
		}
		if (mimeType == null) {
			mimeType = context.getContentResolver().getType(uri);
		}
		int dot = name.lastIndexOf('.');
		String extension = dot >= 0 ? name.substring(dot) : "";
		if (extension.isEmpty() && mimeType != null) {
			String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
			extension = ext != null ? "." + ext : "";
		}
		return new AttachmentInfo(uri, name, extension, mimeType, size);
	}

	public static void copyUriToFile(Context context, Uri uri, File target) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		if (in == null) {
			throw new IOException("Cannot open " + uri);
		}
		copy(in, target);
	}

	public static void copyFile(String source, String target) throws IOException {
		copyFileContent(new File(source), new File(target));
	}

	public static void copyFileContent(File source, File target) throws IOException {
		copy(new FileInputStream(source), target);
	}

	/**
	 * Copies only when the target does not exist yet; true when a copy was made.
	 */
	public static boolean copyIfNotExists(File source, File target) {
		if (target.exists()) {
			return false;
		}
		try {
			copyFileContent(source, target);
			return true;
		} catch (IOException e) {
			Logger.warn("StorageUtils copy failed: " + target, e);
			return false;
		}
	}

	private static void copy(InputStream in, File target) throws IOException {
		File parent = target.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
		}
	}

	public static boolean renameFile(String source, String target) {
		return new File(source).renameTo(new File(target));
	}

	public static boolean deleteFile(String path) {
		return path != null && new File(path).delete();
	}

	public static void writeString(File file, String text) throws IOException {
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			writer.write(text);
		} finally {
			writer.close();
		}
	}

	/** Saves as JPEG; true when written. */
	public static boolean saveBitmap(Bitmap bitmap, String path) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(path);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			Logger.warn("StorageUtils cannot save " + path, e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * Saves the first frame of a video as a JPEG and returns its path, or null when none could be
	 * made.
	 */
	public static String saveVideoThumbnail(String videoPath, String thumbnailPath) {
		Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
		if (thumbnail == null || !saveBitmap(thumbnail, thumbnailPath)) {
			return null;
		}
		return thumbnailPath;
	}

	/** Lets the gallery see an attachment file once it is saved. */
	public static void scanAttachment(Context context, EventData event) {
		if (event instanceof ImageAttachmentEventData) {
			MediaScannerConnection.scanFile(context,
					new String[]{((ImageAttachmentEventData) event).getDataOnePath()}, null, null);
		}
	}

	/** Sizes in bytes as text, e.g. 1536 gives "1.5 KB". */
	public static String formatSize(long bytes) {
		if (bytes < 1024) {
			return bytes + " B";
		}
		String[] units = {"KB", "MB", "GB", "TB"};
		double value = bytes;
		int unit = -1;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.1f %s", value, units[unit]);
	}
}
