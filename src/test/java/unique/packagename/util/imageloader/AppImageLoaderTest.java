package unique.packagename.util.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppImageLoaderTest {

    @Test
    public void loadsAnImageFromABareFilePath() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppImageLoader loader = new AppImageLoader();
        loader.initialize(new ImageLoaderConfiguration.Builder(context).build(), context);

        // No "file://" scheme: the loader adds it, as attachment and avatar paths come bare.
        Bitmap bitmap = loader.loadImageSync(file.getPath(), AppImageLoader.plainOptions);

        assertNotNull(bitmap);
        assertEquals(8, bitmap.getWidth());
        assertEquals(4, bitmap.getHeight());
    }
}
