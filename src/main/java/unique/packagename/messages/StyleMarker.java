package unique.packagename.messages;

public final class StyleMarker implements Comparable {
  public static final int MARKER_BOLD = 0;
  public static final int MARKER_ITALIC = 1;
  // has strike through markup
  public static final int MARKER_UNDERLINE = 2;
  int position = -1;
  int type;
  boolean opening;

  @Override
  public final int compareTo(Object another) {
    // Orders by ascending position. It never returns 0, so markers at equal positions have no
    // fixed order.
    return ((StyleMarker) another).position > this.position ? -1 : 1;
  }

  public StyleMarker(int position, int type, boolean opening) {
    this.position = position;
    this.type = type;
    this.opening = opening;
  }
}
