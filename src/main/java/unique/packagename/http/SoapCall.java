package unique.packagename.http;

import org.a.a.h;

/**
 * Subclasses supply the endpoint, the SOAP action and the request, and convert the reply into a
 * result.
 */
public abstract class SoapCall {

	public abstract Object parse(h soapObject);

	public abstract String getEndpoint();

	public abstract String getSoapAction();

	public abstract h buildEnvelope();

}
