package unique.packagename.util;

public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isEmpty(String text) {
        return StringUtils.isEmpty(text);
    }
}
