/*
 * Stand-in for the iFlytek speech SDK (a vendor cloud service that cannot be had here): one
 * dictation result in the recognizer's JSON form.
 */
package com.iflytek.cloud;

public class RecognizerResult {
	private final String resultString;

	public RecognizerResult(String resultString) {
		this.resultString = resultString;
	}

	public String getResultString() {
		return resultString;
	}
}
