/*
 * Wraps one list-item response and adds display rules on top of it. A non-null custom query
 * replaces the subclass's default text and makes the item resolved. Done state and custom-query
 * edits write through to the wrapped response, so every wrapper of that response sees them. The
 * static wrap method turns a response list into voice or barcode wrappers.
 */
package com.lanronex.freshclient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class RioListItem implements Serializable {
	private static final long serialVersionUID = 5817652650845539582L;

	protected final RioListItemAPIResponse item;

	protected RioListItem(RioListItemAPIResponse item) {
		this.item = item;
	}

	/**
	 * For example, a barcode entry with no query is still resolved once a custom query is set.
	 */
	public boolean isResolved() {
		return item.getCustomQuery() != null || hasResults();
	}

	public String getId() {
		return item.getId();
	}

	public String getType() {
		return item.getType();
	}

	public abstract boolean hasResults();

	public abstract String getAsin();

	protected abstract String getDefaultDisplayText();

	public String getDisplayText() {
		return item.getCustomQuery() != null ? item.getCustomQuery() : getDefaultDisplayText();
	}

	public boolean hasCustomQuery() {
		return item.getCustomQuery() != null;
	}

	public void updateCustomQuery(String query) {
		item.updateCustomQuery(query);
	}

	public boolean isDone() {
		return item.isMarkedDone();
	}
	
	public void markDone() {
		this.item.markDone();
	}
	
	public void markUndone() {
		this.item.markUndone();
	}

	public Date getEventTime() {
		return item.getEventTime();
	}

	/**
	 * The result list is sized to the input, but responses whose type is neither voice nor barcode
	 * are dropped, so it can come out shorter. A null input list throws at size().
	 */
	public static List<RioListItem> wrap(List<RioListItemAPIResponse> responses) {
		List<RioListItem> items = new ArrayList<RioListItem>(responses.size());
		for (RioListItemAPIResponse item : responses) {
			// equals is called on the constant, so a response with a null type is skipped instead
			// of throwing.
			if (RioListItemAPIResponse.VOICE_TYPE.equals(item.getType())) {
				items.add(new RioListVoiceItem(item));
			} else if (RioListItemAPIResponse.BARCODE_TYPE.equals(item.getType())) {
				items.add(new RioListBarcodeItem(item));
			}
		}

		return items;
	}
}
