package unique.packagename.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import betlic.fortis.yungo.R;
import unique.packagename.settings.SettingsActivity;
import unique.packagename.settings.SettingsScreensTest;

@RunWith(RobolectricTestRunner.class)
public class CodecOrderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void defaultOrder() {
        // the codecs are an enum whose state outlives a test
        for (Codec codec : Codec.values()) {
            codec.setPriority(codec.ordinal() + 1);
            codec.setEnable(true);
        }
    }

    private ActivityController<CodecActivity> open(String type) {
        Intent intent = new Intent(context, CodecActivity.class).putExtra("codecs_type", type);
        return Robolectric.buildActivity(CodecActivity.class, intent).setup().visible();
    }

    private static void touch(ListView list, int action, View at, float xInRow, float yInRow) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, xInRow, at.getTop() + yInRow, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
        ShadowLooper.idleMainLooper();
    }

    /** Drags the row at "from" by its point x until the finger is over the middle of the row at "to". */
    private static void drag(ListView list, int from, int to, float x) {
        View source = list.getChildAt(from);
        View target = list.getChildAt(to);
        float half = source.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, source, x, half);
        float step = (target.getTop() - source.getTop()) / 4f;
        for (int i = 1; i <= 4; i++) {
            touch(list, MotionEvent.ACTION_MOVE, source, x, half + step * i + (i == 4 ? 2 : 0));
        }
        touch(list, MotionEvent.ACTION_UP, source, x, half + step * 4 + 2);
    }

    private List<Codec> stored(Codec.TYPE type) {
        List<Codec> order = new ArrayList<>();
        for (Codec codec : new CodecStore().loadCodecs(context)) {
            if (codec.getType() == type) {
                order.add(codec);
            }
        }
        return order;
    }

    @Test
    public void twoAudioCodecsSwappedByDragAreStoredInThatOrder() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Intent audio = SettingsScreensTest.clickHeader(settings, CodecActivity.class.getName());
        assertEquals("AUDIO", audio.getStringExtra("codecs_type"));
        ActivityController<CodecActivity> screen = Robolectric.buildActivity(CodecActivity.class, audio).setup().visible();
        ListView list = screen.get().findViewById(android.R.id.list);
        assertEquals(context.getString(R.string.settings_key_OPUS),
                ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.codec_name)).getText().toString());

        drag(list, 0, 1, list.getWidth() - 10);
        screen.pause().stop().destroy();

        defaultOrder();
        List<Codec> order = stored(Codec.TYPE.AUDIO);
        assertEquals(Codec.G729, order.get(0));
        assertEquals(Codec.OPUS, order.get(1));
        assertEquals(Codec.G722, order.get(2));
        // the video codecs keep their own order
        assertEquals(Codec.VP8, stored(Codec.TYPE.VIDEO).get(0));
    }

    @Test
    public void dragOutsideTheHandleMovesNothingAndAnUncheckedCodecIsStoredDisabled() {
        ActivityController<CodecActivity> screen = open("VIDEO");
        ListView list = screen.get().findViewById(android.R.id.list);
        drag(list, 0, 1, list.getWidth() / 2f);
        ((CheckBox) list.getChildAt(1).findViewById(R.id.codec_enabled)).performClick();
        screen.pause().stop().destroy();

        defaultOrder();
        List<Codec> order = stored(Codec.TYPE.VIDEO);
        assertEquals(Codec.VP8, order.get(0));
        assertEquals(Codec.H264, order.get(1));
        assertFalse(Codec.H264.isEnable());
    }
}
