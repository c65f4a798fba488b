package unique.packagename.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageUtilsTest {

    @Test
    public void initStorageMakesHiddenFoldersKeptOutOfTheGalleryAndPublicAttachments() {
        StorageUtils.initStorage(RuntimeEnvironment.getApplication());

        File avatars = new File(StorageUtils.getHiddenPath("avatars/"));
        assertTrue(avatars.isDirectory());
        assertTrue(new File(avatars.getParentFile(), ".nomedia").exists());
        assertTrue(new File(StorageUtils.getHiddenPath("groupVideo/thumb/")).isDirectory());
        assertTrue(new File(StorageUtils.getPath("attachments/", StorageUtils.StorageType.PUBLIC)).isDirectory());
        assertFalse(new File(StorageUtils.getPublicDir(), ".nomedia").exists());
    }

    @Test
    public void savingPubliclyKeepsAnExistingFile() throws Exception {
        StorageUtils.initStorage(RuntimeEnvironment.getApplication());
        File source = new File(StorageUtils.getHiddenPath("attachments/") + "a.jpg");
        StorageUtils.writeString(source, "new");
        File target = new File(StorageUtils.getPath("attachments/", StorageUtils.StorageType.PUBLIC) + "a.jpg");
        StorageUtils.writeString(target, "old");

        assertFalse(StorageUtils.copyIfNotExists(source, target));
        assertTrue(target.delete());
        assertTrue(StorageUtils.copyIfNotExists(source, target));
        assertEquals(3, target.length());
    }
}
