/*
 * Immutable result of a FastPostHttp call: the body text, the Date and Expires header values, and
 * the status code, with empty strings and 0 for anything not received.
 */
package unique.packagename.http;

public final class FullResponse {
	public final String body;
	public final String date;
	public final String expires;
	public final int statusCode;

	public FullResponse(final String r, final String d, final String e, final int h) {
		body = r;
		date = d;
		expires = e;
		statusCode = h;
	}

	public final static FullResponse empty() {
		return new FullResponse("", "", "", 0);
	}

	@Override
	public final String toString() {
		return "FullResponse{" +
				"response='" + body + '\'' +
				", date='" + date + '\'' +
				", expires='" + expires + '\'' +
				", statusCode=" + statusCode +
				'}';
	}
}
