package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WebRTC build's SessionDescriptionParser (the native media engine's library, not
 * served). It parses SDP text into the session lines and its media sections, reads origin,
 * connection address and sections, and writes the text back with the edits its FilterBuilder
 * applied (getModifiedDescription); getDescription keeps the text as parsed.
 */
public final class SessionDescriptionParser {

	private final String original;
	private final List<String> sessionLines = new ArrayList<String>();
	private final List<MediaSdp> media = new ArrayList<MediaSdp>();
	private final FilterBuilder filterBuilder = new FilterBuilder();
	private SessionDescription.Type type = SessionDescription.Type.OFFER;
	private int callId = -1;

	private SessionDescriptionParser(String sdp) {
		original = sdp;
		List<String> current = sessionLines;
		for (String line : sdp.split("\r?\n")) {
			line = line.trim();
			if (line.isEmpty()) {
				continue;
			}
			if (line.startsWith("m=")) {
				current = new ArrayList<String>();
				media.add(new MediaSdp(current, sessionLines));
			}
			current.add(line);
		}
	}

	public static SessionDescriptionParser parseSdp(String sdp) {
		return new SessionDescriptionParser(sdp);
	}

	public SessionDescription.Type getType() {
		return type;
	}

	public void setType(SessionDescription.Type type) {
		this.type = type;
	}

	public void setCallId(int callId) {
		this.callId = callId;
	}

	public MediaSdp getAudioSdp() {
		return section("audio");
	}

	public MediaSdp getVideoSdp() {
		return section("video");
	}

	private MediaSdp section(String kind) {
		for (MediaSdp m : media) {
			if (kind.equals(m.getKind())) {
				return m;
			}
		}
		return null;
	}

	List<MediaSdp> getMedia() {
		return media;
	}

	/** The address of the session's c= line, else of the first section that has one; else null. */
	public String getConnection() {
		String address = connection(sessionLines);
		for (int i = 0; address == null && i < media.size(); i++) {
			address = connection(media.get(i).lines);
		}
		return address;
	}

	private static String connection(List<String> lines) {
		for (String line : lines) {
			if (line.startsWith("c=")) {
				String[] parts = line.substring(2).split(" ");
				String address = parts[parts.length - 1];
				int slash = address.indexOf('/');
				return slash < 0 ? address : address.substring(0, slash);
			}
		}
		return null;
	}

	private String[] origin() {
		for (String line : sessionLines) {
			if (line.startsWith("o=")) {
				return line.substring(2).split(" ");
			}
		}
		return null;
	}

	/** The session id of the o= line; null without one. */
	public String getOriginId() {
		String[] origin = origin();
		return origin == null || origin.length < 2 ? null : origin[1];
	}

	/** The session version of the o= line; -1 without one. */
	public long getOriginVersion() {
		String[] origin = origin();
		return origin == null || origin.length < 3 ? -1 : Long.parseLong(origin[2]);
	}

	public SessionDescription getDescription() {
		return new SessionDescription(type, original);
	}

	public SessionDescription getModifiedDescription() {
		StringBuilder sb = new StringBuilder();
		for (String line : sessionLines) {
			sb.append(line).append("\r\n");
		}
		for (MediaSdp m : media) {
			for (String line : m.lines) {
				sb.append(line).append("\r\n");
			}
		}
		return new SessionDescription(type, sb.toString());
	}

	public FilterBuilder getFilterBuilder() {
		return filterBuilder;
	}

	/**
	 * Edits of the whole SDP: session lines to add and attributes to drop everywhere, plus the
	 * audio and video sections' own edits; build() applies them all.
	 */
	public final class FilterBuilder {
		private final List<String> appended = new ArrayList<String>();
		private final List<String> filteredOut = new ArrayList<String>();

		public MediaSdp.FilterBuilder getAudioFilter() {
			MediaSdp audio = getAudioSdp();
			return audio == null ? null : audio.getFilterBuilder();
		}

		public MediaSdp.FilterBuilder getVideoFilter() {
			MediaSdp video = getVideoSdp();
			return video == null ? null : video.getFilterBuilder();
		}

		public FilterBuilder append(String line) {
			appended.add(line);
			return this;
		}

		public FilterBuilder addFilterOutAttr(String name) {
			filteredOut.add(name);
			return this;
		}

		public void build() {
			for (String name : filteredOut) {
				MediaSdp.removeAttribute(sessionLines, name);
				for (MediaSdp m : media) {
					MediaSdp.removeAttribute(m.lines, name);
				}
			}
			sessionLines.addAll(appended);
			filteredOut.clear();
			appended.clear();
			for (MediaSdp m : media) {
				m.getFilterBuilder().build();
			}
		}
	}
}
