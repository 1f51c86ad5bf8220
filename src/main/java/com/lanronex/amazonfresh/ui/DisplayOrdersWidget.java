/*
 * Fetches the user's editable open orders on a worker thread and schedules an alarm from their
 * delivery slot start times. It then switches to the activity's handler to hide the section when
 * there are no orders, or to rebuild one row per order. Each row offers an edit button and a
 * tappable subtitle; an order already being modified gets a disabled button, and its subtitle
 * leads to the cart. In animated mode the rows start hidden, and the title toggles them in and out
 * with staggered slides, using isOpenOrdersVisible as shared state. Edit taps go through
 * OrderEditHandler before an async request reopens the order and shows the cart.
 */
package com.lanronex.amazonfresh.ui;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanronex.amazonfresh.AFBaseActivity;
import com.lanronex.amazonfresh.AsyncRequest;
import com.lanronex.amazonfresh.activities.CartActivity;
import com.lanronex.amazonfresh.activities.ViewOrderActivity;
import com.lanronex.amazonfresh.alarm.AFAlarmReceiver;
import com.lanronex.amazonfresh.util.StringUtils;
import com.lanronex.freshclient.DeliveryWindow;
import com.lanronex.freshclient.FreshNetworkingRunnable;
import com.lanronex.freshclient.OpenOrder;
import com.lanronex.freshclient.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class DisplayOrdersWidget {
    /**
     * A null activity turns display() and both draw methods into no-ops.
     */
    private AFBaseActivity activity;
    /**
     * Tracks whether animated rows are currently expanded; only the title's click listener reads
     * it.
     */
    private boolean isOpenOrdersVisible;
    /**
     * Hides rows at first and enables the title toggle; when false, rows are always shown and the
     * title has no listener.
     */
    private boolean shouldAnimate;

    // Animates by default
    public DisplayOrdersWidget(final AFBaseActivity activity) {
        this(activity, true);
    }

    public DisplayOrdersWidget(final AFBaseActivity activity, final boolean shouldAnimate) {
        this.activity = activity;
        this.shouldAnimate = shouldAnimate;
    }

    public void display() {
        if (activity != null) {
            final FreshNetworkingRunnable networkingRunnable = new FreshNetworkingRunnable() {
                @Override
                public void run() {
                    // Runs on the worker thread, so the network fetch keeps the UI thread free.
                    final List<OpenOrder> orders = getEditableOrders();

                    // Alarms are updated before drawing and still on the worker thread.
                    updateNotifications(orders);

                    // View changes are posted to the activity's handler rather than made from the
                    // worker thread.
                    activity.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Null and empty results both hide the section.
                            if (null == orders || orders.isEmpty()) {
                                displayNoOrders();
                            } else {
                                displayUpcomingOrders(orders);
                            }
                        }
                    });
                }
            };
            activity.getWorkerThread(networkingRunnable).start();
        }
    }

    /**
     * For example, with slots starting at 18:00 and 09:00, the list becomes [09:00, 18:00] before
     * it reaches setNextAlarm. A null list leaves alarms untouched, while an empty list is still
     * passed on.
     */
    private void updateNotifications(final List<OpenOrder> orders) {
        if (orders != null) {
            final ArrayList<Date> times = new ArrayList<Date>();
            for (OpenOrder o : orders) {
                times.add(o.getSlot().getStartTime());
            }
            Collections.sort(times);
            AFAlarmReceiver.setNextAlarm(activity, times);
        }
    }

    /**
     * Hides the whole upcoming-deliveries parent, including the title.
     */
    private void displayNoOrders() {
        if (activity != null) {
            activity.findViewById(R.id.upcomingDeliveriesParent).setVisibility(View.GONE);
        }
    }

    private void displayUpcomingOrders(final List<OpenOrder> orders) {
        if (activity != null) {
            activity.findViewById(R.id.upcomingDeliveriesParent).setVisibility(View.VISIBLE);
            final ViewGroup homeRoot = (ViewGroup) activity.findViewById(R.id.next_delivery_container);
            // Clears rows from the previous display() call; otherwise every resume would append
            // duplicates.
            homeRoot.removeAllViews();

            // Reset because the new rows start hidden in animated mode, so the next title tap must
            // expand them.
            isOpenOrdersVisible = false;

            final TextView nextDeliveryTitle = (TextView) activity.findViewById(R.id.next_delivery_title);
            // The open_orders string is formatted with the order count.
            nextDeliveryTitle.setText(activity.getString(R.string.open_orders, orders.size()));
            if (shouldAnimate) {
                nextDeliveryTitle.setVisibility(View.VISIBLE);
            }
            // Alpha 220 of 255 makes the title background slightly see-through; the rows get the
            // same value.
            nextDeliveryTitle.getBackground().setAlpha(220);

            final Iterator<OpenOrder> oIterator = orders.iterator();
            while (oIterator.hasNext()) {
                final OpenOrder order = oIterator.next();

                final View nextDelivery = activity.getLayoutInflater().inflate(R.layout.next_delivery, null);
                final DeliveryWindow window = order.getSlot();

                final String cartString = StringUtils.slot(window, activity);

                final Button edit = (Button) nextDelivery.findViewById(R.id.next_delivery_button);

                // An order already being modified cannot be edited again, so its button is
                // disabled and relabelled.
                if (!order.isBeingModified()) {
                    edit.setOnClickListener(new EditButtonClickListener(order));
                    edit.setText(activity.getString(R.string.edit_order));
                    edit.setEnabled(true);
                } else {
                    edit.setEnabled(false);
                    edit.setText(activity.getString(R.string.editing_order));
                }

                final TextView nextDeliverySubtitle = (TextView) nextDelivery.findViewById(R.id.next_delivery_subtitle);
                nextDeliverySubtitle.setText(cartString);

                // The subtitle leads to the order's details, or to the cart if the order is being
                // modified.
                if (!order.isBeingModified()) {
                    nextDeliverySubtitle.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {
                            final Intent viewOrderIntent = new Intent(activity, ViewOrderActivity.class);
                            viewOrderIntent.putExtra("orderId", order.getOrderId());
                            activity.startActivity(viewOrderIntent);
                        }
                    });
                } else {
                    nextDeliverySubtitle.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {
                            final Intent cartIntent = new Intent(activity, CartActivity.class);
                            activity.startActivity(cartIntent);
                        }
                    });
                }

                // In animated mode each row starts GONE until the title toggle expands it.
                if (shouldAnimate) {
                    nextDelivery.setVisibility(View.GONE);
                }
                nextDelivery.getBackground().setAlpha(220);
                homeRoot.addView(nextDelivery);

                // A 10px transparent spacer goes only between orders. For three orders, the
                // container holds five children: row, spacer, row, spacer, row.
                if (oIterator.hasNext()) {

                    final View lineBreak = new View(activity);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 10);
                    lineBreak.setLayoutParams(lp);
                    lineBreak.setBackgroundColor(Color.TRANSPARENT);

                    homeRoot.addView(lineBreak);

                } else {
                    // after the last order, the title becomes the expand/collapse toggle
                    if (shouldAnimate) {
                        // Set on the last pass, so one listener covers every child in homeRoot,
                        // spacers included.
                        nextDeliveryTitle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                // Collapse branch: hides the separator and slides each child off
                                // to the right.
                                if (isOpenOrdersVisible) {
                                    isOpenOrdersVisible = false;
                                    activity.findViewById(R.id.orderSeparator).setVisibility(View.GONE);
                                    if (shouldAnimate) {
                                        for (int i = 0; i < homeRoot.getChildCount(); i++) {

                                            final int position = i;
                                            final Animation animation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.slide_to_right_offscreen);
                                            // Staggers the slides by 100ms per child: with five
                                            // children the offsets are 0, 100, 200, 300 and 400ms.
                                            animation.setStartOffset(i * 100);
                                            animation.setAnimationListener(new Animation.AnimationListener() {

                                                public void onAnimationStart(final Animation animation) {
                                                }

                                                public void onAnimationRepeat(final Animation animation) {
                                                }

                                                public void onAnimationEnd(final Animation animation) {
                                                    // INVISIBLE rather than GONE, so the collapsed rows
                                                    // keep their space. The captured position selects
                                                    // the child this animation belongs to.
                                                    homeRoot.getChildAt(position).setVisibility(View.INVISIBLE);
                                                }
                                            });

                                            homeRoot.getChildAt(position).startAnimation(animation);

                                        }
                                    }
                                } else {
                                    isOpenOrdersVisible = true;
                                    activity.findViewById(R.id.orderSeparator).setVisibility(View.VISIBLE);
                                    if (shouldAnimate) {
                                        for (int i = 0; i < homeRoot.getChildCount(); i++) {

                                            // Each child is made visible before its slide-in
                                            // starts, because collapsed and newly built rows are
                                            // not shown.
                                            homeRoot.getChildAt(i).setVisibility(View.VISIBLE);
                                            final Animation animation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.slide_from_left);
                                            animation.setStartOffset(i * 100);
                                            homeRoot.getChildAt(i).setAnimation(animation);
                                        }
                                    }

                                }
                            }
                        });
                    }
                }

            }

        }

    }

    /**
     * Handles a tap on an order's Edit button. It disables the button, then gives OrderEditHandler
     * an action that starts an async request. That request reopens the order for editing and opens
     * the cart, and on success shows a toast saying the order is back in the cart.
     */
    protected class EditButtonClickListener implements View.OnClickListener {

        private OpenOrder order;

        public EditButtonClickListener(final OpenOrder order) {
            this.order = order;
        }

        private Runnable ack = new Runnable() {
            public void run() {
                // Success action of the edit request, showing a long toast.
                activity.showToast(activity.getString(R.string.order_back_in_cart), Toast.LENGTH_LONG);
            }
        };

        @Override
        public void onClick(final View v) {
            // Disabled at once so repeated taps don't start several edits. Nothing here re-enables
            // it; the next display() rebuilds the row.
            v.setEnabled(false);

            @SuppressWarnings("unchecked")
            final AsyncRequest editRequest = AsyncRequest.buildRequest(
                activity,
                activity.getHandler(),
                new FreshNetworkingRunnable() {
                    @Override
                    public void run() {
                        // The request's runnable first reopens the order for editing, then starts
                        // CartActivity.
                        openOrderEdit(order);
                        final Intent cartIntent = new Intent(activity, CartActivity.class);
                        activity.startActivity(cartIntent);
                    }
                }
            ).setSuccessAction(ack);

            // The request starts only when OrderEditHandler calls execute() on this action.
            final OrderEditHandler.Action editAction = new OrderEditHandler.Action() {
                public void execute() {
                    editRequest.execute();
                }
            };

            final OrderEditHandler editHandler = new OrderEditHandler(order, activity);
            editHandler.execute(editAction);
        }

    }

}
