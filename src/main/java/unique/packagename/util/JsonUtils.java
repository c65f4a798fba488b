/*
 * Parses a JSON string into an instance of the given class using a Gson instance with default
 * settings.
 */
package unique.packagename.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class JsonUtils {
    private static final String TAG = JsonUtils.class.getSimpleName();

    /**
     * Malformed JSON returns null because JsonSyntaxException is caught; other Gson exceptions
     * propagate. Callers must cast the Object result.
     */
    public static Object fromJson(String value, Class<?> clazz) {
        Object object = null;
        try {
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            object = gson.fromJson(value, clazz);
            return object;
        } catch (JsonSyntaxException e1) {
        }
        return object;
    }
}
