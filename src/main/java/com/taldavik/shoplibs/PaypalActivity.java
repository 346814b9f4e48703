/*
 * Base screen for taking payments. sendPayment starts paypal.PaymentActivity with request code 1.
 * onActivityResult passes the returned paymentId to confirmationPayment, which is empty here, as
 * is startPayment, while sendOrder always reports true; subclasses supply the real behaviour.
 */
package com.taldavik.shoplibs;

import android.content.Intent;

public class PaypalActivity extends BaseActivity
{
	
	public String paypalClientID = "";
	public String priceCode = "";

    public double paymentAmount = 0;
    public String referenceBill = "";

    public void sendPayment()
    {
        try {
            // A new reference GUID is created on every attempt, but it is not put into the intent.
            referenceBill = Global.newGuid();
            Intent intent = new Intent(this, paypal.PaymentActivity.class);
            intent.putExtra("paymentAmount", paymentAmount);
            intent.putExtra("priceCode", priceCode);
            intent.putExtra("paypalClientID", paypalClientID);
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            Global.addError("Error059", e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful result for request code 1 that carries data reaches
        // confirmationPayment; a cancel or any other request is ignored.
        if (requestCode == 1 && resultCode == RESULT_OK && intent != null)
            confirmationPayment(intent.getStringExtra("paymentId"));
    }
    
    public void startPayment()
    {

    }



    public void confirmationPayment(String paymentID)
    {

    }

    /**
     * Returns true for any bill, pay type and table.
     */
    public boolean sendOrder(String billGUID, int payType, String tableGUID)
    {
        return true;
    }

    
}
