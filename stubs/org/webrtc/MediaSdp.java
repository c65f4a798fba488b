package org.webrtc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the WebRTC build's MediaSdp (the native media engine's library, not served): one
 * media section ("m=" line and the lines under it) of a parsed SDP, read and edited as text. Its
 * FilterBuilder collects edits that build() applies.
 */
public final class MediaSdp {

	public enum MediaState {
		SENDRECV, SENDONLY, RECVONLY, INACTIVE
	}

	/** TRANSPORT is the m= line's protocol; RTPMAP and FMTP the attributes of one codec. */
	public enum Field {
		TRANSPORT, RTPMAP, FMTP
	}

	/** Payload formats that serve the codecs beside them and are kept when codecs are filtered. */
	private static final String[] HELPER_CODECS = { "telephone-event", "cn", "red", "rtx", "ulpfec", "flexfec-03" };

	final List<String> lines;
	private final List<String> sessionLines;
	private final FilterBuilder filterBuilder = new FilterBuilder();

	MediaSdp(List<String> lines, List<String> sessionLines) {
		this.lines = lines;
		this.sessionLines = sessionLines;
	}

	/** "audio", "video", ... */
	String getKind() {
		return mLine()[0].substring(2);
	}

	private String[] mLine() {
		return lines.get(0).split(" ");
	}

