/*
 * Stand-in for ksoap2's HttpTransportSE (part of the SOAP client in stubs/org/ksoap2): POSTs the
 * envelope with HttpURLConnection (so the JVM's http.proxyHost/http.proxyPort apply), with
 * Content-Type text/xml and the SOAPAction header, and parses the answer into the envelope.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
	public boolean debug;
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException,
			XmlPullParserException {
		// Unlike ksoap2, which sends any SoapEnvelope, this stub throws ClassCastException for
		// other envelope types.
		SoapSerializationEnvelope soap = (SoapSerializationEnvelope) envelope;
		byte[] body = soap.write().getBytes("UTF-8");
		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
		http.setConnectTimeout(20000);
		http.setReadTimeout(20000);
		http.setDoOutput(true);
		http.setRequestMethod("POST");
		http.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		http.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		OutputStream out = http.getOutputStream();
		out.write(body);
		out.close();
		if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + http.getResponseCode());
		}
		InputStream in = http.getInputStream();
		try {
			soap.parse(in);
		} finally {
			in.close();
		}
	}
}
