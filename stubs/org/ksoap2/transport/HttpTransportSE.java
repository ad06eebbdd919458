package org.ksoap2.transport;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
	public boolean debug;

	public HttpTransportSE(String url) {
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException,
			XmlPullParserException {
		throw new IOException("no SOAP transport");
	}
}
