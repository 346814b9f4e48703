/*
 * Builds a grid of material boxes for an Android list from the local Materials table, joined with
 * Offers and Images and filtered by group, name text, barcode or a GUID list. The constructor
 * copies each result row into a flat TMatRow array with prices from the user's default price tier,
 * and getView reads that array in slices of matsColumn per list row. SetBoxInfo fills one box, and
 * its click listeners either open InfoActivity through showMat or add the material to the cart.
 * Materials without a local image are downloaded on a background thread, after which the list
 * refreshes; destroy releases the bitmaps.
 */
package com.taldavik.shoplibs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbFormat;

public class AdapterMats  extends BaseAdapterShop {

	/**
	 * Flat, row-major store of every box: index = listRow * matsColumn + column. Trailing slots
	 * past the last material hold null and render as empty placeholders.
	 */
	private AppClass.TMatRow[] rows;
	/**
	 * Number of materials actually read from the query, excluding the null padding slots.
	 */
	public int rowCountAll = 0;
	/**
	 * rowCount is the number of list rows reported by getCount; matsColumn is how many boxes sit
	 * side by side in one list row.
	 */
	private int rowCount = 0,
		matsColumn = 0;
	private int colorDefault = 0;
	private int colorBord = 0;
	/**
	 * True when at least one loaded material has a non-zero offer in any unit, so every box
	 * reserves space for the offer line and box heights stay aligned.
	 */
	private boolean isRowOffer = false;
	/**
	 * True when at least one material has a non-empty size, so boxes without a size keep the size
	 * line INVISIBLE rather than GONE.
	 */
	private boolean isRowSize = false;
	/**
	 * Main-screen mode, which forces all materials into a single list row and limits names to one
	 * line.
	 */
	private boolean isMain = false;
	
