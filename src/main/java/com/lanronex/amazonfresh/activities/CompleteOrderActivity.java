/*
 * Shows an order's or cart's summary (slot, address, warnings and subtotal, plus tax, fees,
 * promotions, tip and total for orders) and places the order through an asynchronous request.
 * displayOrderInfo and displayCartInfo both start from displayBasicInfo, which fills the shared
 * header views and returns the warning text it built. Each then enables the place-order button
 * only when that text is empty and the order can check out. checkout runs the request behind a
 * wait message. On success it opens the gateway menu flagged as complete, and on failure it routes
 * by error code.
 */
package com.lanronex.amazonfresh.activities;

import android.content.Intent;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanronex.amazonfresh.AFBaseActivity;
import com.lanronex.amazonfresh.Async;
import com.lanronex.amazonfresh.AsyncRequest;
import com.lanronex.amazonfresh.util.PrimeUtils;
import com.lanronex.amazonfresh.util.StringUtils;
import com.lanronex.freshclient.FreshAPIException;
import com.lanronex.freshclient.FreshAPILoginException;
import com.lanronex.freshclient.FreshNetworkingRunnable;
import com.lanronex.freshclient.Order;
import com.lanronex.freshclient.OrderFee;
import com.lanronex.freshclient.PrimeStatus;
import com.lanronex.freshclient.R;

import java.util.List;

public class CompleteOrderActivity extends AFBaseActivity {

	/**
	 * Success and failure actions are set on the builder before execute. The failure action
	 * returns false on every path, and each redirect branch returns early so no message dialog is
	 * shown.
	 */
	protected void checkout(final String paymentInstrumentId) {
		FreshNetworkingRunnable r = new FreshNetworkingRunnable() {
			@Override
			public void run() {
				checkout(paymentInstrumentId);
			}
		};
		AsyncRequest.buildRequest(this, handler, r)
				.setSuccessAction(new Runnable() {
					public void run() {
						Intent i = new Intent(CompleteOrderActivity.this, GatewayMenuActivity.class);
						i.putExtra("orderComplete", true);
						startActivity(i);
						finish();
					}
				})
				.setFailureAction(new Async.OnExceptionAction() {
					@Override
					public boolean onException(Exception ex) {
						String text = getString(R.string.checkout_fail);
						// Login failures skip the message dialog and hand a sign-in text to
						// logoutHandler instead.
						if (ex instanceof FreshAPILoginException) {
							Message msg = new Message();
							msg.what = 1;
							msg.obj = getString(R.string.checkout_fail_not_signed_in);
							logoutHandler.sendMessage(msg);
						} else {
							if (ex instanceof FreshAPIException) {
								FreshAPIException apiEx = (FreshAPIException) ex;
								// Codes 93 and 61 both open the gateway menu and finish, 120 and
								// 122 both open slot selection and finish, and 59 shows the reason
								// before moving to the cart. Any other code falls through to the
								// generic message with the reason appended.
								if (apiEx.getErrorCode() == 93) {
									Intent i = new Intent(
											CompleteOrderActivity.this,
											GatewayMenuActivity.class);
									startActivity(i);
									finish();
									return false;
								} else if (apiEx.getErrorCode() == 47) {
									// The prime status is fetched on a separate worker thread,
									// then the check is posted to the activity's handler so it
									// runs on the UI thread.
									getWorkerThread(new FreshNetworkingRunnable() {
										public void run() {
											final PrimeStatus status = getPrimeStatus();
											CompleteOrderActivity.this.getHandler().post(new Runnable() {
												public void run() {
													PrimeUtils.checkPrimeStatus(status, CompleteOrderActivity.this, false);
												}
											});
										}
									}).start();
									return false;
								} else if (apiEx.getErrorCode() == 59) {
									text += ". " + apiEx.getReason();
									Intent i = new Intent(
											CompleteOrderActivity.this,
											CartActivity.class);
									showMessageAndRedirect(text, i);
									return false;
								} else if (apiEx.getErrorCode() == 61) {
									Intent i = new Intent(
											CompleteOrderActivity.this,
											GatewayMenuActivity.class);
									startActivity(i);
									finish();
									return false;
								} else if (apiEx.getErrorCode() == 120) {
									Intent i = new Intent(CompleteOrderActivity.this, SelectSlotActivity.class);
									startActivity(i);
									finish();
									return false;
								} else if (apiEx.getErrorCode() == 122) {
									Intent i = new Intent(CompleteOrderActivity.this, SelectSlotActivity.class);
									startActivity(i);
									finish();
									return false;
								}
								// For example, a reason of "X" yields the checkout-failure text
								// followed by ". X". Non-API exceptions show the text alone.
								text += ". " + apiEx.getReason();
							}
							showMessage(text);
						}
						return false;
					}
				}).setWaitMessage(getString(R.string.checking_out)).execute();
	}

