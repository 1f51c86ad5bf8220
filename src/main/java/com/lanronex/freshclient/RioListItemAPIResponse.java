/*
 * Carries one list entry: a type that wrap compares against VOICE_TYPE and BARCODE_TYPE, plus
 * barcode, resolved query, asin, event time, transcriptions and a user-set custom query.
 * RioListItem wrappers read these values and write back done state and custom query, so this
 * object is the single place those edits live.
 */
package com.lanronex.freshclient;

import java.util.Date;
import java.util.List;

public class RioListItemAPIResponse extends FreshAPICall {
	private static final long serialVersionUID = 2439270857608788471L;
	
	/**
	 * Only these two type strings produce wrappers in RioListItem.wrap; any other type is dropped.
	 */
	public static final String VOICE_TYPE = "voice";
	public static final String BARCODE_TYPE = "barcode";
	private String barcode;
	private String query;
	private String displayableName;
	private Date eventTime;
	private String asin;
	private String id;
	/**
	 * There is no setter for this field; markDone and markUndone are its only writers.
	 */
	private boolean isMarkedDone;
	private String type;
	private String voiceKey;
	/**
	 * When non-null, this overrides the display text and makes the wrapper resolved. It is written
	 * by both setCustomQuery and updateCustomQuery.
	 */
	private String customQuery;
	/**
	 * Voice items treat element 0 as the main transcription and any later elements as alternates.
	 */
	private List<RioListItemTranscription> transcriptions;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getVoiceKey() {
		return voiceKey;
	}

	public void setVoiceKey(String voiceKey) {
		this.voiceKey = voiceKey;
	}

	public String getDisplayableName() {
		return displayableName;
	}

	public void setDisplayableName(String displayableName) {
		this.displayableName = displayableName;
	}

	public Date getEventTime() {
		return eventTime;
	}

	public void setEventTime(Date eventTime) {
		this.eventTime = eventTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public List<RioListItemTranscription> getTranscriptions() {
		return transcriptions;
	}

	public void setTranscriptions(List<RioListItemTranscription> transcriptions) {
		this.transcriptions = transcriptions;
	}

	public String getCustomQuery() {
		return customQuery;
	}

	public void setCustomQuery(String customQuery) {
		this.customQuery = customQuery;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getAsin() {
		return asin;
	}

	public void setAsin(String asin) {
		this.asin = asin;
	}

	public boolean isMarkedDone() {
		return isMarkedDone;
	}

	/**
	 * Same effect as setCustomQuery. Passing null removes the override, so the default display
	 * text returns.
	 */
	public void updateCustomQuery(final String customQuery) {
		this.customQuery = customQuery;
	}
	
	public void markDone() {
		this.isMarkedDone = true;
	}
	
	public void markUndone() {
		this.isMarkedDone = false;
	}
}
