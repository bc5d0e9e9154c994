/*
 * Stand-in for the PayPal MEP invoice item (see PayPalPayment): valid once it has a name, a
 * quantity and its prices.
 */
package com.paypal.android.MEP;

import java.math.BigDecimal;

public class PayPalInvoiceItem {
    private String name;
    private int quantity;
    private BigDecimal unitPrice;
    private BigDecimal totalPrice;

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The ID is not kept.
     */
    public void setID(String id) {
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setUnitPrice(BigDecimal unitPrice) {
        this.unitPrice = unitPrice;
    }

    public void setTotalPrice(BigDecimal totalPrice) {
        this.totalPrice = totalPrice;
    }

    public boolean isValid() {
        return name != null && quantity > 0 && unitPrice != null && totalPrice != null;
    }
}
