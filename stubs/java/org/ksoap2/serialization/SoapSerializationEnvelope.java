// Stand-in for ksoap2's SoapSerializationEnvelope: holds the request SoapObject and hands back the
// reply's single result value (a SoapObject of rows, or the text of a primitive result).
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/**
	 * Nothing in these stubs reads this flag; in ksoap2 it changes how the request is written for
	 * .NET services.
	 */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The first value inside the response element, or null when the reply had none. */
	public Object getResponse() {
		if (!(bodyIn instanceof SoapObject) || ((SoapObject) bodyIn).getPropertyCount() == 0) {
			return null;
		}
		return ((SoapObject) bodyIn).getProperty(0);
	}
}
