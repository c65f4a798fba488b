/*
 * Mutable name/value pair that FastPostHttp adds as a request header.
 */
package unique.packagename.http;

public final class HeaderPair {
	public String name;
	public String value;

	public HeaderPair(final String n, final String v) {
		name = n;
		value = v;
	}
}
