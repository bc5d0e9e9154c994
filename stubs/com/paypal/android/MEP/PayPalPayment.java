/*
 * Stand-in for the PayPal MEP payment (see PayPal): the stand-in takes no payment, so it keeps
 * none of its details.
 */
package com.paypal.android.MEP;

import java.math.BigDecimal;

/**
 * Every setter here drops its value, unlike PayPal MEP, whose payment keeps these details to send
 * the payment.
 */
public class PayPalPayment {

    public void setCurrencyType(String currencyType) {
    }

    public void setRecipient(String recipient) {
    }

    public void setSubtotal(BigDecimal subtotal) {
    }

    public void setPaymentType(int paymentType) {
    }

    public void setInvoiceData(PayPalInvoiceData invoiceData) {
    }
}