	private void setMLine(String[] parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(part);
		}
		lines.set(0, sb.toString());
	}

	public int getPort() {
		String port = mLine()[1];
		int slash = port.indexOf('/');
		return Integer.parseInt(slash < 0 ? port : port.substring(0, slash));
	}

	public void setPort(int port) {
		String[] parts = mLine();
		parts[1] = Integer.toString(port);
		setMLine(parts);
	}

	/** The a=fingerprint value of this section, else of the session; "" when there is none. */
	public String getFingerprint() {
		String value = attribute(lines, "fingerprint");
		if (value == null) {
			value = attribute(sessionLines, "fingerprint");
		}
		return value == null ? "" : value;
	}

	/** The direction attribute of this section, else of the session; SENDRECV when none. */
	public MediaState getMediaState() {
		MediaState state = direction(lines);
		if (state == null) {
			state = direction(sessionLines);
		}
		return state == null ? MediaState.SENDRECV : state;
	}

	FilterBuilder getFilterBuilder() {
		return filterBuilder;
	}

	static MediaState direction(List<String> lines) {
		for (String line : lines) {
			for (MediaState state : MediaState.values()) {
				if (line.equals("a=" + state.name().toLowerCase(Locale.US))) {
					return state;
				}
			}
		}
		return null;
	}

	static String attribute(List<String> lines, String name) {
		for (String line : lines) {
			if (line.startsWith("a=" + name + ":")) {
				return line.substring(name.length() + 3);
			}
		}
		return null;
	}

	/** Payload type to lower-case encoding name, in m= line order (static types named too). */
	Map<String, String> codecs() {
		Map<String, String> result = new LinkedHashMap<String, String>();
		String[] parts = mLine();
		for (int i = 3; i < parts.length; i++) {
			result.put(parts[i], staticName(parts[i]));
		}
		for (String line : lines) {
			if (line.startsWith("a=rtpmap:")) {
				int space = line.indexOf(' ');
				String pt = line.substring(9, space);
				if (result.containsKey(pt)) {
					String encoding = line.substring(space + 1);
					int slash = encoding.indexOf('/');
					result.put(pt, (slash < 0 ? encoding : encoding.substring(0, slash)).toLowerCase(Locale.US));
				}
			}
		}
		return result;
	}

	private static String staticName(String pt) {
		if ("0".equals(pt)) {
			return "pcmu";
		} else if ("8".equals(pt)) {
			return "pcma";
		} else if ("9".equals(pt)) {
			return "g722";
		} else if ("13".equals(pt)) {
			return "cn";
		} else if ("18".equals(pt)) {
			return "g729";
		}
		return "";
	}

	private List<String> payloadTypes(String codec) {
		List<String> result = new ArrayList<String>();
		for (Map.Entry<String, String> e : codecs().entrySet()) {
			if (e.getValue().equalsIgnoreCase(codec)) {
				result.add(e.getKey());
			}
		}
		return result;
	}

	private int indexOfAttribute(String prefix) {
		for (int i = 0; i < lines.size(); i++) {
			if (lines.get(i).startsWith(prefix)) {
				return i;
			}
		}
		return -1;
	}

	private static String prefix(Field field, String pt) {
		return (field == Field.RTPMAP ? "a=rtpmap:" : "a=fmtp:") + pt + " ";
	}

	void replace(Field field, String from, String to) {
		if (field == Field.TRANSPORT) {
			String[] parts = mLine();
			if (parts[2].equals(from)) {
				parts[2] = to;
				setMLine(parts);
			}
			return;
		}
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			if (line.startsWith(field == Field.RTPMAP ? "a=rtpmap:" : "a=fmtp:")) {
				int space = line.indexOf(' ');
				if (line.substring(space + 1).equals(from)) {
					lines.set(i, line.substring(0, space + 1) + to);
				}
			}
		}
	}

	/**
	 * RTPMAP: the codec's rtpmap value becomes param. FMTP: param ("key=value") replaces the
	 * codec's parameter of that key or is added to its fmtp line, made after the rtpmap line when
	 * missing. A codec the section does not offer is left alone.
	 */
	void addOrModifyCodecParam(Field field, String codec, String param) {
		for (String pt : payloadTypes(codec)) {
			int i = indexOfAttribute(prefix(field, pt));
			if (field == Field.RTPMAP) {
				if (i >= 0) {
					lines.set(i, prefix(field, pt) + param);
				}
			} else if (i < 0) {
				int rtpmap = indexOfAttribute(prefix(Field.RTPMAP, pt));
				lines.add(rtpmap < 0 ? lines.size() : rtpmap + 1, prefix(field, pt) + param);
			} else {
				String key = param.contains("=") ? param.substring(0, param.indexOf('=')) : param;
				StringBuilder sb = new StringBuilder();
				boolean found = false;
				for (String p : lines.get(i).substring(prefix(field, pt).length()).split(";")) {
					p = p.trim();
					if (p.isEmpty()) {
						continue;
					}
					if (p.equals(key) || p.startsWith(key + "=")) {
						p = param;
						found = true;
					}
					sb.append(sb.length() > 0 ? ";" : "").append(p);
				}
				if (!found) {
					sb.append(sb.length() > 0 ? ";" : "").append(param);
				}
				lines.set(i, prefix(field, pt) + sb);
			}
		}
	}

	/**
	 * The codecs named (lower case) come first, in that order; the helper formats (DTMF, comfort
	 * noise, RED, RTX, FEC) follow; every other codec is dropped with its attribute lines.
	 */
	void orderCodecs(List<String> names) {
		Map<String, String> codecs = codecs();
		List<String> kept = new ArrayList<String>();
		for (String name : names) {
			for (Map.Entry<String, String> e : codecs.entrySet()) {
				if (e.getValue().equalsIgnoreCase(name) && !kept.contains(e.getKey())) {
					kept.add(e.getKey());
				}
			}
		}
		for (Map.Entry<String, String> e : codecs.entrySet()) {
			for (String helper : HELPER_CODECS) {
				if (helper.equals(e.getValue()) && !kept.contains(e.getKey())) {
					kept.add(e.getKey());
				}
			}
		}
		String[] parts = mLine();
		String[] updated = new String[3 + kept.size()];
		System.arraycopy(parts, 0, updated, 0, 3);
		for (int i = 0; i < kept.size(); i++) {
			updated[3 + i] = kept.get(i);
		}
		setMLine(updated);
		for (int i = lines.size() - 1; i > 0; i--) {
			String line = lines.get(i);
			for (String prefix : new String[] { "a=rtpmap:", "a=fmtp:", "a=rtcp-fb:" }) {
				if (line.startsWith(prefix)) {
					String pt = line.substring(prefix.length()).split(" ")[0];
					if (codecs.containsKey(pt) && !kept.contains(pt)) {
						lines.remove(i);
					}
				}
			}
		}
	}

	static void removeAttribute(List<String> lines, String name) {
		for (int i = lines.size() - 1; i >= 0; i--) {
			String line = lines.get(i);
			if (line.equals("a=" + name) || line.startsWith("a=" + name + ":")) {
				lines.remove(i);
			}
		}
	}

	/** Edits of this section, applied in the order given when the SDP's FilterBuilder builds. */
	public final class FilterBuilder {
		private final List<Runnable> edits = new ArrayList<Runnable>();

		public FilterBuilder replace(final Field field, final String from, final String to) {
			edits.add(new Runnable() {
				@Override
				public void run() {
					MediaSdp.this.replace(field, from, to);
				}
			});
			return this;
		}

		public FilterBuilder addOrModifyCodecParam(final Field field, final String codec, final String param) {
			edits.add(new Runnable() {
				@Override
				public void run() {
					MediaSdp.this.addOrModifyCodecParam(field, codec, param);
				}
			});
			return this;
		}

		public FilterBuilder append(final String line) {
			edits.add(new Runnable() {
				@Override
				public void run() {
					lines.add(line);
				}
			});
			return this;
		}

		public FilterBuilder addFilterOutAttr(final String name) {
			edits.add(new Runnable() {
				@Override
				public void run() {
					removeAttribute(lines, name);
				}
			});
			return this;
		}

		public FilterBuilder setFilterCodecOrder(final List<String> names) {
			edits.add(new Runnable() {
				@Override
				public void run() {
					orderCodecs(names);
				}
			});
			return this;
		}

		void build() {
			for (Runnable edit : edits) {
				edit.run();
			}
			edits.clear();
		}
	}
}