	protected void displayOrderInfo(Order order, String error) {
		StringBuilder sb = displayBasicInfo(order, error);
		
		final TextView orderTaxText = (TextView) this
				.findViewById(R.id.orderTax);
		orderTaxText.setText(StringUtils.price(order.getTax()));
		
		// Fee lines appear only when the resource flag is on and the current layout has the fee
		// label view. Otherwise the fee views keep whatever the layout gives them.
		if(this.getResources().getBoolean(R.bool.showOrderFeeLineItems) && findViewById(R.id.orderDeliveryFeeLabel) != null) {
			if(order.getFees() != null && !order.getFees().isEmpty()) {
				StringBuilder labels = new StringBuilder();
				StringBuilder values = new StringBuilder();
				
				List<OrderFee> fees = order.getFees();
				for(int i = 0; i < fees.size(); i++) {
					labels.append(fees.get(i).getLabel()).append(": ");
					values.append(StringUtils.price(fees.get(i).getAmount()));
					
					// Newlines go only between entries. With two fees, labels reads "A: \nB: " and
					// values holds two price lines, so the rows of the two views line up.
					if(i < fees.size() - 1) {
						labels.append("\n");
						values.append("\n");
					}
				}
				
				((TextView)findViewById(R.id.orderDeliveryFeeLabel)).setText(labels.toString());
				((TextView)findViewById(R.id.orderDeliveryFee)).setText(values.toString());
			}
		}
		
		// The promotion row is shown only for a non-zero total, with a minus sign put before the
		// formatted amount.
		if(order.getPromotionTotal() != 0){
			final TextView orderPromoText = (TextView)this.findViewById(R.id.orderPromos);
			orderPromoText.setText("-" + StringUtils.price(order.getPromotionTotal()));
			this.findViewById(R.id.orderPromoRow).setVisibility(View.VISIBLE);
		}
		
		
		final TextView tipText = ((TextView) findViewById(R.id.orderTip));
		final TextView tipTextLabel = ((TextView) findViewById(R.id.tipLabel));
		// When tipping is off, both the amount and its label are removed from the layout rather
		// than left blank.
		if (!order.isTippingEnabled()) {
			tipText.setVisibility(View.GONE);
			tipTextLabel.setVisibility(View.GONE);
		} else {
			tipText.setText(StringUtils.price(order.getTip()));
		}

		((TextView) this.findViewById(R.id.orderTotal)).setText(StringUtils
				.price(order.getTotal()));
		((Button) this.findViewById(R.id.placeOrderButton))
			.setEnabled(TextUtils.isEmpty(sb) && order.canCheckout());
	}
	
	/**
	 * Cart view: only the shared header is filled, with the same rule for enabling the place-order
	 * button.
	 */
	protected void displayCartInfo(Order order, String error) {
		StringBuilder sb = displayBasicInfo(order, error);
		((Button) this.findViewById(R.id.placeOrderButton))
			.setEnabled(TextUtils.isEmpty(sb) && order.canCheckout());
	}
	
	/**
	 * Builds two texts: the slot and address HTML for the info box, and the warning HTML it
	 * returns. An empty return means no warning, which callers use to enable the place-order
	 * button.
	 */
	private StringBuilder displayBasicInfo(Order order, String error) {
		StringBuilder sb = new StringBuilder();
		StringBuilder infoString = new StringBuilder();
		if (order.hasSelectedSlot()) {
			// if the order isn't deliverable, display an error
			// determine if it's below the minimum order threshold
			if(!order.canCheckout()) {
				// A subtotal equal to the threshold takes the else branch. The threshold is cut to
				// an int, so 49.99 is shown as 49, and a threshold under 1 falls back to the
				// generic message.
				if (order.getSubtotal() > order.getMinimumOrderThreshold()) {
					sb.append(getString(R.string.undeliverable_order));
				} else {
					if((int) order.getMinimumOrderThreshold() > 0) {
						sb.append(getString(R.string.undeliverable_order_not_min, (int) order.getMinimumOrderThreshold()));
					}
					else {
						sb.append(getString(R.string.undeliverable_order));
					}
				}
			}
			

			// display the slot info in a text box at the top of the screen
			infoString.append(getString(order.getSelectedSlot().isAttended() ? R.string.attended_long : R.string.unattended));
			infoString.append("<br />");
			infoString.append(StringUtils.slotForOrderSummary(order.getSelectedSlot(), this));
			infoString.append("<br />");
		}

		// display the address info in a text box at the top of the screen
		infoString.append(StringUtils.getAddressHtml(order.getAddress(), false, true));

		((TextView) findViewById(R.id.slotInfo)).setText(Html.fromHtml(infoString.toString()));
		
		// The caller's error is shown only when no delivery warning was built, and it starts with
		// a line break. Either way a non-empty result disables ordering.
		if (error != null && sb.length() == 0) {
			sb.append("<br />");
			sb.append(error);
		}
		
		final TextView error_warn = (TextView) this
				.findViewById(R.id.slotWarn);
		if (!TextUtils.isEmpty(sb)) {
			error_warn.setVisibility(View.VISIBLE);
			error_warn.setText(Html.fromHtml(sb.toString()));
		} else {
			error_warn.setVisibility(View.GONE);
		}
		
		
		final TextView subTotalText = (TextView) this
				.findViewById(R.id.orderSubTotal);
		subTotalText.setText(StringUtils.price(order.getSubtotal()));
		
		return sb;
	}

}
