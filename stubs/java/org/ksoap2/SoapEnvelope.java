// Stand-in for ksoap2's SoapEnvelope: the SOAP version constant, the body to send (bodyOut) and the
// body read from the reply (bodyIn), which HttpTransportSE fills.
package org.ksoap2;

public class SoapEnvelope {

	public static final int VER11 = 110;

	public int version;
	public Object bodyOut;
	public Object bodyIn;

	public SoapEnvelope(int version) {
		// ksoap2's constructor also picks the env, enc, xsi and xsd namespaces from the version;
		// this stub stores only the number.
		this.version = version;
	}
}
