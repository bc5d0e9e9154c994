/*
 * Stand-in for the PayPal MEP invoice (see PayPalPayment).
 */
package com.paypal.android.MEP;

public class PayPalInvoiceData {

    /**
     * The item is dropped, not kept.
     */
    public void add(PayPalInvoiceItem item) {
    }
}
