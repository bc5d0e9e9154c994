/*
 * Stand-in for the PayPal MEP library (billing, not served here). It takes no payment: checkout
 * opens PayPalActivity, which answers unpaid (RESULT_CANCELED) at once.
 */
package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

public class PayPal {
    private static PayPal instance;

    public static PayPal getInstance() {
        return instance;
    }

    public static PayPal initWithAppID(Context context, String appId, int server) {
        instance = new PayPal();
        return instance;
    }

    public void setLanguage(String language) {
    }

    public void setShippingEnabled(boolean shippingEnabled) {
    }

    /**
     * style and textType are ignored; every button just reads "PayPal".
     */
    public CheckoutButton getCheckoutButton(Context context, int style, int textType) {
        return new CheckoutButton(context);
    }

    public Intent checkout(PayPalPayment payment, Context context) {
        return new Intent(context, PayPalActivity.class);
    }
}
