package com.quadalia.fightback.pojo;

/**
 * statusCode (extractedInt) and statusDescription (extractedString) of a statusResponse reply,
 * as NewGenericXmlParser fills them.
 */
public class NewServerResponse {

	private int extractedInt;
	private String extractedString;

	public int getExtractedInt() {
		return extractedInt;
	}

	public void setExtractedInt(int extractedInt) {
		this.extractedInt = extractedInt;
	}

	public String getExtractedString() {
		return extractedString;
	}

	public void setExtractedString(String extractedString) {
		this.extractedString = extractedString;
	}
}
