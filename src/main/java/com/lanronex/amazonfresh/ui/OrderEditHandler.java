/*
 * Gates an edit on an open order behind a confirmation step, then runs the caller's Action. A
 * marketplace-conflict order gets a warning dialog. Any other order gets a background lookup of
 * merge conflicts, whose result goes into a field that the success callback reads to either list
 * the item titles in a dialog or run the action at once.
 */
package com.lanronex.amazonfresh.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lanronex.amazonfresh.AFBaseActivity;
import com.lanronex.amazonfresh.AsyncRequest;
import com.lanronex.freshclient.CartItem;
import com.lanronex.freshclient.CartItemList;
import com.lanronex.freshclient.FreshNetworkingRunnable;
import com.lanronex.freshclient.OpenOrder;

public final class OrderEditHandler {
	private final AFBaseActivity activity;
	private final OpenOrder order;
	/**
	 * Written by the background runnable and read by the success action of the same request, so it
	 * carries the lookup result between the two.
	 */
	private CartItemList conflictingItems;

	public OrderEditHandler(OpenOrder order, AFBaseActivity activity) {
		this.activity = activity;
		this.order = order;
	}

	public void execute(final Action editAction) {
		// Marketplace-conflict orders skip the merge-conflict lookup entirely, and only the dialog
		// choice decides whether the action runs.
		if (order.isMarketplaceConflict()) {
			showMarketplaceChangeWarning(editAction);
		}
		else {
			AsyncRequest.buildRequest(activity, activity.getHandler(), new FreshNetworkingRunnable() {
				@Override
				public void run() {
					conflictingItems = getOrderMergeConflicts(order.getOrderId());
				}
			}).setSuccessAction(new Runnable() {
				@Override
				public void run() {
					// A null result is handled like an empty list, so the action runs with no
					// prompt.
					if (conflictingItems != null && !conflictingItems.getItems().isEmpty()) {
						StringBuilder messageBuilder = new StringBuilder("We're sorry, these items aren't available for your delivery time:");
						for (CartItem item : conflictingItems.getItems()) {
							messageBuilder.append("\n- " + item.getTitle());
						}

						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setMessage(messageBuilder);

						builder.setPositiveButton("Remove Items & Continue",  new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Confirming only invokes editAction, and this handler itself
								// changes no items.
								editAction.execute();
							}
						});

						builder.setNegativeButton("Nevermind",  new DialogInterface.OnClickListener() {
							// Declining leaves the order untouched and never calls the action.
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						builder.show();
					}
					else {
						editAction.execute();
					}
				}
			}).execute();
		}
	}

	private void showMarketplaceChangeWarning(final Action editAction) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("Items or prices in your cart may change due to local availability.");

		builder.setPositiveButton("OK",  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				editAction.execute();
			}
		});

		builder.setNegativeButton("Cancel",  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	public interface Action {
		void execute();
	}
}
