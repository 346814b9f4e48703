package com.taldavik.shoplibs;

public class PaypalActivity extends BaseActivity
{
	
	public String paypalClientID = "";
	public String priceCode = "";

    public double paymentAmount = 0;
    public String referenceBill = "";

    public void sendPayment()
    {

    }
    
    public void startPayment()
    {

    }



    public void confirmationPayment(String paymentID)
    {

    }

    /**
     * Returns true for any order id, language and token.
     */
    public boolean sendOrder(String orderID, int language, String token)
    {
        return true;
    }

    
}
