/*
 * Outcome of a SOAP call: a code to compare against OK or FAIL, the response object and any
 * exception.
 */
package unique.packagename.http;

import org.ksoap2.serialization.SoapObject;

public final class SoapResult {
	public static int OK = 1;
	public static int FAIL = 2;

	public final int code;
	public final SoapObject response;
	private final Exception exception;

	public SoapResult(final int c, final SoapObject r, final Exception ex) {
		code = c;
		response = r;
		exception = ex;
	}
}
