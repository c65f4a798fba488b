package unique.packagename.http;

import org.a.a.h;

public final class SoapResult {
	/**
	 * OK and FAIL are the two values for code defined here.
	 */
	public static int OK = 1;
	public static int FAIL = 2;

	public final int code;
	public final h response;
	private final Exception exception;

	public SoapResult(final int c, final h r, final Exception ex) {
		code = c;
		response = r;
		exception = ex;
	}
}
