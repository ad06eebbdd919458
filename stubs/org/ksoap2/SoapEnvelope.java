/*
 * Stand-in for ksoap2's SoapEnvelope (the ksoap2 library is not served): with
 * serialization.SoapSerializationEnvelope, transport.HttpTransportSE and serialization.SoapObject
 * a small working SOAP 1.1 client with only what OthersSettingActivity uses.
 */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public Object bodyOut;
	public Object bodyIn;
	public int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
