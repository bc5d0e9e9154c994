/*
 * Stand-in for the PayPal MEP checkout button (see PayPal).
 */
package com.paypal.android.MEP;

import android.content.Context;
import android.widget.Button;

public class CheckoutButton extends Button {

    public CheckoutButton(Context context) {
        super(context);
        setText("PayPal");
    }
}
