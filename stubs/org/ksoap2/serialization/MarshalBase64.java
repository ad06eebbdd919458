/*
 * Stand-in for ksoap2's MarshalBase64 (part of the SOAP client in stubs/org/ksoap2): the callers
 * send only text properties, so there is nothing to register.
 */
package org.ksoap2.serialization;

public class MarshalBase64 {
	/**
	 * Registers nothing, unlike ksoap2, which adds a base64 mapping for byte[].
	 */
	public void register(SoapSerializationEnvelope envelope) {
	}
}
