/*
 * Stand-in for org.kobjects.base64.Base64 (kobjects, shipped inside ksoap2-android; no registry
 * serves it). Only the member the app calls; standard Base64, handed on to java.util.Base64.
 */
package org.kobjects.base64;

public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
