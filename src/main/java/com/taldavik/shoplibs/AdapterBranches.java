/*
 * Lists active branches in a ListView. The constructor runs one query joining Branches to Images,
 * copies each row's name, contacts, coordinates and optional bitmap into rows, then closes the
 * cursor. getView draws the name and either the stored bitmap or the company drawable, reusing
 * views through the LayoutView holder. Tapping an item opens a dialog built by ShowBranches;
 * close_click cancels it and maps_click starts a map view intent for the row tagged on the icon.
 * The dialog field holds one dialog at a time, and opening a new one cancels any that is still
 * showing.
 */
package com.taldavik.shoplibs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;

public class AdapterBranches extends BaseAdapter
{
	private Activity Act = null;
	/**
	 * Sized to the active branches that the constructor reads.
	 */
	private AppClass.TBranchRow[] rows = new AppClass.TBranchRow[0];
	/**
	 * Number of rows actually filled and reported by getCount; it stays 0 if the constructor
	 * throws before the loop ends.
	 */
	private int RowCount = 0;
	private Dialog dialog;

	public AdapterBranches(Activity act, ListView listView)
	{
		try {
			Act = act;
			// The Name column comes from Global.getFieldName1(). The left join keeps branches that
			// have no image, and rows are ordered by Ord, then Number.
			String sql = " select Branches.GUID, Number, "
					+ Global.getFieldName1() + " as Name, Address, Email, Phone, Mobile, Notes, IsImage, Latitude, Longitude, Images.Data from Branches "
					+ " left join Images on Images.GUID = Branches.GUID "
					+ " where IsActive = 1 "
					+ " order by Ord, Number";
			ArbDbCursor cursor = Global.con.rawQuery(sql);
			// The array is sized from getCountRow before iterating, so the loop relies on that
			// count matching the rows the cursor yields.
			rows = new AppClass.TBranchRow[cursor.getCountRow()];
			try {
				cursor.moveToFirst();
				// Starts at -1 and is incremented before use, so the first row lands at index 0.
				int i = -1;
				while (!cursor.isAfterLast())
				{
					i = i + 1;
					rows[i] = new AppClass.TBranchRow();
					rows[i].Guid = cursor.getStr("GUID");
					rows[i].Name = cursor.getStr("Name");
					rows[i].Address = cursor.getStr("Address");
					rows[i].Email = cursor.getStr("Email");
					rows[i].Phone = cursor.getStr("Phone");
					rows[i].Mobile = cursor.getStr("Mobile");
					rows[i].Notes = cursor.getStr("Notes");
					rows[i].Latitude = cursor.getDouble("Latitude");
					rows[i].Longitude = cursor.getDouble("Longitude");
					rows[i].IsImage = cursor.getBool("IsImage");
					// A bitmap that fails to load is logged and the row falls back to IsImage
					// false, so it shows the default drawable instead of failing the whole load.
					if (rows[i].IsImage)
					{
						try {
							rows[i].bmp = cursor.getBitmap("Data");
						} catch (Exception ex2) {
							Global.addError("Error137", ex2);
							rows[i].IsImage = false;
						}
					}
					cursor.moveToNext();
				}
				// Turns the last index into a count: three rows leave i at 2 and give RowCount 3,
				// and no rows take i from -1 to 0.
				i = i + 1;
				RowCount = i;
			} finally {
				// Closes the cursor even when reading a row throws.
				if (cursor != null)
					cursor.close();
			}

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> av, View v, int position, long id) {
					// The list position indexes rows directly, the same index getView uses.
					ShowBranches(rows[position]);
				}
			});
		} catch (Exception e) {
			Global.addError("Error024", e);
		}

	}

	public int getCount()
	{
		return RowCount;
	}

	public Object getItem(int position)
	{
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutView holder;
		try {
			LayoutInflater inflater = Act.getLayoutInflater();

			// Inflates the layout and caches its two child views only for new views; recycled
			// views reuse the holder stored in their tag.
			if (convertView == null)
			{
				holder = new LayoutView();
				convertView = inflater.inflate(R.layout.box_branches, null);

				holder.textName = (TextView) convertView.findViewById(R.id.textName);
				holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
				convertView.setTag(holder);
			} else
			{
				holder = (LayoutView) convertView.getTag();
			}

			holder.textName.setText(rows[position].Name);
			// Uses the company drawable unless the row is flagged as having an image and a bitmap
			// was actually loaded.
			if (rows[position].IsImage && rows[position].bmp != null)
			{
				holder.imageView.setImageBitmap(rows[position].bmp);
			} else
			{
				holder.imageView.setImageResource(R.drawable.company);
			}
		} catch (Exception e) {
			Global.addError("Error000", e);
		}

		return convertView;
	}

	private class LayoutView {
		TextView textName;
		ImageView imageView;
	}

	private void ShowBranches(AppClass.TBranchRow row) {
		try {

			// Cancels any dialog still open so that only one branch dialog shows and the field
			// holds the one close_click will cancel.
			if (dialog != null && dialog.isShowing())
				dialog.cancel();

			dialog = new Dialog(Act);
			dialog.setContentView(R.layout.branches_info);
			dialog.setTitle(row.Name);

			TextView textView;
			textView = (TextView) dialog.findViewById(R.id.textName);
			textView.setText(row.Name);

			textView = (TextView) dialog.findViewById(R.id.textAddress);
			textView.setText(Act.getString(R.string.address) + ": " + row.Address);
			// Each contact line is hidden when its field is empty, so a branch with no email shows
			// no email label.
			if (row.Address.equals(""))
				textView.setVisibility(View.GONE);

			textView = (TextView) dialog.findViewById(R.id.textEmail);
			textView.setText(Act.getString(R.string.email) + ": " + row.Email);
			if (row.Email.equals(""))
				textView.setVisibility(View.GONE);

			textView = (TextView) dialog.findViewById(R.id.textPhone);
			textView.setText(Act.getString(R.string.phone) + ": " + row.Phone);
			if (row.Phone.equals(""))
				textView.setVisibility(View.GONE);

			textView = (TextView) dialog.findViewById(R.id.textMobile);
			textView.setText(Act.getString(R.string.mobile) + ": " + row.Mobile);
			if (row.Mobile.equals(""))
				textView.setVisibility(View.GONE);

			textView = (TextView) dialog.findViewById(R.id.textNotes);
			textView.setText(Act.getString(R.string.notes) + ": " + row.Notes);
			if (row.Notes.equals(""))
				textView.setVisibility(View.GONE);

			ImageView imageView;
			imageView = (ImageView) dialog.findViewById(R.id.imageView);
			if (row.IsImage && row.bmp != null)
			{
				imageView.setImageBitmap(row.bmp);
			} else
			{
				imageView.setImageResource(R.drawable.company);
			}
			imageView = (ImageView) dialog.findViewById(R.id.imageClose);
			imageView.setOnClickListener(new close_click());

			imageView = (ImageView) dialog.findViewById(R.id.imageMaps);
			// Tags the row on the map icon so the shared maps_click listener can read its
			// coordinates.
			imageView.setTag(row);
			imageView.setOnClickListener(new maps_click());
			// A zero latitude or longitude counts as no location and hides the whole map row; for
			// example, coordinates 0.0 and 46.7 show no map.
			if (row.Latitude == 0 || row.Longitude == 0)
				dialog.findViewById(R.id.linearMaps).setVisibility(View.GONE);

			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		} catch (Exception e) {
			Global.addError("Error000", e);
		}
	}

	public class close_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				if (dialog != null && dialog.isShowing())
					dialog.cancel();
			} catch (Exception e) {
				Global.addError("Error000", e);
			}
		}
	}

	public class maps_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				AppClass.TBranchRow row = (AppClass.TBranchRow) v.getTag();
				// Builds a Google Maps query of the form loc:lat,lng from the row's doubles, so
				// 24.7 and 46.7 give loc:24.7,46.7, and starts it from Global.act rather than Act.
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse("http://maps.google.com/maps?q=loc:" + Double.toString(row.Latitude) + ","
								+ Double.toString(row.Longitude)));
				Global.act.startActivity(intent);
			} catch (Exception e) {
				Global.addError("Error029", e);
			}
		}
	}
}
