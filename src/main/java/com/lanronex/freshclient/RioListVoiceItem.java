/*
 * A voice list entry whose text comes from the first transcription, with any later transcriptions
 * offered as alternates.
 */
package com.lanronex.freshclient;

import java.util.Collections;
import java.util.List;

public class RioListVoiceItem extends RioListItem {
	public RioListVoiceItem(RioListItemAPIResponse item) {
		super(item);
	}

	@Override
	public String getDefaultDisplayText() {
		if (hasResults()) {
			return item.getTranscriptions().get(0).getTranscription();
		} else {
			return "[We couldn't understand this audio clip.]";
		}
	}

	@Override
	public boolean hasResults() {
		// True when there is a custom query, or when a first transcription exists and its text has
		// length greater than zero.
		return item.getCustomQuery() != null || !(item.getTranscriptions() == null || item.getTranscriptions().isEmpty() || item.getTranscriptions().get(0).getTranscription().length() <= 0);
	}

	@Override
	public String getAsin() {
		return null;
	}

	public List<RioListItemTranscription> getAlternateTranscriptions() {
		// For example, three transcriptions give a view of elements 1 and 2. Null or fewer than
		// two give an immutable empty list. subList is a view backed by the response's list.
		return item.getTranscriptions() == null || item.getTranscriptions().size() < 2 ? Collections.<RioListItemTranscription> emptyList() : item.getTranscriptions().subList(1, item.getTranscriptions().size());
	}
}
