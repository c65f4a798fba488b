package unique.packagename.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Small text helpers shared by the app.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    /** The items joined by the separator, e.g. join(",", {"A", "B"}) gives "A,B". */
    public static String join(String separator, String[] items) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(items[i]);
        }
        return sb.toString();
    }

    /** The MD5 of the UTF-8 text as 32 lower-case hex digits. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String hash(String text) {
        return md5(text);
    }

    /** URL-encodes the text as UTF-8. */
    public static String encode(String text) throws UnsupportedEncodingException {
        return URLEncoder.encode(text, "UTF-8");
    }

    public static String escapeXml(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Makes a URL built by joining parts acceptable to the HTTP client: repeated slashes after the
     * host, up to the query, are collapsed ("http://h//a.ashx" gives "http://h/a.ashx") and
     * spaces become %20.
     */
    public static String normalizeUrl(String url) {
        int start = url.indexOf("://");
        start = start < 0 ? 0 : start + 3;
        int query = url.indexOf('?', start);
        int end = query < 0 ? url.length() : query;
        String path = url.substring(start, end).replaceAll("/{2,}", "/");
        return (url.substring(0, start) + path + url.substring(end)).replace(" ", "%20");
    }
}
