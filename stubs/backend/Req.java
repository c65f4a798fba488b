/*
 * Part of the stand-in for the app's HTTP backend (see Backend): one parsed request, with the
 * form, multipart and query fields the app's client code sends.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Req {
	final HttpExchange ex;
	final String method;
	final String path;
	final byte[] body;
	/** Form, multipart text and query fields by name. */
	final Map<String, String> params = new LinkedHashMap<>();
	/** Multipart file parts by field name. */
	final Map<String, byte[]> files = new HashMap<>();

	Req(HttpExchange ex) throws IOException {
		this.ex = ex;
		this.method = ex.getRequestMethod().toUpperCase();
		this.path = ex.getRequestURI().getRawPath();
		this.body = readAll(ex.getRequestBody());
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			parseForm(query);
		}
		String type = header("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/")) {
			parseMultipart(type);
		} else if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(body, StandardCharsets.UTF_8));
		}
	}

	String param(String name) {
		return params.get(name);
	}

	String header(String name) {
		return ex.getRequestHeaders().getFirst(name);
	}

	String text() {
		return new String(body, StandardCharsets.UTF_8);
	}

	/** Every user:password pair sent in Basic Authorization headers. */
	List<String[]> basicCredentials() {
		List<String[]> result = new ArrayList<>();
		List<String> values = ex.getRequestHeaders().get("Authorization");
		if (values != null) {
			for (String value : values) {
				if (value.startsWith("Basic ")) {
					try {
						String pair = new String(Base64.getDecoder().decode(value.substring(6).trim()), StandardCharsets.UTF_8);
						int colon = pair.indexOf(':');
						if (colon >= 0) {
							result.add(new String[]{pair.substring(0, colon), pair.substring(colon + 1)});
						}
					} catch (IllegalArgumentException ignored) {
					}
				}
			}
		}
		return result;
	}

	private void parseForm(String text) throws UnsupportedEncodingException {
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			params.put(name, value);
		}
	}

	private void parseMultipart(String type) {
		int at = type.indexOf("boundary=");
		if (at < 0) {
			return;
		}
		String boundary = type.substring(at + 9);
		int semi = boundary.indexOf(';');
		if (semi >= 0) {
			boundary = boundary.substring(0, semi);
		}
		boundary = boundary.trim();
		if (boundary.startsWith("\"")) {
			boundary = boundary.substring(1, boundary.length() - 1);
		}
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd < 0 || headerEnd > next) {
				break;
			}
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			int contentStart = headerEnd + 4;
			int contentEnd = next - 2; // CRLF before the delimiter
			byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
			System.arraycopy(body, contentStart, content, 0, content.length);
			String name = attribute(headers, "name");
			if (name != null) {
				if (attribute(headers, "filename") != null) {
					files.put(name, content);
				} else {
					params.put(name, new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String attribute(String headers, String attribute) {
		String lower = headers.toLowerCase();
		int at = lower.indexOf("; " + attribute + "=\"");
		if (at < 0) {
			return null;
		}
		int start = at + attribute.length() + 4;
		int end = headers.indexOf('"', start);
		return end < 0 ? null : headers.substring(start, end);
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		return out.toByteArray();
	}
}
