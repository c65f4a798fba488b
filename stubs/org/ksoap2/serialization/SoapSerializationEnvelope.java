package org.ksoap2.serialization;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for ksoap2's SoapSerializationEnvelope (ksoap2 is not served): writes bodyOut (a
 * SoapObject) as a SOAP 1.1 envelope and reads an answer into bodyIn: elements with child elements
 * become SoapObjects, elements with text only become String properties, and a Fault becomes a
 * SoapFault. With dotNet set, children are written in their parent's namespace (no prefix), as
 * .NET services expect.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public byte[] createRequestData() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
		write(sb, (SoapObject) bodyOut);
		sb.append("</soap:Body></soap:Envelope>");
		try {
			return sb.toString().getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private void write(StringBuilder sb, SoapObject object) {
		String prefix = dotNet ? "" : "n0:";
		sb.append('<').append(prefix).append(object.getName())
				.append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(object.getNamespace())).append("\">");
		for (int i = 0; i < object.getPropertyCount(); i++) {
			Object value = object.getProperty(i);
			if (value instanceof SoapObject) {
				write(sb, (SoapObject) value);
			} else {
				String name = object.getPropertyName(i);
				sb.append('<').append(prefix).append(name).append('>');
				sb.append(value == null ? "" : escape(value.toString()));
				sb.append("</").append(prefix).append(name).append('>');
			}
		}
		sb.append("</").append(prefix).append(object.getName()).append('>');
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public void parseResponse(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(in, null);
		bodyIn = null;
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG && "Body".equals(parser.getName())
					&& ENV.equals(parser.getNamespace())) {
				while (parser.next() != XmlPullParser.START_TAG) {
					if (parser.getEventType() == XmlPullParser.END_TAG) {
						return;
					}
				}
				Object body = read(parser);
				if ("Fault".equals(parser.getName()) && body instanceof SoapObject) {
					SoapObject fault = (SoapObject) body;
					bodyIn = new SoapFault(text(fault, "faultcode"), text(fault, "faultstring"));
				} else {
					bodyIn = body instanceof SoapObject ? body : new SoapObject(parser.getNamespace(), parser.getName());
				}
				return;
			}
		}
	}

	private static String text(SoapObject object, String name) {
		try {
			return object.getPropertyAsString(name);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Reads the element the parser is on, up to its end tag. */
	private static Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
		SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
		StringBuilder text = new StringBuilder();
		boolean children = false;
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				String name = parser.getName();
				Object child = read(parser);
				object.addProperty(name, child);
				children = true;
			} else if (parser.getEventType() == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		return children ? object : text.toString();
	}
}
