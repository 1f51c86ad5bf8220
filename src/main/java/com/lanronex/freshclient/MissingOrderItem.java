/*
 * An Item that also records how many units were requested and how many were reserved.
 */
package com.lanronex.freshclient;

public class MissingOrderItem extends Item {
	private static final long serialVersionUID = -3800424666365334507L;
	int requestedQty;
	int reservedQty;
}
