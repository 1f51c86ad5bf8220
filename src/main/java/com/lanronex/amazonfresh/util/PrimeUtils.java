/*
 * Maps a required Prime membership level to an info page name and announces it as a
 * CHOOSE_PRIME_ACTION local broadcast, so receivers registered in the same process can show that
 * page. Both checkPrimeStatus overloads build their intent through choosePrimePage.
 */
package com.lanronex.amazonfresh.util;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lanronex.freshclient.Address;
import com.lanronex.freshclient.PrimeStatus;

public final class PrimeUtils {
    public static final String PRIME_PAGE = "primeInfo";
    public static final String PRIME_FRESH_PAGE = "primeFreshInfo";
    public static final String UPGRADE_PAGE = "primeFresh";
    public static final String CHOOSE_PRIME_ACTION = "CHOOSE_PRIME_ACTION";

    public static final String NONE = "";
    public static final String MINI = "MINI";
    public static final String STANDARD = "STANDARD";
    public static final String PLUS = "PLUS";
    public static final String FRESH = "FRESH";

    public static Intent choosePrimePage(String currentPrime, Activity activity) {
        Intent intent = new Intent(CHOOSE_PRIME_ACTION);
        // Only STANDARD and FRESH have their own pages; any other value, including null, NONE,
        // MINI or PLUS, falls through to the upgrade page. Calling equals on the constant keeps a
        // null level from throwing.
        if (STANDARD.equals(currentPrime)) {
            intent.putExtra("pageName", PRIME_PAGE);
        } else if (FRESH.equals(currentPrime)){
            intent.putExtra("pageName", PRIME_FRESH_PAGE);
        } else {
            intent.putExtra("pageName",UPGRADE_PAGE);
        }


        return intent;
    }

    public static void checkPrimeStatus(PrimeStatus primeStatus, Activity activity, boolean forced) {
        // Broadcasts when forced or when the customer is not eligible; an eligible customer with
        // forced false gets nothing.
        if (forced || !primeStatus.isCustomerMembershipEligible()) {
            String requiredPrime = primeStatus.getRequiredPrimeMembershipLevel();

            Intent intent = choosePrimePage(requiredPrime, activity);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }

    public static void checkPrimeStatus(Address address, Activity activity) {
        // Unlike the PrimeStatus overload, this always broadcasts, with no eligibility check.
        String requiredPrime = address.getRequiredPrimeMembershipLevel();

        Intent intent = choosePrimePage(requiredPrime, activity);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }
}
