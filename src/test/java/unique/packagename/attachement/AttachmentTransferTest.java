package unique.packagename.attachement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unique.packagename.http.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class AttachmentTransferTest {

	@Rule
	public final BackendRule server = new BackendRule();
	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void uploadedFileComesBackOnDownload() throws Exception {
		String[] account = server.signUp("DE", "49", "15112345678");
		// Larger than one 512 KiB chunk, so the upload takes two chunked requests.
		byte[] content = new byte[700 * 1024];
		new Random(7).nextBytes(content);
		File file = folder.newFile("photo.jpg");
		Files.write(file.toPath(), content);

		UploadRequest upload = AttachmentUploader.upload(file.getPath(), account[0], "image/jpeg", null, null);

		assertTrue(upload.fileName, upload.fileName.length() > 3);
		assertEquals(content.length, upload.fileSize);
		File target = new File(folder.getRoot(), "downloaded.jpg");
		ChunkPosition result = new AttachmentDownloader(RuntimeEnvironment.getApplication(),
				AttachmentDownloader.Type.ORIG, target.getPath(), upload.fileName, null).downloadSync();
		assertEquals(Integer.valueOf(200), result.index);
		assertArrayEquals(content, Files.readAllBytes(target.toPath()));
	}
}
