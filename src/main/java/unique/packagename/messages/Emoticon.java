package unique.packagename.messages;

import java.util.regex.Pattern;

public final class Emoticon {
    String text;
    public int iconResId;
    Pattern pattern;

    /**
     * Creates an emoticon whose text is matched literally.
     */
    public Emoticon(String text, int iconResId) {
        // \Q...\E makes characters such as ( * | . $ match literally.
        this(text, iconResId, String.format("\\Q%s\\E", text));
    }

    /**
     * @param patternStr regex used to find the emoticon in a message
     */
    private Emoticon(String text, int iconResId, String patternStr) {
        this.text = text;
        this.iconResId = iconResId;
        // emoticons starting with ':' must not match right after "mailto"
        if (text.startsWith(":")) {
            // Steps back over "\Q" so the lookbehind sits before it. For example ":-)" becomes
            // "(?<!mailto)\Q:-)\E", so "mailto:-)" gives no match at the colon.
            int i = patternStr.indexOf(":");
            int offset = i - 2;
            if (offset >= 0) {
                StringBuilder sb = new StringBuilder(patternStr);
                sb.insert(offset, "(?<!mailto)");
                patternStr = sb.toString();
            }
        }
        pattern = Pattern.compile(patternStr);
    }

    @Override
    public final String toString() {
        return text;
    }
}
