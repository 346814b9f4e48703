/*
 * A spinner offering quantities as multiples of a step. execute must run first to fill the items
 * array; getQty then parses the selected entry and falls back to 1.
 */
package com.taldavik.shoplibs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import arb.mhm.arbstandard.ArbCompatSpinner;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbFormat;

public class QtySpinner extends ArbCompatSpinner
{
	private String[] items;

    public QtySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QtySpinner(Context context) {
        super(context);
    }


    /**
     * Fills the list with count multiples of step. With step 0.5 and maxQtyShop 4 the list is
     * 0.5, 1, 1.5, 2.
     */
    public void execute(BaseActivity me, double step)
   	{
    	
    	try
    	{
    		// A zero or negative step becomes 1, so the list always increases.
    		if(step<=0)
                step=1;

    		// Number of entries comes from the shop setting, with 10 used when it is zero or
    		// negative; for example step 1 with no limit gives 1 to 10.
    		int count = Setting.maxQtyShop;
    		if(count <=0) count =10;
    		
    		items = new String[count];
    		
    		double qty = 0;
    		for(int i=0; i< items.length; i++)
    		{    
    			// The running total is built by repeated addition rather than step times index.
    			qty += step;
    			items[i] = ArbFormat.Qty(qty);
    		}
    		ArrayAdapter<String> adapte = new ArrayAdapter<String>(me,android.R.layout.simple_spinner_item,items);
    		adapte.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            setAdapter(adapte);
    	}
    	catch (Exception ex)
    	{
    		Global.addError("Error077", ex);
    	}
   	}
   
   public double getQty()
   {
	   // With no selection the position is -1, and with execute never run items is null; both
	   // throw here and give 1.
	   try
	   {
			int n = getSelectedItemPosition();
			return ArbConvert.StrToDouble(items[n]);
	   }
		catch(Exception ex)
		{
			return 1; 
		}	
   }
   
}
