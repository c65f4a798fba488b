/*
 * Describes one SOAP call: its endpoint URL, its SOAP action, the request object to send, and how
 * to parse the response object.
 */
package unique.packagename.http;

import org.ksoap2.serialization.SoapObject;

public abstract class SoapCall {

	public abstract Object parse(SoapObject soapObject);

	public abstract String getEndpoint();

	public abstract String getSoapAction();

	public abstract SoapObject buildEnvelope();

}
