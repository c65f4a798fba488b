package org.webrtc;

import java.util.LinkedList;
import java.util.List;

/**
 * Stand-in for WebRTC's MediaConstraints (native media engine, not served): mandatory and optional
 * key/value pairs.
 */
public class MediaConstraints {

	public static class KeyValuePair {
		private final String key;
		private final String value;

		public KeyValuePair(String key, String value) {
			this.key = key;
			this.value = value;
		}

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}

		@Override
		public String toString() {
			return key + ": " + value;
		}
	}

	public final List<KeyValuePair> mandatory = new LinkedList<KeyValuePair>();
	public final List<KeyValuePair> optional = new LinkedList<KeyValuePair>();

	/** The mandatory value of key, else the optional one, else null. */
	String get(String key) {
		String value = find(mandatory, key);
		return value != null ? value : find(optional, key);
	}

	private static String find(List<KeyValuePair> pairs, String key) {
		for (KeyValuePair pair : pairs) {
			if (pair.getKey().equals(key)) {
				return pair.getValue();
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return "mandatory: " + mandatory + ", optional: " + optional;
	}
}
