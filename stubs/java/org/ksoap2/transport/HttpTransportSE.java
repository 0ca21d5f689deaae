// Stand-in for ksoap2's HttpTransportSE: posts the envelope's SoapObject as a SOAP 1.1 request to
// the service URL and reads the reply into the envelope: bodyIn becomes a SoapObject holding the
// response element's children (the result). A SOAP fault or a non-XML reply throws IOException.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HttpTransportSE {

	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	private final String url;
	private final int timeout;
	/**
	 * Nothing reads this; in ksoap2, setting it keeps the request and reply text in requestDump
	 * and responseDump.
	 */
	public boolean debug;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		SoapObject request = (SoapObject) envelope.bodyOut;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		// The envelope is always SOAP 1.1 whatever envelope.version holds, while ksoap2 writes the
		// envelope of the version it was given.
		sb.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
		sb.append('<').append(request.getName()).append(" xmlns=\"").append(escape(request.getNamespace())).append("\">");
		for (int i = 0; i < request.getPropertyCount(); i++) {
			String name = request.getPropertyName(i);
			// Each value is sent as its String.valueOf text, so a nested SoapObject goes out as
			// its toString text, where ksoap2 would write it as child elements.
			sb.append('<').append(name).append('>').append(escape(String.valueOf(request.getProperty(i))))
					.append("</").append(name).append('>');
		}
		sb.append("</").append(request.getName()).append("></soap:Body></soap:Envelope>");
		byte[] body = sb.toString().getBytes(StandardCharsets.UTF_8);

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
					: connection.getErrorStream();
			if (in == null) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(in, null);
				envelope.bodyIn = readBody(parser);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	/** Reads up to the first element inside soap:Body (the response element) and returns it. */
	private static SoapObject readBody(XmlPullParser parser) throws IOException, XmlPullParserException {
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG && "Body".equals(parser.getName())
					&& ENV.equals(parser.getNamespace())) {
				parser.nextTag();
				if ("Fault".equals(parser.getName())) {
					throw new IOException("SOAP fault: " + read(parser));
				}
				Object response = read(parser);
				return response instanceof SoapObject ? (SoapObject) response : null;
			}
		}
		throw new IOException("no SOAP body in the reply");
	}

	/**
	 * Reads the element at the parser's start tag: a SoapObject of its children when it has child
	 * elements, its text when it has text, else an empty SoapObject named anyType.
	 */
	private static Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
		SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
		boolean children = false;
		StringBuilder text = new StringBuilder();
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				children = true;
				String name = parser.getName();
				object.addProperty(name, read(parser));
			} else if (parser.getEventType() == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
				throw new IOException("the reply ends inside " + object.getName());
			}
		}
		if (children) {
			return object;
		}
		// Attributes are dropped and text comes back as a String; ksoap2 keeps attributes and
		// gives a SoapPrimitive whose toString is that text, so a cast to SoapPrimitive works only
		// with the library.
		return text.length() > 0 ? text.toString() : new SoapObject(null, "anyType");
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
