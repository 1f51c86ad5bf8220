/*
 * Holds a transcription text filled from an answer; it sets up no call of its own.
 */
package com.lanronex.freshclient;

public class RioListItemTranscription extends FreshAPICall {
	private static final long serialVersionUID = 6150823446072298531L;

	private String transcription;

	public String getTranscription() {
		return transcription;
	}
}
