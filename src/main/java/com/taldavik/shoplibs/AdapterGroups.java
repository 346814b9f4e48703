/*
 * Loads the visible child groups of one parent group from the Groups table, with their bitmaps,
 * into a flat array, and shows them in a list where each list row holds Setting.groupsColumnShop
 * boxes side by side. The constructor fills rows once. getView maps a list position to a run of
 * array cells, builds up to eight boxes per row from the box_groups layout, and binds each box
 * through setBoxInfo. Each bound box carries its array index as a tag, and group_click passes that
 * tag to clickGroup, which opens either the materials screen or a further GroupsActivity level.
 * setHomeQuick reuses the same array to fill three home-screen shortcuts, and destroy frees the
 * loaded bitmaps.
 */
package com.taldavik.shoplibs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;

import com.taldavik.shoplibs.AppClass.TGroupRow;

public class AdapterGroups extends BaseAdapterShop {
	/**
	 * View holder stored in the tag of each inflated list row; only the first
	 * Setting.groupsColumnShop boxes are created, and the rest stay null.
	 */
	private class LayoutView {
		BoxGroups BoxGroups1;
		BoxGroups BoxGroups2;
		BoxGroups BoxGroups3;
		BoxGroups BoxGroups4;
		BoxGroups BoxGroups5;
		BoxGroups BoxGroups6;
		BoxGroups BoxGroups7;
		BoxGroups BoxGroups8;
	}

	/**
	 * Views of one group cell: linearGroups, textName, imageView and textDetails come from the
	 * inflated box_groups layout, while linearBorder and linearIn are slots in the list row that
	 * getView fills in afterwards.
	 */
	private class BoxGroups {
		LinearLayout linearGroups;
		LinearLayout linearBorder;
		LinearLayout linearIn;
		TextView textName;
		ImageView imageView;
		TextView textDetails;
	}

	/**
	 * Groups in query order, laid out row-major: cells position * columns up to position * columns
	 * + columns - 1 belong to one list row, and trailing cells of the last row are null.
	 */
	private TGroupRow[] rows;

	/**
	 * Number of real groups loaded, as opposed to the padded array length.
	 */
	public int rowCountAll = 0;
	/**
	 * Number of list rows, returned by getCount.
	 */
	private int rowCount = 0;

	/**
	 * Background colour for padding cells; colorBord is the border colour for filled cells, and
	 * both are read once in the constructor.
	 */
	private int colorDefault = 0;
	private int colorBord = 0;