	/**
	 * _matsColumn of zero or less falls back to Setting.matsColumnShop; a positive MaterialsCells
	 * value on the chosen group then overrides both.
	 */
	public AdapterMats(BaseActivity _act, String _groupGuid, String _filter, String _barcode, String _selGuids, int _matsColumn, boolean _isMain)
	{   
		int unityID = 0;
		
		isMain = _isMain;
		
		if(_matsColumn <= 0)
			matsColumn = Setting.matsColumnShop;
		else
			matsColumn = _matsColumn;
		
		try
		{
			// A group with its own MaterialsCells setting decides the column count; 0 from
			// getValueInt means not set, so the earlier value stays.
			if(!_groupGuid.equals("") && !_groupGuid.equals(Global.nullGUID))
			{
				int column = Global.con.getValueInt("Groups", "MaterialsCells", "GUID = '" + _groupGuid + "'", 0);
				if(column > 0)
					matsColumn = column;
			}

			colorDefault = _act.getResources().getColor(R.color.background);
			colorBord = _act.getResources().getColor(R.color.bord_button);
			
			act = _act;
			boolean isDownImage = false;
			
			String sql = " select Materials.GUID, Materials.Number, Name, LatinName, GroupGUID, IncQty, IsSizeProperties, IsColorProperties, "
					+ "SizeGUID, ColorGUID, Notes, Materials.Qty as Warehouse, "
					+ "DefUnit, Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact, "
					+ "Consumer, Consumer2, Consumer3, Consumer4, Consumer5, "
					+ "Offer, Offer2, Offer3, Offer4, Offer5, "
					+ "Wholesale, Wholesale2, Wholesale3, Wholesale4, Wholesale5, "
					+ "WholesaleHalf, WholesaleHalf2, WholesaleHalf3, WholesaleHalf4, WholesaleHalf5, "
					+ "Distributor, Distributor2, Distributor3, Distributor4, Distributor5, "
					+ "Export, Export2, Export3, Export4, Export5, "
					+ "Mafraq, Mafraq2, Mafraq3, Mafraq4, Mafraq5, "
					+ "Unity, Unit2, Unit3, Unit4, Unit5, "
					+ "Barcode, Barcode2, Barcode3, Barcode4, Barcode5, "
					+ "Size, IsImage, IsDesc, Images.Data, COALESCE(Offers.Price, 0) as OfferPrice, COALESCE(Images.GUID, '') as ImagesGUID from Materials "
					+ " left join Offers on Offers.MaterialGUID = Materials.GUID "
					+ " left join Images on Images.GUID = Materials.GUID "
					+ " where IsView = 1 ";
			// An empty or null GUID means no group filter, so materials from every group are
			// listed.
			if (_groupGuid.equals("") || _groupGuid.equals(Global.nullGUID))
			{
			}
			else
			{
				sql += " and GroupGUID = '" + _groupGuid + "'";
			}
			if(!_filter.equals(""))
			{
				// escape quotes so the text stays a literal
				String filter = _filter.replace("'", "''");
				sql += " and ((Name like '%" + filter + "%') or (LatinName like '%" + filter + "%')) ";
			}
			if(!_barcode.equals(""))
			{
				String barcode = _barcode.replace("'", "''");
				sql += " and (Barcode = '" + barcode + "' or Barcode2 = '" + barcode + "' or Barcode3 = '" + barcode + "' or Barcode4 = '" + barcode + "' or Barcode5 = '" + barcode + "') ";
			}
			// The GUID list is inserted unchanged inside IN (...), so the caller must pass an
			// already quoted, comma-separated SQL value list.
			if(!_selGuids.equals(""))
			{
			    sql += " and Materials.GUID in (" + _selGuids + ")";
			}
			
			// Ord first, then Number, fixes the box order and therefore which material lands at
			// index 0, the one a barcode search opens.
			sql += " order by Ord, Materials.Number ";

			
			ArbDbCursor cur = Global.con.rawQuery(sql);
			int index = -1;
			try
			{
				isRowOffer = false;
				isRowSize = false;
				// The array must have room for every cursor row, so rowCount * matsColumn is
				// expected to be at least the cursor's row count; the extra slots are padded with
				// null after the loop.
				rowCount = ArbConvert.GetCount(cur.getCountRow(), matsColumn);
				rows = new AppClass.TMatRow[rowCount * matsColumn];
				cur.moveToFirst();
				while(!cur.isAfterLast()){
					index++;
					rows[index] = new AppClass.TMatRow();
					rows[index].GUID = cur.getGuid("GUID");
					rows[index].name = cur.getStr("Name");
					rows[index].latinName = cur.getStr("LatinName");
					rows[index].defUnit = cur.getInt("DefUnit");
					rows[index].GroupGUID = cur.getGuid("GroupGUID");
					
					double offerPrice = cur.getDouble("OfferPrice");
					
					rows[index].incQty = cur.getDouble("IncQty");
					rows[index].unit2Fact = cur.getDouble("Unit2Fact");
					rows[index].unit3Fact = cur.getDouble("Unit3Fact");
					rows[index].unit4Fact = cur.getDouble("Unit4Fact");
					rows[index].unit5Fact = cur.getDouble("Unit5Fact");
					
					// The user's defPrice picks one of seven price column sets for all five units;
					// any value not matched below falls to Consumer prices.
					if (Global.userInfo.defPrice == Const.priceWholesaleHalf)
					{
						rows[index].price = cur.getDouble("WholesaleHalf");
						rows[index].price2 = cur.getDouble("WholesaleHalf2");
						rows[index].price3 = cur.getDouble("WholesaleHalf3");
						rows[index].price4 = cur.getDouble("WholesaleHalf4");
						rows[index].price5 = cur.getDouble("WholesaleHalf5");
					}		
					else
					if (Global.userInfo.defPrice == Const.priceDistributor)
					{
						rows[index].price = cur.getDouble("Distributor");
						rows[index].price2 = cur.getDouble("Distributor2");
						rows[index].price3 = cur.getDouble("Distributor3");
						rows[index].price4 = cur.getDouble("Distributor4");
						rows[index].price5 = cur.getDouble("Distributor5");					
					}		
					else
					if (Global.userInfo.defPrice == Const.priceExport)
					{
						rows[index].price = cur.getDouble("Export");
						rows[index].price2 = cur.getDouble("Export2");
						rows[index].price3 = cur.getDouble("Export3");
						rows[index].price4 = cur.getDouble("Export4");
						rows[index].price5 = cur.getDouble("Export5");				
					}		
					else
					if (Global.userInfo.defPrice == Const.priceMafraq)
					{
						rows[index].price = cur.getDouble("Mafraq");
						rows[index].price2 = cur.getDouble("Mafraq2");
						rows[index].price3 = cur.getDouble("Mafraq3");
						rows[index].price4 = cur.getDouble("Mafraq4");
						rows[index].price5 = cur.getDouble("Mafraq5");				
					}	
					else
					if (Global.userInfo.defPrice == Const.priceOffer)
					{
						rows[index].price = cur.getDouble("Offer");
						rows[index].price2 = cur.getDouble("Offer2");
						rows[index].price3 = cur.getDouble("Offer3");
						rows[index].price4 = cur.getDouble("Offer4");
						rows[index].price5 = cur.getDouble("Offer5");			
					}		
					else
					if (Global.userInfo.defPrice == Const.priceWholesale)
					{
						rows[index].price = cur.getDouble("Wholesale");
						rows[index].price2 = cur.getDouble("Wholesale2");
						rows[index].price3 = cur.getDouble("Wholesale3");
						rows[index].price4 = cur.getDouble("Wholesale4");
						rows[index].price5 = cur.getDouble("Wholesale5");
					}
					else
					{
						rows[index].price = cur.getDouble("Consumer");
						rows[index].price2 = cur.getDouble("Consumer2");
						rows[index].price3 = cur.getDouble("Consumer3");
						rows[index].price4 = cur.getDouble("Consumer4");
						rows[index].price5 = cur.getDouble("Consumer5");
					
						// Only the Consumer tier takes the Offers table price, scaling it by each
						// unit factor. Example: offerPrice 2.5 with unit2Fact 12 gives offer2 =
						// 30, while unit factors of 0 give 0 offers for those units.
						if(offerPrice > 0)
						{
							rows[index].offer = offerPrice;
							rows[index].offer2 = offerPrice * rows[index].unit2Fact;
							rows[index].offer3 = offerPrice * rows[index].unit3Fact;
							rows[index].offer4 = offerPrice * rows[index].unit4Fact;
							rows[index].offer5 = offerPrice * rows[index].unit5Fact;
						}
					}
					
					rows[index].barcode = cur.getStr("Barcode");
					rows[index].barcode2 = cur.getStr("Barcode2");
					rows[index].barcode3 = cur.getStr("Barcode3");
					rows[index].barcode4 = cur.getStr("Barcode4");
					rows[index].barcode5 = cur.getStr("Barcode5");
					rows[index].unity = cur.getStr("Unity");
					rows[index].unit2 = cur.getStr("Unit2");
					rows[index].unit3 = cur.getStr("Unit3");
					rows[index].unit4 = cur.getStr("Unit4");
					rows[index].unit5 = cur.getStr("Unit5");
					rows[index].warehouse = cur.getDouble("Warehouse");
					rows[index].isSizeProperties = cur.getBool("IsSizeProperties");
					rows[index].isColorProperties = cur.getBool("IsColorProperties");
					rows[index].sizeGUID = cur.getGuid("SizeGUID");
					rows[index].colorGUID = cur.getGuid("ColorGUID");
					rows[index].notes = cur.getStr("Notes");
					rows[index].size = cur.getStr("Size");
					rows[index].isImage = cur.getBool("IsImage");
					rows[index].isDesc = cur.getBool("IsDesc");
					// Favourite state is read once at load time, so later changes appear only when
					// a new adapter is built.
					rows[index].isFav = Global.IsFAV(rows[index].GUID);
					// With units turned off, defUnit 0 makes SetBoxInfo always show the base unit,
					// price and offer.
					if(!Setting.isUseUnits)
						rows[index].defUnit = 0;
					
					if((rows[index].offer != 0)	||	(rows[index].offer2 != 0) || (rows[index].offer3 != 0)	||		(rows[index].offer4 != 0)	||		(rows[index].offer5 != 0))
						isRowOffer = true;
					
					if(!rows[index].size.equals(""))
						isRowSize = true;
					
					// An image is read from the joined Images row when one exists; otherwise the
					// row is flagged for downloadImage. A read failure turns isImage off so the
					// box shows the default cart picture.
					try{
						if(rows[index].isImage)
						{
							if(!cur.getStr("ImagesGUID").equals(""))
							{
								rows[index].bmp = cur.getBitmap("Data");
							}
							else
							{
								// no local image, fetch it later
								isDownImage = true;
								rows[index].isDownImage = true;
							}
						}
					}
					catch(Exception e){
						Global.addError("Error141", e);
						rows[index].isImage = false;
					}
					
					cur.moveToNext();
				}
			}
			finally {
				if (cur != null) {
					cur.close();
				}
			}
			// index is the last filled slot, so index + 1 is the material count; an empty result
			// leaves index at -1 and rowCountAll at 0.
			rowCountAll = (index + 1);
			// When there are fewer materials than columns, or in main mode, all materials go into
			// one list row. Example: 2 materials with matsColumn 4 give matsColumn 2 and one list
			// row holding two boxes.
			if(matsColumn > rowCountAll || isMain)
			{
				matsColumn = rowCountAll;
				rowCount = Math.min(rowCount, 1);
			}
			
			// Pads the remaining grid slots with null. Example: rowCount 3, matsColumn 3 and 7
			// materials leave index at 6, so slots 7 and 8 become null placeholders.
			while (index < rowCount * matsColumn - 1){
				index++;
				rows[index] = null;
			}
			

			// The download thread starts only after the array is complete and padded, since it
			// walks rows in full.
			if(isDownImage)
				downloadImage();
			
            // A barcode search opens the first matching material straight away and closes this
            // activity. unityID is 0 for the base barcode, and 1 to 4 when the code matches
            // Barcode2 to Barcode5. A code that matches nothing leaves the empty list.
            if (!_barcode.equals("") && rowCountAll > 0)
            {
                // Only the first row is checked, so unityID reflects the barcode column that the
                // first match in sort order carries.
                if (_barcode.equals(rows[0].barcode2))
                {
                    unityID = 1;		
                }		
                else
				if (_barcode.equals(rows[0].barcode3))
                {
                    unityID = 2;		
                }		
                else
				if (_barcode.equals(rows[0].barcode4))
                {
                    unityID = 3;		
                }		
                else
				if (_barcode.equals(rows[0].barcode5))
				{
					unityID = 4;		
				}		
				
    			showMat(Global.act, rows[0], unityID);
    			this.act.finish();
            }

		} catch (Exception e) {
			// Any failure in query or loading is only logged, which can leave rows partly filled
			// and the counts at their earlier values.
			Global.addError("Error023", e);
		}
	}

