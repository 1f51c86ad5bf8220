/*
 * Static helpers that turn prices, delivery windows and addresses into display text. slot and
 * slotForOrderSummary share times, which uses the device's time format, after a fixed day pattern.
 * getAddressHtml escapes each part before joining, so its result can go to an HTML renderer. The
 * private constructor prevents instances.
 */
package com.lanronex.amazonfresh.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.lanronex.freshclient.Address;
import com.lanronex.freshclient.DeliveryWindow;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Display text for prices, delivery slots and addresses.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * US dollars, e.g. 1234.5 gives "$1,234.50".
     */
    public static String price(double price) {
        // Locale.US is fixed, so the symbol and separators do not follow the device's locale.
        return NumberFormat.getCurrencyInstance(Locale.US).format(price);
    }

    /**
     * One line, e.g. "Tuesday, March 4, 6:00 AM - 9:00 AM" (times in the device's 12/24-hour
     * format).
     */
    public static String slot(DeliveryWindow window, Context context) {
        // The pattern gives the full day name, the full month name and the day of the month
        // without padding.
        return DateFormat.format("EEEE, MMMM d", window.getStartTime()) + ", " + times(window, context);
    }

    /**
     * HTML: the day in bold, then the times.
     */
    public static String slotForOrderSummary(DeliveryWindow window, Context context) {
        // Only wrapped in bold tags; the date text itself is not escaped.
        return "<b>" + DateFormat.format("EEEE, MMMM d", window.getStartTime()) + "</b> " + times(window, context);
    }

    private static String times(DeliveryWindow window, Context context) {
        // Looked up on each call, so a change to the device's 12/24-hour setting shows on the next
        // call.
        java.text.DateFormat timeFormat = DateFormat.getTimeFormat(context);
        return timeFormat.format(window.getStartTime()) + " - " + timeFormat.format(window.getEndTime());
    }

    /**
     * The address as HTML, one part a line when multiLine, else on one line with commas; the
     * address name first when withName. No address gives "".
     */
    public static String getAddressHtml(Address address, boolean multiLine, boolean withName) {
        if (address == null) {
            return "";
        }
        List<String> parts = new ArrayList<String>();
        if (withName) {
            // Each part is escaped on its own, so characters such as & or < in the data do not
            // become markup; the separators are added after escaping.
            parts.add(TextUtils.htmlEncode(address.getAddressName()));
        }
        parts.add(TextUtils.htmlEncode(address.getAddress1()));
        // A null or empty second line is dropped, so no blank line or double comma appears.
        if (!TextUtils.isEmpty(address.getAddress2())) {
            parts.add(TextUtils.htmlEncode(address.getAddress2()));
        }
        // Example: city Seattle, state WA and zipcode 98101 give "Seattle, WA 98101"; a null value
        // would print as "null".
        parts.add(TextUtils.htmlEncode(address.getCity() + ", " + address.getState() + " " + address.getZipcode()));
        return TextUtils.join(multiLine ? "<br />" : ", ", parts);
    }
}
