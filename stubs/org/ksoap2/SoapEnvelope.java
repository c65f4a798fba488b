package org.ksoap2;

/**
 * Stand-in for ksoap2's SoapEnvelope (ksoap2 is not served): the request body to send (bodyOut)
 * and the answer's body (bodyIn: a SoapObject, or a SoapFault) once a transport made the call.
 */
public class SoapEnvelope {

	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public Object bodyIn;
	public Object bodyOut;
	public final int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
