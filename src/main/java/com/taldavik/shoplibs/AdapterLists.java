/*
 * Lists the items of the current cart in a ListView, or the items of the last bill when isLastBill
 * is set, with quantity, price, total, unit, size, color, notes and a picture per row. The
 * constructor runs one joined query and copies every result into the rows array, which getView,
 * the totals and the stock check all read afterwards. The plus and minus buttons update ShopItems
 * and then patch the matching array entry, so refresh only has to recompute totals and redraw. The
 * remove button deletes the row and leaves the rebuild to the activity through reloadList. destroy
 * releases the loaded bitmaps, after which rows fall back to the cart placeholder.
 */
package com.taldavik.shoplibs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbFormat;

public class AdapterLists extends BaseAdapter {
    //------------------------------------------------------------------------------------------
    public int rowCount = 0;
    /**
     * One entry per query row, in item Number order, so a list position indexes this array
     * directly.
     */
    private AppClass.TListRow[]rows;
    private ListsActivity act;
    private int colorDefault = 0;
    private int selectRow = -1;
    /**
     * Set once in the constructor. It makes the query read HistoryItems instead of ShopItems, and
     * it hides the three edit buttons on every row.
     */
    private boolean isLastBill = false;
    //------------------------------------------------------------------------------------------
    private class remove_click implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                // The tag is the adapter position written in getView; a negative value or an empty
                // slot ends the click without touching the database.
                int position = (int)view.getTag();
                if (position < 0) return;
                if (rows[position] == null) return;
                String sql = " delete from ShopItems where GUID = '" + rows[position].GUID + "'";
                Global.con.execute(sql);
                act.reloadList(position);
            }catch (Exception e) {
                Global.addError("Error046", e);
            }
        }
    }
    //------------------------------------------------------------------------------------------
    private class plus_click implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                int position = (int)view.getTag();
                if (position < 0) return;
                if (rows[position] == null) return;
                String sql = " update ShopItems set Qty = Qty + " + String.valueOf(rows[position].incQty) +
                        " where GUID = '" + rows[position].GUID + "'";
                Global.con.execSQL(sql);
                // Keeping the array in step with the update lets refresh redraw without querying
                // again.
                rows[position].qty = rows[position].qty + rows[position].incQty;
                refresh();
            }catch (Exception e) {
                Global.addError("Error046", e);
            }
        }
    }
    //------------------------------------------------------------------------------------------
    private class decreased_click implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                int position = (int)view.getTag();
                if (position < 0) return;
                if (rows[position] == null) return;
                if (rows[position].qty <= 1) return;
                String sql = " update ShopItems set Qty = Qty - 1 " +
                        " where GUID = '" + rows[position].GUID + "'";
                Global.con.execSQL(sql);
                rows[position].qty = rows[position].qty - 1;
                refresh();
            }catch (Exception e) {
                Global.addError("Error046", e);
            }
        }
    }
    //------------------------------------------------------------------------------------------
    public AdapterLists(ListsActivity act, ListView list, boolean isLastBill) {
        try {
            colorDefault = act.getResources().getColor(R.color.background);

            this.isLastBill = isLastBill;
            this.act = act;
            // Starts at -1 because it is incremented before each use, so the first row lands at
            // index 0.
            int index = -1;
            // Name is read from the Materials column whose name Global.getFieldName1 returns, and
            // Materials.Qty is exposed as Warehouse for the stock check.
            String sql = " select it.Number, it.GUID, it.Size, it.Color, Materials.IncQty, MaterialGUID, Materials." +
                    Global.getFieldName1() + " as Name, it.Qty, Materials.Qty as Warehouse, it.Notes ";
            // Prices and unit of the selected unity
            sql = sql + " ,case it.Unity " +
                    "   When 1 then Materials.Consumer2 " +
                    "   When 2 then Materials.Consumer3 " +
                    "   When 3 then Materials.Consumer4 " +
                    "   When 4 then Materials.Consumer5 " +
                    "   else Materials.Consumer " +
                    " end as Consumer ";
            // Each price block uses the same mapping: Unity 1 to 4 take the columns suffixed 2 to
            // 5, and 0 or any other value falls to the base column. For Unity 2, for example,
            // Wholesale comes from Wholesale3.
            sql = sql + " ,case it.Unity " +
                    "   When 1 then Materials.Wholesale2 " +
                    "   When 2 then Materials.Wholesale3 " +
                    "   When 3 then Materials.Wholesale4 " +
                    "   When 4 then Materials.Wholesale5 " +
                    "   else Materials.Wholesale " +
                    " end as Wholesale ";
            sql = sql + " ,case it.Unity " +
                    "   When 1 then Materials.WholesaleHalf2 " +
                    "   When 2 then Materials.WholesaleHalf3 " +
                    "   When 3 then Materials.WholesaleHalf4 " +
                    "   When 4 then Materials.WholesaleHalf5 " +
                    "   else Materials.WholesaleHalf " +
                    " end as WholesaleHalf ";
            sql = sql + " ,case it.Unity " +
                    "   When 1 then Materials.Distributor2 " +
                    "   When 2 then Materials.Distributor3 " +
                    "   When 3 then Materials.Distributor4 " +
                    "   When 4 then Materials.Distributor5 " +
                    "   else Materials.Distributor " +
                    " end as Distributor ";
            sql = sql + " ,case it.Unity " +
                    "   When 1 then Materials.Export2 " +
                    "   When 2 then Materials.Export3 " +
                    "   When 3 then Materials.Export4 " +
                    "   When 4 then Materials.Export5 " +
                    "   else Materials.Export " +
                    " end as Export ";
            sql = sql + " ,case it.Unity " +
                    "   When 1 then Materials.Mafraq2 " +
                    "   When 2 then Materials.Mafraq3 " +
                    "   When 3 then Materials.Mafraq4 " +
                    "   When 4 then Materials.Mafraq5 " +
                    "   else Materials.Mafraq " +
                    " end as Mafraq ";
            sql = sql + " ,case it.Unity " +
                    "   When 1 then Materials.Offer2 " +
                    "   When 2 then Materials.Offer3 " +
                    "   When 3 then Materials.Offer4 " +
                    "   When 4 then Materials.Offer5 " +
                    "   else Materials.Offer " +
                    " end as Offer ";
            // The unit name follows the same mapping, except that the base unit's name comes from
            // Materials.Unity.
            sql = sql + " ,case it.Unity " +
                    "   When 1 then Materials.Unit2 " +
                    "   When 2 then Materials.Unit3 " +
                    "   When 3 then Materials.Unit4 " +
                    "   When 4 then Materials.Unit5 " +
                    "   else Materials.Unity " +
                    " end as UnityName ";
            // Fact is the selected unit's Unit<n>Fact value, or 1 for the base unit; getView
            // appends it to the unit name whenever it is not 1.
            sql = sql + " ,case it.Unity " +
                    "   When 1 then Materials.Unit2Fact " +
                    "   When 2 then Materials.Unit3Fact " +
                    "   When 3 then Materials.Unit4Fact " +
                    "   When 4 then Materials.Unit5Fact " +
                    "   else 1 " +
                    " end as Fact ";

            sql = sql + ", Materials.IsImage ";
            sql = sql + ", Images.Data ";
            // From
            if (isLastBill) {
                sql = sql + " from HistoryItems as it ";
            } else {
                sql = sql + " from ShopItems as it ";
            }
            // Join
            sql = sql + " inner join Materials on Materials.GUID = MaterialGUID ";
            // A left join keeps materials without a picture in the list, with a null Data column.
            sql = sql + " left join Images on Images.GUID = Materials.GUID ";
            // Order
            sql = sql + " order by it.Number ";
            ArbDbCursor cur = Global.con.rawQuery(sql);
            try{
                // The array is sized from the cursor's row count, so the loop below relies on
                // visiting exactly that many rows.
                rowCount = cur.getCountRow();
                rows = new AppClass.TListRow[rowCount];
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    index ++;
                    rows[index] = new AppClass.TListRow();
                    rows[index].num = cur.getInt("Number");
                    rows[index].GUID = cur.getStr("GUID");
                    rows[index].MatGUID = cur.getStr("MaterialGUID");
                    rows[index].name = cur.getStr("Name");
                    rows[index].qty = cur.getDouble("Qty");
                    // The price column is named at run time by Global.userInfo.getFieldPrice, so
                    // that name must match one of the aliases built above, such as Consumer or
                    // Wholesale.
                    rows[index].price = cur.getDouble(Global.userInfo.getFieldPrice());
                    rows[index].unity = cur.getStr("UnityName");
                    rows[index].size = cur.getStr("Size");
                    rows[index].color = cur.getStr("Color");
                    rows[index].fact = cur.getDouble("Fact");
                    rows[index].notes = cur.getStr("Notes");
                    rows[index].isImage = cur.getBool("IsImage");
                    rows[index].warehouse = cur.getDouble("Warehouse");
                    rows[index].incQty = cur.getDouble("IncQty");

                    // Check Inc Qty
                    if (rows[index].incQty <= 0) {
                        rows[index].incQty = 1;
                    }
                    // Is Hide Price
                    if (Setting.customerGUID.equals("")) {
                        if (Setting.isHidePrice) {
                            rows[index].price = 0;
                        }
                    }
                    // Check Image
                    if (rows[index].isImage) {
                        try {
                            // If the picture cannot be read, the failure is logged as Error140 and
                            // isImage is cleared. getView then shows the placeholder and destroy
                            // skips the row.
                            rows[index].bmp = cur.getBitmap("Data");
                        } catch (Exception e) {
                            Global.addError("Error140", e);
                            rows[index].isImage = false;
                        }
                    }
                    cur.moveToNext();
                }
            }
            finally {
                // Closes the cursor whether or not reading succeeded.
                if (cur != null) {
                    cur.close();
                }
            }
        }
        catch (Exception e){
            Global.addError("Error007", e);
        }

        // Records the tapped position in selectRow and redraws the list.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectRow = position;
                notifyDataSetChanged();
            }
        });
    }
    //---------------------------------------------------------------------------------------
    @Override
    public int getCount() {
        // Reports rowCount, which is set from the query in the constructor; deleted rows disappear
        // only through the activity's reload.
        return rowCount;
    }
    //---------------------------------------------------------------------------------------
    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than a row object.
        return position;
    }
    //---------------------------------------------------------------------------------------
    @Override
    public long getItemId(int position) {
        return position;
    }
    //---------------------------------------------------------------------------------------
    private class LayoutView{
        TextView textName, textQty, textPrice, textTotal, textUnity, textSize, textColor, textNotes;
        ImageView imageView, imageRemove, imagePlus, imageDecreased;
    }
    //---------------------------------------------------------------------------------------
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            LayoutInflater inflater = act.getLayoutInflater();
            try {
                LayoutView vh;
                // Inflates and looks up child views only for new row views; recycled ones bring
                // their holder in the tag.
                if (convertView == null) {
                    vh = new LayoutView();

                    convertView = inflater.inflate(R.layout.box_list, null);
                    vh.textName = (TextView) convertView.findViewById(R.id.textName);
                    vh.textQty = (TextView) convertView.findViewById(R.id.textQty);
                    vh.textPrice = (TextView) convertView.findViewById(R.id.textPrice);
                    vh.textTotal = (TextView) convertView.findViewById(R.id.textTotal);
                    vh.textUnity = (TextView) convertView.findViewById(R.id.textUnity);
                    vh.textSize = (TextView) convertView.findViewById(R.id.textSize);
                    vh.textColor = (TextView) convertView.findViewById(R.id.textColor);
                    vh.textNotes = (TextView) convertView.findViewById(R.id.textNotes);
                    vh.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                    vh.imageRemove = (ImageView) convertView.findViewById(R.id.imageRemove);
                    vh.imageDecreased = (ImageView) convertView.findViewById(R.id.imageDecreased);
                    vh.imagePlus = (ImageView) convertView.findViewById(R.id.imagePlus);
                    // The remove icon starts visible; for a last bill it is hidden again on every
                    // bind below.
                    vh.imageRemove.setVisibility(View.VISIBLE);

                    convertView.setTag(vh);
                } else {
                    vh = (LayoutView) convertView.getTag();
                }
                // Every field is rewritten on each bind, because a recycled view still holds the
                // previous row's text and visibility.
                vh.textName.setText(rows[position].name);
                vh.textQty.setText(ArbFormat.Qty(rows[position].qty));

                // With no customer chosen and isHidePrice set, price and total show the price code
                // followed by "?". Otherwise the total is price times quantity; for example, price
                // 2.5 and quantity 4 give 10.
                if (Setting.customerGUID.equals("")) {
                    if (Setting.isHidePrice) {
                        vh.textPrice.setText(TypeApp.typeCompany.getPriceCode() +" ?");
                        vh.textTotal.setText(TypeApp.typeCompany.getPriceCode() +" ?");
                    } else {
                        vh.textPrice.setText(TypeApp.typeCompany.getPriceCode() +" " + ArbFormat.Price(rows[position].price));
                        vh.textTotal.setText(TypeApp.typeCompany.getPriceCode() +" " + ArbFormat.Price(rows[position].price * rows[position].qty));
                    }
                } else {
                    vh.textPrice.setText(TypeApp.typeCompany.getPriceCode() + " " + ArbFormat.Price(rows[position].price));
                    vh.textTotal.setText(TypeApp.typeCompany.getPriceCode() + " " + ArbFormat.Price(rows[position].price * rows[position].qty));
                }
                vh.textNotes.setText(rows[position].notes);
                if (rows[position].notes.equals("")) {
                    vh.textNotes.setVisibility(View.GONE);
                } else {
                    vh.textNotes.setVisibility(View.VISIBLE);
                }
                if (!rows[position].unity.equals("")) {
                    // A non-base unit shows its factor in brackets after its name, formatted by
                    // ArbFormat.Qty; for fact 12 the name is followed by (12).
                    if (rows[position].fact != 1) {
                        vh.textUnity.setText(rows[position].unity + " (" + ArbFormat.Qty(rows[position].fact) + ")");
                    } else {
                        vh.textUnity.setText(rows[position].unity);
                    }
                    vh.textUnity.setVisibility(View.VISIBLE);
                } else {
                    vh.textUnity.setVisibility(View.GONE);
                }
                if (!rows[position].size.equals("")) {
                    vh.textSize.setText(rows[position].size);
                    vh.textSize.setVisibility(View.VISIBLE);
                } else {
                    vh.textSize.setVisibility(View.GONE);
                }
                if (!rows[position].color.equals("")) {
                    vh.textColor.setText(rows[position].color);
                    vh.textColor.setVisibility(View.VISIBLE);
                } else {
                    vh.textColor.setVisibility(View.GONE);
                }
                // Each icon carries the current position in its tag and gets a fresh listener, so
                // after recycling a click acts on the row now shown, not the one the view held
                // before.
                vh.imageRemove.setTag(position);
                vh.imageRemove.setOnClickListener(new remove_click());
                vh.imageDecreased.setTag(position);
                vh.imageDecreased.setOnClickListener(new decreased_click());
                vh.imagePlus.setTag(position);
                vh.imagePlus.setOnClickListener(new plus_click());

                // isLastBill never changes after construction, so hidden buttons never have to be
                // shown again.
                if (isLastBill) {
                    vh.imageRemove.setVisibility(View.GONE);
                    vh.imageDecreased.setVisibility(View.GONE);
                    vh.imagePlus.setVisibility(View.GONE);
                }

                // A reused row view still shows the picture of the item it showed before.
                vh.imageView.setImageResource(R.drawable.cart);
                // Only a row with a loaded bitmap replaces the cart placeholder set just above.
                if (rows[position].isImage) {
                    if (rows[position].bmp != null) {
                        vh.imageView.setImageBitmap(rows[position].bmp);
                    }
                }
            }
            catch (Exception e)
            {
                // A failure while binding is logged as Error008, and the view is still returned,
                // possibly only partly filled.
                Global.addError("Error008", e);
            }
            return convertView;
        } catch (Exception e) {
            // A failure outside the binding, such as getting the inflater, is logged as Error045
            // and returns null.
            Global.addError("Error045", e);
            return null;
        }
    }
    //---------------------------------------------------------------------------------------
    public double getTotalQty() {
        double result = 0;
        try {
            for (int index = 0; index < rowCount; index++) {
                result = result + rows[index].qty;
            }
        } catch (Exception e) {
            Global.addError("Error046", e);
        }
        return result;
    }
    //---------------------------------------------------------------------------------------
    public double getTotal() {
        double result = 0;
        try {
            for (int index = 0; index < rowCount; index++) {
                result = result + (rows[index].price * rows[index].qty);
            }
        } catch (Exception e) {
            Global.addError("Error046", e);
        }
        return result;
    }
    //---------------------------------------------------------------------------------------
    public boolean checkWarehouse() {
        if (!Setting.isNotSalesMatFoundStore) {
            return true;
        }
        try {
            for (int index = 0; index < rowCount; index++) {
                if (rows[index].warehouse < rows[index].qty) {
                    Global.showMes(rows[index].name + "\n" + act.getString(R.string.mes_there_no_balance_warehouse));
                    return false;
                }
            }
        } catch (Exception e) {
            Global.addError("Error046", e);
        }
        return true;
    }
    //---------------------------------------------------------------------------------------
    public void refresh() {
        // Posts the work to the UI thread, so it may be called from any thread. It recomputes the
        // activity's totals first, then redraws the rows from the patched array.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    act.reloadTotal();
                    notifyDataSetChanged();
                } catch (Exception e) {
                    Global.addError("Error046", e);
                }
            }
        });
    }
    //---------------------------------------------------------------------------------------
    public void destroy() {
        // Frees each loaded bitmap through Global.freeBitmap and clears the reference, so a later
        // getView shows the placeholder and a second call frees nothing again.
        try {
            for (int index = 0; index < rows.length; index++) {
                if (rows[index] == null) continue;
                if (rows[index].isImage && rows[index].bmp != null) {
                    Global.freeBitmap(rows[index].bmp);
                    rows[index].bmp = null;
                }
            }
        } catch (Exception e) {
            Global.addError("Error055", e);
        }
    }
    //---------------------------------------------------------------------------------------
}
