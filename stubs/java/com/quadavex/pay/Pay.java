/*
 * Billing stand-in: no payment service is rebuilt. Every payment answers unpaid; purchases are
 * recorded only by a test's own call on the backend stand-in.
 */
package com.quadavex.pay;

import android.content.Context;

public class Pay {

    /** @return whether the order was paid: always false. */
    public static boolean pay(Context context, String orderName, String price) {
        return false;
    }
}
