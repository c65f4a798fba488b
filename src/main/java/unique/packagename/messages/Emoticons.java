/*
 * Holds the fixed emoticon table and derives two lookups from it: a map from each emoticon's exact
 * text to its drawable, and one regex that finds any emoticon in a message. A caller can run the
 * pattern over text, take capture group 1 as the matched emoticon and pass it to getIconResource
 * to get the drawable. Several spellings share one drawable; for example, ";-)" and ";)" both map
 * to ic_emot_2.
 */
package unique.packagename.messages;

import betlic.fortis.yungo.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public final class Emoticons {
  /**
   * Array order becomes the alternation order of the combined pattern. Entries that begin with ':'
   * carry a lookbehind from Emoticon, so they do not match directly after "mailto".
   */
  private static final Emoticon[] EMOTICONS = {
    new Emoticon("<lol>", R.drawable.ic_emot_1),
    new Emoticon("<LOL>", R.drawable.ic_emot_1),
    new Emoticon(";-)", R.drawable.ic_emot_2),
    new Emoticon(";)", R.drawable.ic_emot_2),
    new Emoticon("8-)", R.drawable.ic_emot_3),
    new Emoticon("8)", R.drawable.ic_emot_3),
    new Emoticon("<bigeyes>", R.drawable.ic_emot_3),
    new Emoticon(";-P", R.drawable.ic_emot_4),
    new Emoticon(";P", R.drawable.ic_emot_4),
    new Emoticon(";-p", R.drawable.ic_emot_4),
    new Emoticon(";p", R.drawable.ic_emot_4),
    new Emoticon(";-D", R.drawable.ic_emot_5),
    new Emoticon(";D", R.drawable.ic_emot_5),
    new Emoticon(";-d", R.drawable.ic_emot_5),
    new Emoticon(";d", R.drawable.ic_emot_5),
    new Emoticon("B-|", R.drawable.ic_emot_6),
    new Emoticon("B|", R.drawable.ic_emot_6),
    new Emoticon("B-D", R.drawable.ic_emot_7),
    new Emoticon("BD", R.drawable.ic_emot_7),
    new Emoticon(":-o", R.drawable.ic_emot_8),
    new Emoticon(":o", R.drawable.ic_emot_8),
    new Emoticon(":-O", R.drawable.ic_emot_8),
    new Emoticon(":O", R.drawable.ic_emot_8),
    new Emoticon("O.o", R.drawable.ic_emot_9),
    new Emoticon("o.O", R.drawable.ic_emot_9),
    new Emoticon("X-D", R.drawable.ic_emot_10),
    new Emoticon("XD", R.drawable.ic_emot_10),
    new Emoticon("x-D", R.drawable.ic_emot_10),
    new Emoticon("xD", R.drawable.ic_emot_10),
    new Emoticon(":-*", R.drawable.ic_emot_11),
    new Emoticon(":*", R.drawable.ic_emot_11),
    new Emoticon(":-@", R.drawable.ic_emot_12),
    new Emoticon(":@", R.drawable.ic_emot_12),
    new Emoticon("<love>", R.drawable.ic_emot_13),
    new Emoticon("($)", R.drawable.ic_emot_14),
    new Emoticon("<dollars>", R.drawable.ic_emot_14),
    new Emoticon("(*)", R.drawable.ic_emot_15),
    new Emoticon("<stars>", R.drawable.ic_emot_15),
    new Emoticon(">:o", R.drawable.ic_emot_16),
    new Emoticon(">:-o", R.drawable.ic_emot_16),
    new Emoticon(">:O", R.drawable.ic_emot_16),
    new Emoticon(">:-O", R.drawable.ic_emot_16),
    new Emoticon("B->", R.drawable.ic_emot_17),
    new Emoticon("B>", R.drawable.ic_emot_17),
    new Emoticon("=P", R.drawable.ic_emot_18),
    new Emoticon("=p", R.drawable.ic_emot_18),
    new Emoticon("<3", R.drawable.ic_emot_19),
    new Emoticon("<hearts>", R.drawable.ic_emot_19),
    new Emoticon(":-)", R.drawable.ic_emot_20),
    new Emoticon(":)", R.drawable.ic_emot_20),
    new Emoticon("<omg>", R.drawable.ic_emot_21),
    new Emoticon(":-(", R.drawable.ic_emot_22),
    new Emoticon(":(", R.drawable.ic_emot_22),
    new Emoticon("<smoking>", R.drawable.ic_emot_23),
    new Emoticon(":'-(", R.drawable.ic_emot_24),
    new Emoticon(":'(", R.drawable.ic_emot_24),
    new Emoticon(":-x", R.drawable.ic_emot_25),
    new Emoticon(":x", R.drawable.ic_emot_25),
    new Emoticon(":-X", R.drawable.ic_emot_25),
    new Emoticon(":X", R.drawable.ic_emot_25),
    new Emoticon("=D", R.drawable.ic_emot_26),
    new Emoticon(">:-)", R.drawable.ic_emot_27),
    new Emoticon(">:)", R.drawable.ic_emot_27),
    new Emoticon(":-|", R.drawable.ic_emot_28),
    new Emoticon(":|", R.drawable.ic_emot_28),
    new Emoticon(":-P", R.drawable.ic_emot_29),
    new Emoticon(":P", R.drawable.ic_emot_29),
    new Emoticon(":-p", R.drawable.ic_emot_29),
    new Emoticon(":p", R.drawable.ic_emot_29),
    new Emoticon("8-*", R.drawable.ic_emot_30),
    new Emoticon("8*", R.drawable.ic_emot_30),
    new Emoticon("<search>", R.drawable.ic_emot_31),
    new Emoticon("B-)", R.drawable.ic_emot_32),
    new Emoticon("B)", R.drawable.ic_emot_32),
    new Emoticon(":-<", R.drawable.ic_emot_33),
    new Emoticon(":<", R.drawable.ic_emot_33),
    new Emoticon(">:-D", R.drawable.ic_emot_34),
    new Emoticon(">:D", R.drawable.ic_emot_34),
    new Emoticon(":-D", R.drawable.ic_emot_35),
    new Emoticon(":D", R.drawable.ic_emot_35),
    new Emoticon("<ayfkm>", R.drawable.ic_emot_36),
    new Emoticon("$-D", R.drawable.ic_emot_37),
    new Emoticon("$D", R.drawable.ic_emot_37),
    new Emoticon("|-O", R.drawable.ic_emot_38),
    new Emoticon("|O", R.drawable.ic_emot_38),
    new Emoticon("<tired>", R.drawable.ic_emot_38),
    new Emoticon(":->", R.drawable.ic_emot_39),
    new Emoticon(":>", R.drawable.ic_emot_39),
    new Emoticon("<mustache>", R.drawable.ic_emot_40),
    new Emoticon("<santa>", R.drawable.ic_emot_41),
    new Emoticon("x_x", R.drawable.ic_emot_42),
    new Emoticon("<dead>", R.drawable.ic_emot_42),
    new Emoticon("<reindeer>", R.drawable.ic_emot_43),
    new Emoticon(":-F", R.drawable.ic_emot_44),
    new Emoticon(":F", R.drawable.ic_emot_44),
    new Emoticon("O:-)", R.drawable.ic_emot_45),
    new Emoticon("O:)", R.drawable.ic_emot_45),
    new Emoticon("<sweat>", R.drawable.ic_emot_46),
    new Emoticon(":-]", R.drawable.ic_emot_47),
    new Emoticon(":]", R.drawable.ic_emot_47),
    new Emoticon("<clover>", R.drawable.ic_emot_48),
    new Emoticon("<sun>", R.drawable.ic_emot_49),
    new Emoticon("<flower>", R.drawable.ic_emot_50),
    new Emoticon("<bear>", R.drawable.ic_emot_51),
    new Emoticon("<clown>", R.drawable.ic_emot_52),
  };

  /**
   * The map is keyed by exact, case-sensitive text and is filled once in the static block below.
   */
  private static final Map<String, Integer> emoticonIcons;

  static {
    // This block and the pattern field rely on EMOTICONS being initialised first, which the
    // textual order of the static declarations ensures.
    final int size = EMOTICONS.length;
    Map<String, Integer> map = new HashMap<String, Integer>(size);
    for (int i = 0; i < size; i++) {
      Emoticon emoticon = EMOTICONS[i];
      // If two entries shared the same text, only the last resource id would be kept.
      map.put(emoticon.text, emoticon.iconResId);
    }
    emoticonIcons = map;
  }

  /**
   * The matcher reports the leftmost match, so in ">:-D" the whole text is found at the '>' before
   * ":-D" could match one character later.
   */
  public static final Pattern pattern = buildPattern();

  private static Pattern buildPattern() {
    StringBuffer sb = new StringBuffer(512);
    sb.append("(");
    // len is the last index, so "|" goes between entries but never after the last one.
    int len = EMOTICONS.length - 1;
    for (int i = 0; i <= len; i++) {
      // Each entry's compiled pattern is reused as text inside a non-capturing group, so the outer
      // group is group 1; the result starts as "((?:\Q<lol>\E)|(?:\Q<LOL>\E)|...".
      sb.append(String.format("(?:%s)", EMOTICONS[i].pattern.pattern()));
      if (i < len) {
        sb.append("|");
      }
    }
    sb.append(")");
    return Pattern.compile(sb.toString());
  }

  @SuppressWarnings("boxing") // unboxes the stored resource id
  public static synchronized int getIconResource(String emoticon) {
    // Unknown text, including a different letter case such as "<Lol>", throws
    // IllegalArgumentException rather than returning a default.
    if (!emoticonIcons.containsKey(emoticon)) {
      throw new IllegalArgumentException("Icon not found for emot string: " + emoticon);
    }
    // The containsKey check above ensures a value is present for this key.
    return emoticonIcons.get(emoticon);
  }

  public static synchronized Emoticon[] getEmoticons() {
    // Returns the table array itself, so a caller writing into it changes what every later caller
    // sees, while the map and pattern built at class load stay as they were.
    return EMOTICONS;
  }
}
