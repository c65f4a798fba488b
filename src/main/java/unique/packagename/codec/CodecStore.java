/*
 * Reads codec priority and enabled state from a per-profile preferences file and returns every
 * codec sorted by priority. Stored values are signed: a negative number means the codec is
 * disabled, and its absolute value is the priority.
 */
package unique.packagename.codec;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import unique.packagename.settings.profile.ProfileStore;

public class CodecStore {

    private static final String SIMPLE_NAME = CodecStore.class.getSimpleName();
    static String getPrefsName(Context context) {
        // The file name is this class's simple name followed by the profile name, so each profile
        // keeps its own codec order.
        return SIMPLE_NAME + ProfileStore.getProfileName(context);
    }

    private ProfileStore profile;
    public List<Codec> codecs;

    public CodecStore() {
        profile = new ProfileStore();
    }

    public final List<Codec> loadCodecs(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(getPrefsName(context), Context.MODE_PRIVATE);

        // get all properties
        final Map<String, ?> props = prefs.getAll();
        // If the file is empty, or a codec has no key, those codecs keep the priority and enabled
        // values they already hold. At first these are declaration order and enabled.
        if (props != null && !props.isEmpty()) {
            for (Codec codec : Codec.values()) {
                if (prefs.contains(codec.name())) {
                    // A stored 0 counts as enabled with priority 0.
                    final int priority = prefs.getInt(codec.name(), 0);
                    if (priority >= 0) {
                        codec.setPriority(priority);
                        codec.setEnable(true);
                    }
                    else {
                        codec.setPriority(Math.abs(priority));
                        codec.setEnable(false);
                    }
                }
            }
        }

        // The list from Arrays.asList has a fixed size: it can be sorted in place but cannot grow
        // or shrink.
        codecs = Arrays.asList(Codec.values());
        Collections.sort(codecs, new PriorityComparator());

        return codecs;
    }
}