	@Override
	public int getCount() {
		return rowCount;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	/**
	 * Inflates one box, using the horizontal layout for a single column and the vertical layout
	 * otherwise. textNotes is bound only in the single-column layout and stays null otherwise,
	 * which SetBoxInfo checks. linearBorder and linearIn are left unset here; getView assigns them
	 * before SetBoxInfo uses them. Returns null after logging if inflation fails.
	 */
	private BoxMats GetBoxMats() {
		try
		{
			BoxMats BoxMat = new BoxMats();
			View BoxView;
			
			LayoutInflater linflater = act.getLayoutInflater();
			if(matsColumn == 1)
				BoxView = linflater.inflate(R.layout.box_horizontal_mats, null);
			else
				BoxView = linflater.inflate(R.layout.box_vertical_mats, null);

			BoxMat.linearMats = (LinearLayout)BoxView.findViewById(R.id.linearMat);
			BoxMat.textName = (TextView)BoxView.findViewById(R.id.textName);
			BoxMat.textSize = (TextView)BoxView.findViewById(R.id.textSize);
			BoxMat.textPrice = (TextView)BoxView.findViewById(R.id.textPrice);
			BoxMat.textPriceOffer = (TextView)BoxView.findViewById(R.id.textPriceOffer);
			if(matsColumn == 1)
				BoxMat.textNotes = (TextView)BoxView.findViewById(R.id.textNotes);
			BoxMat.imageView = (ImageView)BoxView.findViewById(R.id.imageView);
			
            if (isMain || Setting.isShortMaterial)
            {
    			BoxMat.textName.setMaxLines(1);
            }

            return BoxMat;
			
		} catch (Exception e) {
			Global.addError("Error039", e);
			return null;
		}
	}

	/**
	 * Fills one box from row, with id being the row's index in rows; that index is stored as the
	 * tag so the click listeners can find the material again.
	 */
	public void SetBoxInfo(BoxMats BoxMat, AppClass.TMatRow row, int id) {
		try
		{
			String unity = "";
			double price = 0;
			double priceOffer = 0;
			double unitFact = 1;
			
			// A null padding slot or a null-GUID material becomes a blank placeholder with tag -1,
			// which both click listeners ignore. Its lines stay INVISIBLE where other boxes show
			// them, keeping the grid aligned.
			if ((row == null) || (row.GUID.equals(Global.nullGUID)))
			{
				BoxMat.imageView.setImageResource(R.drawable.cart_null);
				BoxMat.linearMats.setTag(-1);
				BoxMat.linearMats.setOnClickListener(new mat_click());
				BoxMat.linearMats.setBackgroundColor(colorDefault);
				BoxMat.linearBorder.setBackgroundColor(colorDefault);
				BoxMat.linearIn.setBackgroundColor(colorDefault);
				BoxMat.textName.setVisibility(View.INVISIBLE);
				if(isRowSize)
	    			BoxMat.textSize.setVisibility(View.INVISIBLE);
				else
					BoxMat.textSize.setVisibility(View.GONE);
				BoxMat.textPrice.setVisibility(View.INVISIBLE);

				if(isRowOffer)
					BoxMat.textPriceOffer.setVisibility(View.INVISIBLE);
				else
					BoxMat.textPriceOffer.setVisibility(View.GONE);
				
				if(BoxMat.textNotes != null)
					BoxMat.textNotes.setVisibility(View.INVISIBLE);
			}
			else
			{
				BoxMat.imageView.setTag(id);
				BoxMat.linearMats.setTag(id);
				BoxMat.linearMats.setOnClickListener(new mat_click());
				BoxMat.linearMats.setBackgroundResource(Global.getButtonBox());
				BoxMat.linearBorder.setBackgroundColor(colorBord);

				
				if (row.isImage && row.bmp != null)	{
	    			BoxMat.imageView.setImageBitmap(row.bmp);
				}
				else
					BoxMat.imageView.setImageResource(R.drawable.cart);
				
				if(isRowSize)
				{
					if(!row.size.equals(""))
					{
			    		BoxMat.textSize.setText(row.size);
			    		BoxMat.textSize.setVisibility(View.VISIBLE);
					}
					else
							BoxMat.textSize.setVisibility(View.INVISIBLE);
				}
				else
					BoxMat.textSize.setVisibility(View.GONE);
				
				// defUnit 1 to 4 selects unit2 to unit5 with their price, offer and factor; any
				// other value uses the base unit with factor 1.
				if (row.defUnit == 1)
				{
					unity = row.unit2; 
					price = row.price2; 
					priceOffer = row.offer2; 
					unitFact = row.unit2Fact;
				}		
				else
				if (row.defUnit == 2)
				{
					unity = row.unit3; 
					price = row.price3; 
					priceOffer = row.offer3; 
					unitFact = row.unit3Fact;
				}		
				else
				if (row.defUnit == 3)
				{
					unity = row.unit4; 
					price = row.price4; 
					priceOffer = row.offer4; 
					unitFact = row.unit4Fact;
				}		
				else
				if (row.defUnit == 4)
				{
					unity = row.unit5; 
					price = row.price5; 
					priceOffer = row.offer5; 
					unitFact = row.unit5Fact;
				}		
				else
				{
					unity = row.unity; 
					price = row.price; 
					priceOffer = row.offer; 
					unitFact = 1;
				}
					
				if(isRowOffer)
				{	
					// The offer line is shown only when an offer exists for the chosen unit and
					// differs from the normal price; it is drawn with a strike-through.
					if (((priceOffer == 0) || (priceOffer == price)))
						BoxMat.textPriceOffer.setVisibility(View.INVISIBLE);		
					else
					{
						// تحديث الحقول
						if ((Setting.customerGUID.equals("")) && (Setting.isHidePrice))
							BoxMat.textPriceOffer.setText(TypeApp.typeCompany.getPriceCode() + " ?");
						else
							BoxMat.textPriceOffer.setText(TypeApp.typeCompany.getPriceCode() + " " + ArbFormat.Price(priceOffer));
	 					BoxMat.textPriceOffer.setPaintFlags(BoxMat.textPriceOffer.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	 				    BoxMat.textPriceOffer.setVisibility(View.VISIBLE);
					}		
				}	
				else
					BoxMat.textPriceOffer.setVisibility(View.GONE);

				String unitfStr = "";
				// The unit factor is shown only for non-base units. Example: defUnit 1 with
				// unit2Fact 12 and price2 30 gives " (12) " + price code + " " + the formatted 30,
				// and the name becomes "Name / unit2".
				if(unitFact != 1)
					unitfStr = " (" + ArbFormat.Qty(unitFact) + ") ";

				// تحديث الحقول
				if ((Setting.customerGUID.equals("")) && (Setting.isHidePrice))
					BoxMat.textPrice.setText(unitfStr + TypeApp.typeCompany.getPriceCode() + " ?");
				else
					BoxMat.textPrice.setText(unitfStr + TypeApp.typeCompany.getPriceCode() + " " + ArbFormat.Price(price));

				if(unitFact == 1)
					BoxMat.textName.setText(row.getName());
				else
					BoxMat.textName.setText(row.getName() + " / " + unity);

				BoxMat.textName.setVisibility(View.VISIBLE);
				
				BoxMat.textPrice.setTag(id);
				// Tapping the price adds to the cart through add_mat_click, while tapping
				// elsewhere on the box opens the details through mat_click.
				BoxMat.textPrice.setOnClickListener(new add_mat_click());
				BoxMat.textPrice.setVisibility(View.VISIBLE);
				
            	if(BoxMat.textNotes != null)
            	{
	  			  	BoxMat.textNotes.setText(row.notes);
	  				BoxMat.textNotes.setVisibility(View.VISIBLE);
            	}
				
				setStyleButton(BoxMat.textPrice);
			}

		} catch (Exception e) {
			Global.addError("Error030", e);
		}
	}
	
	/**
	 * Returns GONE when the list has only one row, so hidden lines free their space, and INVISIBLE
	 * otherwise so rows stay aligned.
	 */
	private int getINVISIBLE(){
		if(rowCount == 1)
			return View.GONE;
		else
			return View.INVISIBLE;
	}

	
	/**
	 * View holder stored in the row view's tag; one BoxMats per column, with slots past matsColumn
	 * left null.
	 */
	private class LayoutView {
     	
        BoxMats BoxMats1;
        BoxMats BoxMats2;
        BoxMats BoxMats3;
        BoxMats BoxMats4;
        BoxMats BoxMats5;
        BoxMats BoxMats6;
        BoxMats BoxMats7;
        BoxMats BoxMats8;
    }
	
	/**
	 * Views of one box: linearMats is the inflated box, linearIn is the row-layout slot it is
	 * added to, and linearBorder is the outer slot colored as the border.
	 */
	private class BoxMats {
		ImageView imageView;
		LinearLayout linearBorder;
		LinearLayout linearIn;
        LinearLayout linearMats;
        TextView textName;
        TextView textSize;
        TextView textPrice;
        TextView textPriceOffer;
        TextView textNotes;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutView holder = null;
	
	    try
	    {
            LayoutInflater linflater = act.getLayoutInflater();
            if(convertView == null)
            {
                holder = new LayoutView();
	            convertView = linflater.inflate(R.layout.list_mats, null);
	            
				holder.BoxMats1 = GetBoxMats();
				holder.BoxMats1.linearBorder = (LinearLayout)convertView.findViewById(R.id.linearMats1);
				holder.BoxMats1.linearIn = (LinearLayout)convertView.findViewById(R.id.linearMatsIn1);
				holder.BoxMats1.linearIn.addView(holder.BoxMats1.linearMats);
				if(matsColumn >= 2)
				{
					holder.BoxMats2 = GetBoxMats();
					holder.BoxMats2.linearBorder = (LinearLayout)convertView.findViewById(R.id.linearMats2);
					holder.BoxMats2.linearIn = (LinearLayout)convertView.findViewById(R.id.linearMatsIn2);
					holder.BoxMats2.linearIn.addView(holder.BoxMats2.linearMats);
					convertView.findViewById(R.id.linearMats2).setVisibility(View.VISIBLE);
				}
				if(matsColumn >= 3)
				{
					holder.BoxMats3 = GetBoxMats();
					holder.BoxMats3.linearBorder = (LinearLayout)convertView.findViewById(R.id.linearMats3);
					holder.BoxMats3.linearIn = (LinearLayout)convertView.findViewById(R.id.linearMatsIn3);
					holder.BoxMats3.linearIn.addView(holder.BoxMats3.linearMats);
					convertView.findViewById(R.id.linearMats3).setVisibility(View.VISIBLE);
				}
				if(matsColumn >= 4)
				{
					holder.BoxMats4 = GetBoxMats();
					holder.BoxMats4.linearBorder = (LinearLayout)convertView.findViewById(R.id.linearMats4);
					holder.BoxMats4.linearIn = (LinearLayout)convertView.findViewById(R.id.linearMatsIn4);
					holder.BoxMats4.linearIn.addView(holder.BoxMats4.linearMats);
					convertView.findViewById(R.id.linearMats4).setVisibility(View.VISIBLE);
				}
				if(matsColumn >= 5)
				{
					holder.BoxMats5 = GetBoxMats();
					holder.BoxMats5.linearBorder = (LinearLayout)convertView.findViewById(R.id.linearMats5);
					holder.BoxMats5.linearIn = (LinearLayout)convertView.findViewById(R.id.linearMatsIn5);
					holder.BoxMats5.linearIn.addView(holder.BoxMats5.linearMats);
					convertView.findViewById(R.id.linearMats5).setVisibility(View.VISIBLE);
				}
				if(matsColumn >= 6)
				{
					holder.BoxMats6 = GetBoxMats();
					holder.BoxMats6.linearBorder = (LinearLayout)convertView.findViewById(R.id.linearMats6);
					holder.BoxMats6.linearIn = (LinearLayout)convertView.findViewById(R.id.linearMatsIn6);
					holder.BoxMats6.linearIn.addView(holder.BoxMats6.linearMats);
					convertView.findViewById(R.id.linearMats6).setVisibility(View.VISIBLE);
				}
				if(matsColumn >= 7)
				{
					holder.BoxMats7 = GetBoxMats();
					holder.BoxMats7.linearBorder = (LinearLayout)convertView.findViewById(R.id.linearMats7);
					holder.BoxMats7.linearIn = (LinearLayout)convertView.findViewById(R.id.linearMatsIn7);
					holder.BoxMats7.linearIn.addView(holder.BoxMats7.linearMats);
					convertView.findViewById(R.id.linearMats7).setVisibility(View.VISIBLE);
				}
				if(matsColumn >= 8)
				{
					holder.BoxMats8 = GetBoxMats();
					holder.BoxMats8.linearBorder = (LinearLayout)convertView.findViewById(R.id.linearMats8);
					holder.BoxMats8.linearIn = (LinearLayout)convertView.findViewById(R.id.linearMatsIn8);
					holder.BoxMats8.linearIn.addView(holder.BoxMats8.linearMats);
					convertView.findViewById(R.id.linearMats8).setVisibility(View.VISIBLE);
				}
				
                convertView.setTag(holder);
        
            }
            else{
                holder = (LayoutView)convertView.getTag();
            }
            
            // Start index of this list row in rows. Example: position 2 with matsColumn 3 fills
            // boxes from rows 6, 7 and 8.
            int id = (position * matsColumn);
			SetBoxInfo(holder.BoxMats1, rows[id], id);
			if(matsColumn >= 2)
			{
				id++;
				SetBoxInfo(holder.BoxMats2, rows[id], id);
			}
			if(matsColumn >= 3)
			{
				id++;
				SetBoxInfo(holder.BoxMats3, rows[id], id);
			}
			if(matsColumn >= 4)
			{
				id++;
				SetBoxInfo(holder.BoxMats4, rows[id], id);
			}
			if(matsColumn >= 5)
			{
				id++;
				SetBoxInfo(holder.BoxMats5, rows[id], id);
			}
			if(matsColumn >= 6)
			{
				id++;
				SetBoxInfo(holder.BoxMats6, rows[id], id);
			}
			if(matsColumn >= 7)
			{
				id++;
				SetBoxInfo(holder.BoxMats7, rows[id], id);
			}
			if(matsColumn >= 8)
			{
				id++;
				SetBoxInfo(holder.BoxMats8, rows[id], id);
			}
			
		} catch (Exception e) {
			Global.addError("Error037", e);
		}
	    
	    return convertView;
	}

	/**
	 * tag is an index into rows, as stored on the boxes; a null slot or an out-of-range index
	 * throws.
	 */
	public String getGroupGUID(int tag) {
       return rows[tag].GroupGUID;
	}
	
	/**
	 * Opens the detail screen for the tapped box; tag -1 from placeholders is skipped, and unityID
	 * -1 is passed since no barcode unit applies.
	 */
	private class mat_click implements View.OnClickListener {
		public void onClick(View v)
		{
            try
            {
            	int tag = (Integer)v.getTag();
            	if(tag >= 0)
            		showMat(act, rows[tag], -1);
            }
            catch (Exception e)
            {
                Global.addError("Error038", e);
            }
       }
   }

	/**
	 * Materials with color, size or unit choices open the detail screen so the user can choose.
	 * Others are added directly as quantity 1 in their default unit, unless stock checking is on
	 * and the warehouse quantity is zero or less. The cart is then reloaded.
	 */
	private class add_mat_click implements View.OnClickListener {
		public void onClick(View v)
		{
            try
            {
            	int tag = (Integer)v.getTag();
            	if(tag >= 0)
            	{
                    if (rows[tag].isUseColor() || rows[tag].isUseSize() || rows[tag].isUseUnity())
                    {
                		showMat(act, rows[tag], -1);
                    }
                    else
                    {
						if(Setting.isNotSalesMatFoundStore && rows[tag].warehouse <= 0)
							Global.showMes(R.string.mes_there_no_balance_warehouse);
						else
						{
	                    	Global.addMatList(rows[tag], 1.0, rows[tag].defUnit, "", "", "");
	
	    					act.reloadCart();
                    	}
                    }                                	
            	}
            }
            catch (Exception e)
            {
                Global.addError("Error038", e);
            }
       }
   }

	/**
	 * The activity and row reach InfoActivity through its static fields, which must be set before
	 * startActivity because the intent carries only unityID.
	 */
	private void showMat(BaseActivity _act, AppClass.TMatRow row, int unityID) {
		try{
			InfoActivity.act = _act;
			InfoActivity.row = row;
			Intent intent = new Intent(_act, InfoActivity.class);
			intent.putExtra("unityID", unityID);

			this.act.startActivity(intent);

		}catch (Exception e) {
			Global.addError("Error038", e);
		}
	}

	/**
	 * Walks the whole padded array, skipping null slots, and frees each loaded bitmap so the rows
	 * no longer refer to them.
	 */
	public void destroy() {
		try{
			for (int i = 0; i < rows.length; i++) {
				if(rows[i] != null)
				{
					if (rows[i].isImage && rows[i].bmp != null)
					{
						Global.freeBitmap(rows[i].bmp);
						rows[i].bmp = null;
					}
				}
			}
		}catch (Exception e) {
			Global.addError("Error056", e);
		}
	}


	/**
	 * Runs on a new background thread and downloads images one row at a time for the flagged rows.
	 * A row whose download returns null keeps its flag. The list is redrawn once, on the UI
	 * thread, and only if at least one image arrived.
	 */
	public void downloadImage() {
		new Thread() {
			public void run() {
				try {
					boolean isDown = false;
					for (int i = 0; i < rows.length; i++) {
						if(rows[i] != null && rows[i].isDownImage)
						{
							Bitmap bitmap = Global.downloadImage(rows[i].GUID, false);
							if(bitmap != null)
							{
								rows[i].bmp = bitmap;
								rows[i].isDownImage = false;
								rows[i].isImage = true;
								isDown = true;
							}
						}
					}
					if(isDown)
					{
						act.runOnUiThread(new Runnable() {
					           public void run() {
					        	   refresh();
					           }
					     });
					}
				} catch (Exception e) {
					Global.addError("Error028", e);
				}
			}
		}.start();
	}

	/**
	 * Redraws the visible rows from the current array, for example after downloadImage filled in
	 * new bitmaps.
	 */
	public void refresh() {
    	try
    	{
			notifyDataSetChanged();
		}
		catch (Exception e)
		{  
    		Global.addError("Error028", e);
		}
	}


    /**
     * Returns the first index holding a material with a loaded bitmap that is not one of the three
     * excluded indices, or -1 when none is left. Pass -1 for unused exclusion slots.
     */
    private int getIndexRow(int index1, int index2, int index3) {
        for (int index = 0; index < rows.length; index++) {
            if(rows[index] != null)
            {
                if(rows[index].isImage && rows[index].bmp != null)
                {
                	if(index != index1)
                		if(index != index2)
                        	if(index != index3)
                        		return index;
                }       
            }
        }
        return -1;
    }

	/**
	 * Fills up to four home offer tiles in the activity, in the order 03, 02, 01, 00, each time
	 * excluding the indices already used. Example: bitmaps only at rows 0, 2 and 5 give tiles 03,
	 * 02 and 01 those rows, and tile 00 is hidden. Each tile gets a round image with an
	 * alternating stamp and a tag holding the row index, so mat_click opens that material. The
	 * activity must contain all twelve views.
	 */
	public void setHomeOffers1() {
		LinearLayout layoutSale00 = (LinearLayout)act.findViewById(R.id.layoutHomeSale00);
        ImageView imageSale00 = (ImageView)act.findViewById(R.id.imageHomeSale00);
    	TextView textSale00 = (TextView)act.findViewById(R.id.textHomeSale00);
		LinearLayout layoutSale01 = (LinearLayout)act.findViewById(R.id.layoutHomeSale01);
        ImageView imageSale01 = (ImageView)act.findViewById(R.id.imageHomeSale01);
    	TextView textSale01 = (TextView)act.findViewById(R.id.textHomeSale01);
		LinearLayout layoutSale02 = (LinearLayout)act.findViewById(R.id.layoutHomeSale02);
        ImageView imageSale02 = (ImageView)act.findViewById(R.id.imageHomeSale02);
    	TextView textSale02 = (TextView)act.findViewById(R.id.textHomeSale02);
		LinearLayout layoutSale03 = (LinearLayout)act.findViewById(R.id.layoutHomeSale03);
        ImageView imageSale03 = (ImageView)act.findViewById(R.id.imageHomeSale03);
    	TextView textSale03 = (TextView)act.findViewById(R.id.textHomeSale03);

			
    	
    	int styleColor = act.getResources().getColor(R.color.style_app);
		int index3 = getIndexRow(-1, -1, -1);
		if(index3 == -1)
			layoutSale03.setVisibility(View.GONE);
		else
		{
			if(rows[index3].isImage && rows[index3].bmp != null)
			{
	        	imageSale03.setImageBitmap(AppDraw.getCircleBitmap(rows[index3].bmp, styleColor, R.drawable.sale_stamp_0));
			}

			textSale03.setText(rows[index3].getName());
			
			layoutSale03.setTag(index3);
			layoutSale03.setOnClickListener(new mat_click());
		}
		int index2 = getIndexRow(index3, -1, -1);
		if(index2 == -1)
			layoutSale02.setVisibility(View.GONE);
		else
		{
			if(rows[index2].isImage && rows[index2].bmp != null)
			{
	        	imageSale02.setImageBitmap(AppDraw.getCircleBitmap(rows[index2].bmp, styleColor, R.drawable.sale_stamp_1));
			}

			textSale02.setText(rows[index2].getName());
			
			layoutSale02.setTag(index2);
			layoutSale02.setOnClickListener(new mat_click());
		}
		int index1 = getIndexRow(index3, index2, -1);
		if(index1 == -1)
			layoutSale01.setVisibility(View.GONE);
		else
		{
			if(rows[index1].isImage && rows[index1].bmp != null)
			{
	        	imageSale01.setImageBitmap(AppDraw.getCircleBitmap(rows[index1].bmp, styleColor, R.drawable.sale_stamp_0));
			}

			textSale01.setText(rows[index1].getName());
			
			layoutSale01.setTag(index1);
			layoutSale01.setOnClickListener(new mat_click());
		}
		int index0 = getIndexRow(index3, index2, index1);
		if(index0 == -1)
			layoutSale00.setVisibility(View.GONE);
		else
		{
			if(rows[index0].isImage && rows[index0].bmp != null)
			{
	        	imageSale00.setImageBitmap(AppDraw.getCircleBitmap(rows[index0].bmp, styleColor, R.drawable.sale_stamp_1));
			}

			textSale00.setText(rows[index0].getName());
			
			layoutSale00.setTag(index0);
			layoutSale00.setOnClickListener(new mat_click());
		}
	}

}
