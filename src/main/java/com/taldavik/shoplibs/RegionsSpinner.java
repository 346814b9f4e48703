/*
 * A spinner of regions read from the local Addy table, ordered by Ord and then by the first name
 * field. Two parallel arrays are kept: names for display and GUIDs for lookup, both with a blank
 * first entry mapped to the null GUID. getGUID and setGUID translate between a selection and a
 * region GUID.
 */
package com.taldavik.shoplibs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbCompatSpinner;

public class RegionsSpinner extends ArbCompatSpinner
{
	private String[] items;
	private String[] guid;

    public RegionsSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RegionsSpinner(Context context) {
        super(context);
    }


    public void execute(BaseActivity me)
   	{
        // With regions disabled, no adapter is set and both arrays stay null.
        if(!Setting.isShowRegions)
            return;
    	try
    	{
            //Addy
            String sql = " select * from Addy order by Ord, "+ Global.getFieldName1();
            ArbDbCursor cursor = Global.con.rawQuery(sql);
            int max = cursor.getCountRow();

            // An empty table leaves the spinner without an adapter as well.
            if(max == 0) {
                cursor.close();
                return;
            }

            // One extra slot holds the blank "no region" choice at index 0, so three rows fill
            // indexes 1 to 3 of a four-slot array.
            items = new String[max + 1];
            guid = new String[max + 1];

            items[0]="";
            guid[0]=Global.nullGUID;

            int n= 0;

            try
            {
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    // Incremented before use so the first row lands at index 1, after the blank
                    // entry.
                    n++;
                    items[n] = cursor.getStr(Global.getFieldName1());
                    guid[n] = cursor.getGuid("GUID");
                    cursor.moveToNext();
                }
            }
            finally
            {
                cursor.close();
            }


    	}
    	catch (Exception ex)
    	{
    		Global.addError("Error144", ex);
    	}

    	// Runs in its own try, so a failure here is logged under its own tag, separate from a
    	// failed query; after such a failure items may still be null.
    	try
        {
            ArrayAdapter<String> adapte = new ArrayAdapter<String>(me,android.R.layout.simple_spinner_item,items);
            adapte.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            setAdapter(adapte);
        }
    	catch (Exception ex)
    	{
    		Global.addError("Error077", ex);
    	}
   	}
   
   /**
    * Index 0 gives the null GUID, and so does any failure, such as no adapter or no selection.
    */
   public String getGUID()
   {
	   try
	   {
			int n = getSelectedItemPosition();
			return guid[n];
	   }
		catch(Exception ex)
		{
			return Global.nullGUID;
		}	
   }

    /**
     * Selects the first entry whose GUID matches; with no match the selection is unchanged, and a
     * null array is swallowed by the empty catch.
     */
    public void setGUID(String addyGuid)
    {
        try
        {
            for(int n = 0 ; n<guid.length; n++)
            {
                if(guid[n].equals(addyGuid))
                {
                    setSelection(n);
                    return;
                }
            }
        }
        catch(Exception ex)
        {


        }
    }
   
}
