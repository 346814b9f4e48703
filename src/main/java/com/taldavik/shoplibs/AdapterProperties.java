/*
 * Shows a material's sizes or its colors, chosen by propertiesType, in a horizontal RecyclerView
 * for the InfoActivity. The constructor reads the property items once from Property and
 * PropertyItems and keeps them in propertyList in Number order; when isSizeStoreHide is on, only
 * items with stock in PropertiesInventory are kept. A tap goes through row_click to selectRow,
 * which stores the position, passes the item name to showColor or showSize, and redraws.
 * isSelectRow, which is cleared during loading, decides whether onBindViewHolder marks the
 * selection by background or by text color.
 */
package com.taldavik.shoplibs;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;

import java.util.ArrayList;
import java.util.List;

//------------------------------------------------------------------------------------
public class AdapterProperties extends RecyclerView.Adapter<AdapterProperties.MyViewHolder> {
    private List<AppClass.TSizeRow> propertyList = new ArrayList<>();
    private InfoActivity act;
    private int colorDefault = 0;
    private int colorBord = 0;
    private int selectColor = 0;
    private AppClass.PropertiesType propertiesType = AppClass.PropertiesType.Size;
    /**
     * Position of the selected item, or -1 while none is selected.
     */
    public int selectRow = -1;
    /**
     * Stays true only when every loaded color is white. The selection is then marked by
     * background; otherwise it is marked by the name's text color.
     */
    public boolean isSelectRow = true;
    //------------------------------------------------------------------------------------
    private class row_click implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                // The position comes from the tag set in onBindViewHolder.
                int position = (int)view.getTag();
                if (position < 0) return;
                selectRow(position);
            } catch (Exception e) {
                Global.addError("Error038", e);
            }
        }
    }
    //------------------------------------------------------------------------------------
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textName, textNotes;
        RelativeLayout layoutProperties;
        //------------------------------------------------------------------------------------
        MyViewHolder(View view) {
            super(view);
            layoutProperties = (RelativeLayout) view.findViewById(R.id.layoutProperties);
            textName = (TextView) view.findViewById(R.id.textName);
            textNotes = (TextView) view.findViewById(R.id.textNotes);
        }
    }
    //------------------------------------------------------------------------------------
    public AdapterProperties(InfoActivity activity, RecyclerView list, AppClass.TMatRow mat, AppClass.PropertiesType propertiesType) {
        // init
        act = activity;
        colorDefault = act.getResources().getColor(R.color.button_default);
        colorBord = act.getResources().getColor(R.color.bord_button);
        selectColor = act.getResources().getColor(R.color.select_row);
        this.propertiesType = propertiesType;

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        list.setLayoutManager(mLayoutManager);
        list.setItemAnimator(new DefaultItemAnimator());

        // Load Data
        try {
            String sql = " select PropertyItems.Name, PropertyItems.LatinName, PropertyItems.Color, PropertyItems.Notes from Property ";
            sql = sql + " inner join PropertyItems on PropertyItems.ParentGUID = Property.GUID ";
            // A color list reads the material's color property group; any other type reads its
            // size group.
            String propertyGuid = propertiesType == AppClass.PropertiesType.Color ? mat.colorGUID : mat.sizeGUID;
            sql = sql + " where (Property.GUID = '" + propertyGuid + "') ";
            // With isSizeStoreHide on, only items whose name appears in PropertiesInventory with
            // Qty above 0 for this material are kept, matched on the Color or the Size column.
            if (Setting.isSizeStoreHide) {
                if (propertiesType == AppClass.PropertiesType.Color) {
                    sql += " and PropertyItems.Name in (select PropertiesInventory.Color from PropertiesInventory where PropertiesInventory.Qty > 0 and PropertiesInventory.MaterialGUID = '" + mat.GUID + "')";
                } else {
                    sql += " and PropertyItems.Name in (select PropertiesInventory.Size from PropertiesInventory where PropertiesInventory.Qty > 0 and PropertiesInventory.MaterialGUID = '" + mat.GUID + "')";
                }
            }

            sql = sql + " order by PropertyItems.Number ";
            ArbDbCursor cur = Global.con.rawQuery(sql);
            try{
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    // The query selects Name and LatinName, so Global.getFieldName1 has to return
                    // one of those two column names.
                    String name = cur.getStr(Global.getFieldName1());
                    String notes = cur.getStr("Notes");
                    int color = cur.getColor("Color");

                    // Any non-white color shows the colors themselves instead of the selection background
                    if (color != 16777215) isSelectRow = false;
                    // The stored color is the converted value that onBindViewHolder later uses as
                    // the row background.
                    color = ArbConvert.getColorHexTrans(color);

                    Global.addMes("color: " + color);


                    propertyList.add(new AppClass.TSizeRow(name, color, notes));
                    cur.moveToNext();
                }
            }
            finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }
        catch (Exception e){
            Global.addError("Error042", e);
        }
    }
    //------------------------------------------------------------------------------------
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.box_properties, parent, false);

        return new MyViewHolder(itemView);
    }
    //------------------------------------------------------------------------------------
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        AppClass.TSizeRow row = propertyList.get(position);

        holder.textName.setText(row.name);
        holder.textNotes.setText(row.notes);
        // The position in the tag lets the shared listener class find the tapped row.
        holder.layoutProperties.setTag(position);
        holder.layoutProperties.setOnClickListener(new row_click());

        // With white items only, the selected row takes selectColor and the others keep their own
        // color. With colored items, every row keeps its color and only the selected name changes
        // text color.
        if (isSelectRow) {
            if (selectRow == position) {
                holder.layoutProperties.setBackgroundColor(selectColor);
            } else {
                holder.layoutProperties.setBackgroundColor(row.color);
            }
        } else {
            if (selectRow == position) {
                holder.textName.setTextColor(-544124);
            } else {
                holder.textName.setTextColor(Color.BLACK);
            }
            holder.layoutProperties.setBackgroundColor(row.color);
        }
    }
    //------------------------------------------------------------------------------------
    @Override
    public int getItemCount() {
        return propertyList.size();
    }
    //------------------------------------------------------------------------------------
    public void selectRow(int select) {
        try {
            // Stores the selection before reporting the name, then redraws every row so the
            // previous selection loses its mark. Errors, such as an index beyond the list, are
            // logged as Error038.
            selectRow = select;

            AppClass.TSizeRow row = propertyList.get(select);
            if (propertiesType == AppClass.PropertiesType.Color) {
                act.showColor(row.name);
            } else {
                act.showSize(row.name);
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            Global.addError("Error038", e);
        }
    }
    //------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------
}
