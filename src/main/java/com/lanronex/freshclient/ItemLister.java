/*
 * Implemented by anything that can expose a list of displayable items.
 */
package com.lanronex.freshclient;

import java.util.List;

public interface ItemLister {

	List<? extends DisplayItem> getItems();

}