	@SuppressWarnings("deprecation")
	public AdapterGroups(BaseActivity act, String parentGuid) {
		try {
			colorDefault = act.getResources().getColor(R.color.background);
			colorBord = act.getResources().getColor(R.color.bord_button);

			this.act = act;

			// Only groups with IsView = 1 under the given parent, ordered by Ord then Number; the
			// left join keeps groups that have no Images row, whose Data is then null.
			String sql = " select Groups.GUID, Number, Name, LatinName, IsImage, Images.Data, ParentGUID from Groups " + " left join Images on Images.GUID = Groups.GUID "
					+ " where IsView = 1 and ParentGUID = '" + parentGuid + "' order by Ord, Number";

			ArbDbCursor cursor = Global.con.rawQuery(sql);

			try {
				rowCount = ArbConvert.GetCount(cursor.getCountRow(), Setting.groupsColumnShop);

				// Array length is a whole number of list rows; for example, rowCount 3 with 4
				// columns gives 12 cells, so 10 groups leave cells 10 and 11 to be padded below.
				rows = new TGroupRow[rowCount * Setting.groupsColumnShop];
				// Starts at -1 so the increment at the top of the loop gives 0 for the first
				// record, and after the loop i is the last filled index.
				int i = -1;

				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					i++;
					rows[i] = new TGroupRow();
					rows[i].GUID = cursor.getGuid("GUID");
					rows[i].name = cursor.getStr("Name");
					rows[i].latinName = cursor.getStr("LatinName");
					rows[i].isImage = cursor.getBool("IsImage");
					rows[i].parentGUID = cursor.getGuid("ParentGUID");

					if (rows[i].isImage) {
						try {
							rows[i].bmp = cursor.getBitmap("Data");
						} catch (Exception ex) {
							// A bitmap that fails to load is treated as no image, so the box shows
							// the default drawable and destroy and getIndexRow skip this row.
							rows[i].isImage = false;
							Global.addError("Error139", ex);
						}
					}
					cursor.moveToNext();
				}

				// With the example above, i ends at 9, so rowCountAll is 10; with no records i
				// stays -1 and rowCountAll is 0.
				rowCountAll = i + 1;
				// fill the remaining cells of the last row with empty entries
				while (i < (rowCount * Setting.groupsColumnShop) - 1) {
					i++;
					rows[i] = null;
				}

			} finally {
				// Closing in finally releases the cursor even when a bitmap read or an array write
				// throws.
				if (cursor != null) cursor.close();
			}

		} catch (Exception ex) {
			// Any failure is only logged; rows and rowCount keep whatever values were set before
			// it.
			Global.addError("Error002", ex);
		}
	}

	@Override
	public int getCount() {
		return rowCount;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not a group; groups are looked up in rows by index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	private BoxGroups GetBoxGroups() {
		try {
			LayoutInflater layoutInflater = act.getLayoutInflater();
			View view = layoutInflater.inflate(R.layout.box_groups, null);

			BoxGroups boxGroups = new BoxGroups();
			boxGroups.linearGroups = (LinearLayout) view.findViewById(R.id.linearGroup);
			boxGroups.textName = (TextView) view.findViewById(R.id.textName);
			boxGroups.imageView = (ImageView) view.findViewById(R.id.imageView);
			boxGroups.textDetails = (TextView) view.findViewById(R.id.textDetails);

			return boxGroups;

		} catch (Exception ex) {
			Global.addError("Error040", ex);
			return null;
		}
	}

	@SuppressWarnings("deprecation")
	public void setBoxInfo(BoxGroups boxGroups, TGroupRow currList, int index) {
		try {
			if (currList != null) {
				boxGroups.textName.setText(currList.getName());

				boxGroups.linearGroups.setTag(index);
				// Both the whole box and the details text open the group, through the same index
				// tag.
				boxGroups.linearGroups.setOnClickListener(new group_click());

				boxGroups.textDetails.setTag(index);
				boxGroups.textDetails.setOnClickListener(new group_click());

				boxGroups.linearGroups.setBackgroundResource(Global.getButtonBox());
				boxGroups.linearBorder.setBackgroundColor(colorBord);

				// Falls back to the cart drawable when no image was requested or its load failed.
				if (currList.isImage && currList.bmp != null)
					boxGroups.imageView.setImageBitmap(currList.bmp);
				else
					boxGroups.imageView.setImageResource(R.drawable.cart);

				boxGroups.textDetails.setVisibility(View.VISIBLE);

				setStyleButton(boxGroups.textDetails);

			} else {

				boxGroups.textName.setText("");
				boxGroups.imageView.setImageResource(R.drawable.cart_null);

				boxGroups.linearGroups.setTag(-1);
				boxGroups.linearGroups.setOnClickListener(new group_click());
				boxGroups.linearGroups.setBackgroundColor(colorDefault);

				boxGroups.linearBorder.setBackgroundColor(colorDefault);
				boxGroups.linearIn.setBackgroundColor(colorDefault);

				boxGroups.textDetails.setVisibility(View.GONE);
			}

		} catch (Exception ex) {
			Global.addError("Error049", ex);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		try {
			LayoutInflater layoutInflater = act.getLayoutInflater();
			LayoutView layoutView;

			// A new row view builds one box per configured column and inserts its inflated content
			// into that column's inner slot; columns 2 to 8 are made visible only when used.
			if (convertView == null) {
				layoutView = new LayoutView();
				convertView = layoutInflater.inflate(R.layout.list_groups, null);

				layoutView.BoxGroups1 = GetBoxGroups();
				layoutView.BoxGroups1.linearBorder = (LinearLayout) convertView.findViewById(R.id.linearGroups1);
				layoutView.BoxGroups1.linearIn = (LinearLayout) convertView.findViewById(R.id.linearGroupsIn1);
				layoutView.BoxGroups1.linearIn.addView(layoutView.BoxGroups1.linearGroups);

				if (Setting.groupsColumnShop >= 2) {
					layoutView.BoxGroups2 = GetBoxGroups();
					layoutView.BoxGroups2.linearBorder = (LinearLayout) convertView.findViewById(R.id.linearGroups2);
					layoutView.BoxGroups2.linearIn = (LinearLayout) convertView.findViewById(R.id.linearGroupsIn2);
					layoutView.BoxGroups2.linearIn.addView(layoutView.BoxGroups2.linearGroups);
					convertView.findViewById(R.id.linearGroups2).setVisibility(View.VISIBLE);
				}

				if (Setting.groupsColumnShop >= 3) {
					layoutView.BoxGroups3 = GetBoxGroups();
					layoutView.BoxGroups3.linearBorder = (LinearLayout) convertView.findViewById(R.id.linearGroups3);
					layoutView.BoxGroups3.linearIn = (LinearLayout) convertView.findViewById(R.id.linearGroupsIn3);
					layoutView.BoxGroups3.linearIn.addView(layoutView.BoxGroups3.linearGroups);
					convertView.findViewById(R.id.linearGroups3).setVisibility(View.VISIBLE);
				}

				if (Setting.groupsColumnShop >= 4) {
					layoutView.BoxGroups4 = GetBoxGroups();
					layoutView.BoxGroups4.linearBorder = (LinearLayout) convertView.findViewById(R.id.linearGroups4);
					layoutView.BoxGroups4.linearIn = (LinearLayout) convertView.findViewById(R.id.linearGroupsIn4);
					layoutView.BoxGroups4.linearIn.addView(layoutView.BoxGroups4.linearGroups);
					convertView.findViewById(R.id.linearGroups4).setVisibility(View.VISIBLE);
				}

				if (Setting.groupsColumnShop >= 5) {
					layoutView.BoxGroups5 = GetBoxGroups();
					layoutView.BoxGroups5.linearBorder = (LinearLayout) convertView.findViewById(R.id.linearGroups5);
					layoutView.BoxGroups5.linearIn = (LinearLayout) convertView.findViewById(R.id.linearGroupsIn5);
					layoutView.BoxGroups5.linearIn.addView(layoutView.BoxGroups5.linearGroups);
					convertView.findViewById(R.id.linearGroups5).setVisibility(View.VISIBLE);
				}

				if (Setting.groupsColumnShop >= 6) {
					layoutView.BoxGroups6 = GetBoxGroups();
					layoutView.BoxGroups6.linearBorder = (LinearLayout) convertView.findViewById(R.id.linearGroups6);
					layoutView.BoxGroups6.linearIn = (LinearLayout) convertView.findViewById(R.id.linearGroupsIn6);
					layoutView.BoxGroups6.linearIn.addView(layoutView.BoxGroups6.linearGroups);
					convertView.findViewById(R.id.linearGroups6).setVisibility(View.VISIBLE);
				}

				if (Setting.groupsColumnShop >= 7) {
					layoutView.BoxGroups7 = GetBoxGroups();
					layoutView.BoxGroups7.linearBorder = (LinearLayout) convertView.findViewById(R.id.linearGroups7);
					layoutView.BoxGroups7.linearIn = (LinearLayout) convertView.findViewById(R.id.linearGroupsIn7);
					layoutView.BoxGroups7.linearIn.addView(layoutView.BoxGroups7.linearGroups);
					convertView.findViewById(R.id.linearGroups7).setVisibility(View.VISIBLE);
				}

				if (Setting.groupsColumnShop >= 8) {
					layoutView.BoxGroups8 = GetBoxGroups();
					layoutView.BoxGroups8.linearBorder = (LinearLayout) convertView.findViewById(R.id.linearGroups8);
					layoutView.BoxGroups8.linearIn = (LinearLayout) convertView.findViewById(R.id.linearGroupsIn8);
					layoutView.BoxGroups8.linearIn.addView(layoutView.BoxGroups8.linearGroups);
					convertView.findViewById(R.id.linearGroups8).setVisibility(View.VISIBLE);
				}

				convertView.setTag(layoutView);
			} else {
				// A recycled row keeps the boxes it was built with, so the binding below checks
				// the same Setting.groupsColumnShop thresholds that decided which boxes exist.
				layoutView = (LayoutView) convertView.getTag();
			}

			// First cell of this row; with 3 columns, position 2 binds cells 6, 7 and 8.
			int index = position * Setting.groupsColumnShop;

			setBoxInfo(layoutView.BoxGroups1, rows[index], index);

			if (Setting.groupsColumnShop >= 2) {
				index = index + 1;
				setBoxInfo(layoutView.BoxGroups2, rows[index], index);
			}

			if (Setting.groupsColumnShop >= 3) {
				index = index + 1;
				setBoxInfo(layoutView.BoxGroups3, rows[index], index);
			}

			if (Setting.groupsColumnShop >= 4) {
				index = index + 1;
				setBoxInfo(layoutView.BoxGroups4, rows[index], index);
			}

			if (Setting.groupsColumnShop >= 5) {
				index = index + 1;
				setBoxInfo(layoutView.BoxGroups5, rows[index], index);
			}

			if (Setting.groupsColumnShop >= 6) {
				index = index + 1;
				setBoxInfo(layoutView.BoxGroups6, rows[index], index);
			}

			if (Setting.groupsColumnShop >= 7) {
				index = index + 1;
				setBoxInfo(layoutView.BoxGroups7, rows[index], index);
			}

			if (Setting.groupsColumnShop >= 8) {
				index = index + 1;
				setBoxInfo(layoutView.BoxGroups8, rows[index], index);
			}

		} catch (Exception ex) {
			Global.addError("Error052", ex);
		}
		// The view is returned even after a logged error, possibly only partly bound.
		return convertView;
	}

	/**
	 * Shared click handler; the tag on the clicked view is the array index set by setBoxInfo or
	 * setHomeQuick.
	 */
	private class group_click implements OnClickListener {
		@Override
		public void onClick(View view) {
			try {
				int index = ((int) view.getTag());
				clickGroup(index);
			} catch (Exception ex) {
				Global.addError("Error043", ex);
			}
		}
	}

	/**
	 * Ignores negative indexes from padding cells, null slots, and groups whose GUID is empty or
	 * Global.nullGUID. A group that no row in groups names as ParentGUID opens the materials
	 * screen for it. Otherwise the group is stored in the static GroupsActivity.Parent before
	 * GroupsActivity is started.
	 */
	public void clickGroup(int index) {
		try {
			if (index >= 0) {
				if (rows[index] != null) {
					if (!rows[index].GUID.equals("") && !rows[index].GUID.equals(Global.nullGUID)) {

						if (Global.con.getCount("groups", "ParentGUID = '" + rows[index].GUID + "'") == 0)
							Global.showMatsActivity(act, rows[index].getName(), rows[index].GUID, "", "", "");
						else {
							GroupsActivity.Parent = rows[index];
							Intent intent = new Intent(act, GroupsActivity.class);
							act.startActivity(intent);
						}
					}
				}
			}
		} catch (Exception ex) {
			Global.addError("Error043", ex);
		}
	}

	/**
	 * Finds the first cell whose GUID equals the given value and clicks it; an unknown GUID does
	 * nothing.
	 */
	public void clickGroup(String group) {
		try {
			int index = 0;
			while (index < rows.length) {
				if (rows[index] != null && rows[index].GUID.equals(group)) {
					clickGroup(index);
					return;
				}
				index++;
			}

		} catch (Exception ex) {
			Global.addError("Error043", ex);
		}
	}

	/**
	 * Releases every loaded bitmap and clears its reference, so later image checks on these rows,
	 * such as the one in getIndexRow, see no image.
	 */
	public void destroy() {
		try {
			int i = 0;
			while (i < rows.length) {
				if (rows[i] != null) {
					if (rows[i].isImage && rows[i].bmp != null) {
						Global.freeBitmap(rows[i].bmp);
						rows[i].bmp = null;
					}
				}
				i++;
			}
		} catch (Exception ex) {
			Global.addError("Error055", ex);
		}
	}

	/**
	 * Returns the first top-level group (parentGUID equal to Global.nullGUID) that has a bitmap,
	 * skipping the two given indexes; pass -1 to skip nothing. Returns -1 when no such group is
	 * left.
	 */
	private int getIndexRow(int index1, int index2) {
		int i = 0;
		while (i < rows.length) {
			if (rows[i] != null && rows[i].isImage && rows[i].bmp != null && rows[i].parentGUID.equals(Global.nullGUID) && i != index1 && i != index2) return i;
			i++;
		}
		return -1;
	}

	/**
	 * Fills up to three home shortcuts with distinct top-level groups that have images, in array
	 * order: the first goes to part 02, the second to part 01 and the third to part 00. A part
	 * with no group is hidden. With qualifying groups at cells 1, 4 and 6, index0 is 1, index1 is
	 * 4 (skipping 1) and index2 is 6 (skipping 4 and 1).
	 */
	public void setHomeQuick() {
		LinearLayout layoutPart00 = (LinearLayout) act.findViewById(R.id.layoutHomePart00);
		ImageView imagePart00 = (ImageView) act.findViewById(R.id.imageHomePart00);
		TextView textPart00 = (TextView) act.findViewById(R.id.textHomePart00);

		LinearLayout layoutPart01 = (LinearLayout) act.findViewById(R.id.layoutHomePart01);
		ImageView imagePart01 = (ImageView) act.findViewById(R.id.imageHomePart01);
		TextView textPart01 = (TextView) act.findViewById(R.id.textHomePart01);

		LinearLayout layoutPart02 = (LinearLayout) act.findViewById(R.id.layoutHomePart02);
		ImageView imagePart02 = (ImageView) act.findViewById(R.id.imageHomePart02);
		TextView textPart02 = (TextView) act.findViewById(R.id.textHomePart02);

		int styleColor = act.getResources().getColor(R.color.style_app);

		int index0 = getIndexRow(-1, -1);
		if (index0 == -1)
			layoutPart02.setVisibility(View.GONE);
		else {
			if (rows[index0].isImage && rows[index0].bmp != null) {
				imagePart02.setImageBitmap(AppDraw.getCircleBitmap(rows[index0].bmp, styleColor, -1));
			}
			textPart02.setText(rows[index0].getName());
			layoutPart02.setTag(index0);
			layoutPart02.setOnClickListener(new group_click());
		}

		// Excluding index0 keeps the second shortcut from repeating the first; if index0 is -1, no
		// group qualifies and this also returns -1.
		int index1 = getIndexRow(index0, -1);

		if (index1 == -1) {
			layoutPart01.setVisibility(View.GONE);
		} else {
			if (rows[index1].isImage && rows[index1].bmp != null)
				imagePart01.setImageBitmap(AppDraw.getCircleBitmap(rows[index1].bmp, styleColor, -1));

			textPart01.setText(rows[index1].getName());
			layoutPart01.setTag(index1);
			layoutPart01.setOnClickListener(new group_click());
		}

		// Both earlier picks are excluded so all three shortcuts show different groups.
		int index2 = getIndexRow(index1, index0);

		if (index2 == -1)
			layoutPart00.setVisibility(View.GONE);
		else {
			if (rows[index2].isImage && rows[index2].bmp != null)
				imagePart00.setImageBitmap(AppDraw.getCircleBitmap(rows[index2].bmp, styleColor, -1));

			textPart00.setText(rows[index2].getName());
			layoutPart00.setTag(index2);
			layoutPart00.setOnClickListener(new group_click());
		}
	}

}
