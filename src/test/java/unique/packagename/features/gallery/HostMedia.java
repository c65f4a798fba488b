package unique.packagename.features.gallery;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The device's part: the phone's media store (MediaStore), which Robolectric lacks. Like the
 * system's media scanner it lists the pictures (.jpg, .png) and videos (.mp4) on the device's
 * storage, skipping folders marked with .nomedia; each file's folder is its album (bucket), and
 * its id stays the same while the store is installed. Serves the images and video tables, one
 * row by id, the files' types and their content.
 */
public class HostMedia extends ContentProvider {

	private static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
			MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATE_ADDED,
			MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

	/** Every file seen so far; a file's id is its place here plus one. */
	private final List<File> seen = new ArrayList<>();

	/** Registers the store as the media authority. */
	public static void install() {
		Robolectric.setupContentProvider(HostMedia.class, MediaStore.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		List<File> files = scanStorage();
		String id = uri.getLastPathSegment();
		boolean video = uri.getPathSegments().contains("video");
		files.removeIf(file -> file.getName().endsWith(".mp4") != video
				|| !"media".equals(id) && !id.equals(String.valueOf(seen.indexOf(file) + 1)));
		files.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
		MatrixCursor cursor = new MatrixCursor(projection == null ? COLUMNS : projection);
		for (File file : files) {
			Object[] row = new Object[cursor.getColumnCount()];
			for (int i = 0; i < row.length; i++) {
				row[i] = column(file, cursor.getColumnName(i));
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	private Object column(File file, String name) {
		switch (name) {
			case MediaStore.MediaColumns._ID:
				return seen.indexOf(file) + 1;
			case MediaStore.MediaColumns.DATA:
				return file.getPath();
			case MediaStore.MediaColumns.DISPLAY_NAME:
				return file.getName();
			case MediaStore.MediaColumns.MIME_TYPE:
				return type(file.getName());
			case MediaStore.MediaColumns.DATE_ADDED:
				return file.lastModified() / 1000;
			case MediaStore.Images.Media.DATE_TAKEN:
				return file.lastModified();
			case MediaStore.Images.Media.BUCKET_DISPLAY_NAME:
				return file.getParentFile().getName();
			default:
				return null;
		}
	}

	/** The media files on storage now; files not seen before get the next ids. */
	private List<File> scanStorage() {
		List<File> found = new ArrayList<>();
		scan(Environment.getExternalStorageDirectory(), found);
		return found;
	}

	private void scan(File folder, List<File> found) {
		File[] files = folder.listFiles();
		if (files == null || new File(folder, ".nomedia").exists()) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				scan(file, found);
			} else if (type(file.getName()) != null) {
				if (!seen.contains(file)) {
					seen.add(file);
				}
				found.add(file);
			}
		}
	}

	private static String type(String name) {
		return name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".png") ? "image/png"
				: name.endsWith(".jpg") ? "image/jpeg" : null;
	}

	private File file(Uri uri) throws FileNotFoundException {
		scanStorage();
		int index = Integer.parseInt(uri.getLastPathSegment()) - 1;
		if (index < 0 || index >= seen.size()) {
			throw new FileNotFoundException(uri.toString());
		}
		return seen.get(index);
	}

	@Override
	public String getType(Uri uri) {
		try {
			return type(file(uri).getName());
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
