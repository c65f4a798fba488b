package unique.packagename.util;

public final class UrlUtils {

    private UrlUtils() {
    }

    public static String normalizeUrl(String url) {
        return StringUtils.normalizeUrl(url);
    }
}
