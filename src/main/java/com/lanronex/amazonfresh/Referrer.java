/*
 * Serializable holder for a tag string. The subclass builds its tag from three parts and keeps the
 * type and id separately.
 */
package com.lanronex.amazonfresh;

import java.io.Serializable;

public class Referrer implements Serializable {

	private static final long serialVersionUID = -4547732046360890461L;
	
	private final String tag;
	
	public Referrer(final String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
	
	public static class RioListItemReferrer extends Referrer {
		private static final long serialVersionUID = -6751300179677257784L;
		
		private final String listItemType;
		private final String listItemId;
		
		public RioListItemReferrer(final String tag, final String listItemType, final String listItemId) { 
			// The parts are joined with underscores, e.g. ("home", "deal", "42") gives
			// "home_deal_42"; a null argument appears as "null".
			super(String.format("%s_%s_%s", tag, listItemType, listItemId));
			this.listItemType = listItemType;
			this.listItemId = listItemId;
		}

		public String getListItemType() {
			return listItemType;
		}

		public String getListItemId() {
			return listItemId;
		}
	}
}
