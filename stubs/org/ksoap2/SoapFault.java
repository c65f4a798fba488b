package org.ksoap2;

import java.io.IOException;

/**
 * Stand-in for ksoap2's SoapFault (ksoap2 is not served): a SOAP Fault answer, with its
 * faultcode and faultstring.
 */
public class SoapFault extends IOException {

	public final String faultcode;
	public final String faultstring;

	public SoapFault(String faultcode, String faultstring) {
		super(faultcode + ": " + faultstring);
		this.faultcode = faultcode;
		this.faultstring = faultstring;
	}
}
