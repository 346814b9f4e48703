/*
 * Shows up to five units of a material in a horizontal RecyclerView inside the InfoActivity. The
 * constructor copies the material's units from mat.getUnity into unityList, and each bound row
 * shows the unit name, price and quantity text of its TUnityRow. A tap goes through row_click to
 * selectRow, which stores the index, tells the activity through showUnity, and redraws so that
 * only the chosen row has the selection color.
 */
package com.taldavik.shoplibs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

//------------------------------------------------------------------------------------
public class AdapterUnity extends RecyclerView.Adapter<AdapterUnity.MyViewHolder> {
    private List<AppClass.TUnityRow> unityList = new ArrayList<>();
    private InfoActivity act;
    private int colorDefault = 0;
    private int colorBord = 0;
    private int selectColor = 0;
    /**
     * Index of the selected unit; it stays -1 until a row is tapped or selectRow is called.
     */
    public int selectRow = -1;
    //------------------------------------------------------------------------------------
    private class row_click implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                // The index is the one onBindViewHolder stored in the row's tag.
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
        TextView textTitle, textPrice, textFact;
        LinearLayout layoutUnity;
        //------------------------------------------------------------------------------------
        MyViewHolder(View view) {
            super(view);
            layoutUnity = (LinearLayout) view.findViewById(R.id.layoutUnity);
            textTitle = (TextView) view.findViewById(R.id.textTitle);
            textPrice = (TextView) view.findViewById(R.id.textPrice);
            textFact = (TextView) view.findViewById(R.id.textFact);
        }
    }
    //------------------------------------------------------------------------------------
    public AdapterUnity(InfoActivity activity, RecyclerView list, AppClass.TMatRow mat) {
        // init
        act = activity;
        colorDefault = act.getResources().getColor(R.color.button_default);
        colorBord = act.getResources().getColor(R.color.bord_button);
        selectColor = act.getResources().getColor(R.color.select_row);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        list.setLayoutManager(mLayoutManager);
        list.setItemAnimator(new DefaultItemAnimator());

        // Load Data
        int countUnity = mat.getCountUnity();
        // Adds units in order up to the material's count, capped at five. A count of 3 adds
        // indexes 0, 1 and 2, a count of 7 adds five units, and a count of 0 leaves the list
        // empty.
        if (countUnity >= 1) unityList.add(mat.getUnity(0));
        if (countUnity >= 2) unityList.add(mat.getUnity(1));
        if (countUnity >= 3) unityList.add(mat.getUnity(2));
        if (countUnity >= 4) unityList.add(mat.getUnity(3));
        if (countUnity >= 5) unityList.add(mat.getUnity(4));
    }
    //------------------------------------------------------------------------------------
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.box_unity, parent, false);

        return new MyViewHolder(itemView);
    }
    //------------------------------------------------------------------------------------
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        AppClass.TUnityRow row = unityList.get(position);

        holder.textTitle.setText(row.unity);
        holder.textPrice.setText(row.getPrice());
        holder.textFact.setText(row.getQty());
        holder.layoutUnity.setTag(position);
        holder.layoutUnity.setOnClickListener(new row_click());

        // Only the selected row gets selectColor. Every other row is reset to colorDefault, which
        // also clears a color that a recycled holder still carried.
        if (selectRow == position) {
            holder.layoutUnity.setBackgroundColor(selectColor);
        } else {
            holder.layoutUnity.setBackgroundColor(colorDefault);
        }
    }
    //------------------------------------------------------------------------------------
    @Override
    public int getItemCount() {
        return unityList.size();
    }
    //------------------------------------------------------------------------------------
    public void selectRow(int select) {
        try {
            // The list was filled from mat.getUnity starting at index 0, so the position passed to
            // showUnity is also the material's unit index.
            selectRow = select;
            act.showUnity(select);
            notifyDataSetChanged();
        } catch (Exception e) {
            Global.addError("Error038", e);
        }
    }
    //------------------------------------------------------------------------------------
}
