// Stand-in for ksoap2's MarshalBase64, which registers base64 (byte[]) marshalling on an envelope.
// The app only sends and reads text, so registering changes nothing here.
package org.ksoap2.serialization;

public class MarshalBase64 {

	public void register(SoapSerializationEnvelope envelope) {
	}
}
