package unique.packagename.messages;

import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A marker must come at the start of the text or right after whitespace, and the closing marker
 * must directly follow a non-space character. So "a*b*" and "* b *" stay plain.
 */
public final class MessageFormatter {

  /**
   * Styles text enclosed in markers: {@code *bold*}, {@code _italic_} and {@code ~strikethrough~}.
   * The markers are removed from the result.
   * @param input Input message
   * @return The styled message, or {@code input} if it has no marked text.
   */
  public static CharSequence format(CharSequence input) {
    // The regex checks run on the plain string, but the result is built from input so that any
    // spans input already has are carried over.
    String inputStr = input.toString();

    // break out if input doesn't contain any marked text
    if ( !containsMarker(inputStr, "\\*") &&
         !containsMarker(inputStr, "_") &&
         !containsMarker(inputStr, "~") ) {

      return input;
    }

    // retrieve positions of all markers in entire input (all marker types)
    List<StyleMarker> markers = new ArrayList<>();
    // Each match adds an opening and a closing marker. Matches of different types may overlap, so
    // the combined list is sorted before the markers are removed.
    markers.addAll(findMarkers(inputStr, StyleMarker.MARKER_BOLD, "\\*"));
    markers.addAll(findMarkers(inputStr, StyleMarker.MARKER_ITALIC, "_"));
    markers.addAll(findMarkers(inputStr, StyleMarker.MARKER_UNDERLINE, "~"));
    // sort markers by position
    Collections.sort(markers);

    // remove markers from input
    CharSequence rebuilt = applyMarkers(input, markers);
    // apply spans between opening and closing markers
    if (!markers.isEmpty()) {
      SpannableString spannable = new SpannableString(rebuilt);
      applySpans(markers, spannable);
      rebuilt = spannable;
    }

    return rebuilt;
  }

  /**
   * Markers must be sorted by position and distinct, because each one drops exactly one character.
   * Example: "*hi* _x_" has markers at 0, 3, 5 and 7. The result is "hi x", and the positions
   * become 0, 2, 3 and 4.
   */
  @NonNull
  private static CharSequence applyMarkers(CharSequence input, List<StyleMarker> markers) {
    SpannableStringBuilder builder = new SpannableStringBuilder();
    int lastIndex = 0;
    int index = 0;
    while (index < markers.size()) {
      // append text up to the next marker
      StyleMarker marker = markers.get(index);
      builder.append(input.subSequence(lastIndex, marker.position));
      lastIndex = marker.position + 1;
      // shift the position by the number of markers removed before it
      marker.position -= index;
      index += 1;
    }
    // With no markers the builder stays empty. format() only gets here after a match was found.
    if (markers.size() > 0) {
      // append the rest after the last marker
      builder.append(input.subSequence(lastIndex, input.length()));
    }
    return builder;
  }

  /**
   * Pairs markers per type in order: one opens and the next of the same type closes it. Same-type
   * matches never overlap, so the sorted markers alternate between opening and closing. Span ends
   * are exclusive, so a span covers exactly the text between the shifted marker positions.
   */
  @NonNull
  private static void applySpans(List<StyleMarker> markers, Spannable input) {
    // apply spans from markers in the order in which they are found
    StyleMarker bold = null;
    StyleMarker italic = null;
    StyleMarker underline = null;
    for (StyleMarker marker : markers) {
      switch (marker.type) {
        case StyleMarker.MARKER_BOLD:
          // SPAN_INCLUSIVE_INCLUSIVE lets text inserted at either edge of a styled run take on its
          // style.
          if (bold != null) {
            // complete open marker for bold
            input.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), bold.position,
                          marker.position, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            bold = null;
          } else {
            bold = marker;
          }
          break;
        case StyleMarker.MARKER_ITALIC:
          if (italic != null) {
            // complete open marker for italic
            input.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), italic.position,
                          marker.position, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            italic = null;
          } else {
            italic = marker;
          }
          break;
        case StyleMarker.MARKER_UNDERLINE:
          if (underline != null) {
            // complete open marker for strikethrough
            input.setSpan(new StrikethroughSpan(), underline.position, marker.position,
                          Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            underline = null;
          } else {
            underline = marker;
          }
          break;
      }
    }
  }

  /**
   * Returns one opening and one closing marker per match. Positions are those of the marker
   * characters in input.
   */
  @NonNull
  private static List<StyleMarker> findMarkers(String input, int type, String markerStr) {
    List<StyleMarker> markers = new ArrayList<>();
    String regex = String.format("(?:^|\\s)%s(.*?\\S)%s", markerStr, markerStr);
    Pattern pattern = Pattern.compile(regex);
    Matcher matcher = pattern.matcher(input);
    String lineTerminator = System.getProperty("line.separator");
    while (matcher.find()) {
      // A match that follows whitespace starts at that whitespace, so +1 points at the marker.
      // Example: "a *b*" matches " *b*" from 1 to 5, which gives markers 2 and 4.
      int begin = matcher.start() + 1;
      // At the very start the match begins at the marker itself, hence the step back. If the input
      // starts with whitespace and then a marker, begin 1 is already right. The replace strips the
      // regex escape to get the literal character.
      if (begin == 1 && input.startsWith(markerStr.replace("\\", ""))) {
        begin -=1;
      }
      markers.add(new StyleMarker(begin, type, true));
      markers.add(new StyleMarker(matcher.end() - 1, type, false));
    }
    return markers;
  }

  /**
   * Uses the same regex as findMarkers, so format() returns early exactly when findMarkers would
   * find nothing.
   */
  private static boolean containsMarker(String input, String markerStr) {
    String regex = String.format("(?:^|\\s)%s(.*?\\S)%s", markerStr, markerStr);
    Pattern pattern = Pattern.compile(regex);
    Matcher matcher = pattern.matcher(input);
    return matcher.find();
  }

}
