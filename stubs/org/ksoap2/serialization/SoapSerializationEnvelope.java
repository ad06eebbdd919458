/*
 * Stand-in for ksoap2's SoapSerializationEnvelope (part of the SOAP client in stubs/org/ksoap2):
 * writes bodyOut (a SoapObject) as a SOAP 1.1 envelope, its properties as text elements in the
 * request's namespace (the dotNet style), and reads an answer's body into bodyIn.
 */
package org.ksoap2.serialization;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	// 响应元素的第一个子元素（文本）
	public Object getResponse() {
		// Only the first value comes back, even if the response has more, and a Fault body is read
		// as a response; ksoap2 instead returns a Vector for several values and throws SoapFault.
		SoapObject body = (SoapObject) bodyIn;
		return body == null || body.values.isEmpty() ? null : body.values.get(0);
	}

	public String write() throws IOException {
		SoapObject request = (SoapObject) bodyOut;
		XmlSerializer out = Xml.newSerializer();
		StringWriter text = new StringWriter();
		out.setOutput(text);
		out.startDocument("UTF-8", null);
		out.setPrefix("v", ENV);
		out.startTag(ENV, "Envelope").startTag(ENV, "Body");
		out.setPrefix("", request.namespace);
		out.startTag(request.namespace, request.name);
		for (int i = 0; i < request.names.size(); i++) {
			out.startTag(request.namespace, request.names.get(i))
					.text(String.valueOf(request.values.get(i)))
					.endTag(request.namespace, request.names.get(i));
		}
		out.endTag(request.namespace, request.name).endTag(ENV, "Body").endTag(ENV, "Envelope");
		out.endDocument();
		return text.toString();
	}

	// Body 里的第一个元素是响应，它的子元素是响应的各项
	public void parse(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParser p = Xml.newPullParser();
		p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		p.setInput(in, null);
		while (p.next() != XmlPullParser.END_DOCUMENT) {
			if (p.getEventType() == XmlPullParser.START_TAG && ENV.equals(p.getNamespace())
					&& "Body".equals(p.getName())) {
				p.nextTag();
				SoapObject response = new SoapObject(p.getNamespace(), p.getName());
				while (p.nextTag() == XmlPullParser.START_TAG) {
					response.addProperty(p.getName(), p.nextText());
				}
				bodyIn = response;
				return;
			}
		}
		throw new XmlPullParserException("no SOAP Body");
	}
}
