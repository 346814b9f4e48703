/*
 * Builds a grid list of shops from a semicolon-separated server string, one record per shop with
 * comma-terminated key=value pairs, and shows Setting.companyColumn shops per list row. The
 * constructor first loads the saved shop GUID and image version from preferences, then parses
 * every record, fetches or reuses each shop's image, and moves the saved shop into slot 0. getView
 * maps list position p to array slots p*companyColumn onward and fills one box per slot. Tapping a
 * box saves that shop's GUID, writes preferences and passes the record to Global.act.setCompany,
 * so the next build lists it first.
 */
package com.taldavik.shoplibs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbImage;

import com.taldavik.shoplibs.AppClass.TypeCompany;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class AdapterCompany extends BaseAdapterShop
{
    /**
     * Network errors in downloadImage are not caught here and leave the constructor, so a failed
     * image fetch aborts the whole adapter.
     */
    public AdapterCompany(BaseActivity act, String stringContent, int updateVersionWeb) throws Exception
    {
        colorDefault = act.getResources().getColor(R.color.background);
        colorBord = act.getResources().getColor(R.color.bord_button);
        this.act = act;
        // Must run before the version check below, because versionWeb and indexCompanyGUID only
        // hold saved values after this call.
        reloadRegister();

        // A server version that differs from the stored one forces every cached shop image to be
        // deleted and fetched again.
        boolean isUpdate = false;
        if (updateVersionWeb != versionWeb)
            isUpdate = true;
        Global.addMes("isUpdate: " + Boolean.toString(isUpdate));

        // Counts records by stripping up to each ';' in turn. For "a=1,;b=2,;" the loop runs
        // twice, giving 2. A ';' at position 0 ends the count, and text after the last ';' is not
        // a record.
        rowCount = 0;
        int index = stringContent.indexOf(";");
        String strData = stringContent;
        while (index > 0)
        {
            strData = strData.substring(index + 1);
            index = strData.indexOf(";");
            rowCount++;
        }
        Global.addMes("AdapterCompany rowCount: " + rowCount);

        int x = -1;
        // The array gets companyColumn slots per record, and the list one row per companyColumn
        // records, so every slot that getView reads stays in range. With 3 columns and 4 records
        // that is 12 slots and 2 list rows.
        int maxRowCount = Setting.companyColumn * rowCount;
        rows = new TypeCompany[maxRowCount];
        rowCount = ArbConvert.GetCount(rowCount, Setting.companyColumn);

        // The second pass re-splits the original string; each record is the text before the next
        // ';', and the consumed part is cut off at the bottom of the loop.
        index = stringContent.indexOf(";");
        while (index > 0)
        {
            strData = stringContent.substring(0, index);
            x++;

            rows[x] = new TypeCompany();
            rows[x].name = getKey(strData, "name", rows[x].name);
            rows[x].description = getKey(strData, "description", rows[x].description);
            rows[x].guid = getKey(strData, "guid", rows[x].guid);
            // Derives the per-shop database name from the GUID, e.g. GUID "ab-cd" gives
            // "DB1_ab_cd".
            rows[x].dataBase = "DB1_" + rows[x].guid.replace("-", "_");
            rows[x].isAllowEntry = getKey(strData, "isAllowEntry", rows[x].isAllowEntry);

            rows[x].groupsColumn = getKey(strData, "groupsColumn", rows[x].groupsColumn);
            rows[x].matsColumn = getKey(strData, "matsColumn", rows[x].matsColumn);
            rows[x].isGallery = getKey(strData, "isGallery", rows[x].isGallery);
            rows[x].isBranches = getKey(strData, "isBranches", rows[x].isBranches);
            rows[x].isShowNote = getKey(strData, "isShowNote", rows[x].isShowNote);
            rows[x].isArabicDefault = getKey(strData, "isArabicDefault", rows[x].isArabicDefault);
            rows[x].isUseRightAutoLang = getKey(strData, "isUseRightAutoLang", rows[x].isUseRightAutoLang);
            rows[x].isDemoShop = getKey(strData, "isDemoShop", rows[x].isDemoShop);
            rows[x].isKeepScreen = getKey(strData, "isKeepScreen", rows[x].isKeepScreen);
            rows[x].colorLCD = getKey(strData, "colorLCD", rows[x].colorLCD);
            rows[x].colorLCD -= 0x1000000;
            rows[x].typeFileWeb = getKey(strData, "typeFileWeb", rows[x].typeFileWeb);

            rows[x].serverWeb = getKey(strData, "serverWeb", rows[x].serverWeb);
            rows[x].databaseWeb = getKey(strData, "databaseWeb", rows[x].databaseWeb);
            rows[x].usernameWeb = getKey(strData, "usernameWeb", rows[x].usernameWeb);
            rows[x].passwordWeb = getKey(strData, "passwordWeb", rows[x].passwordWeb);
            rows[x].countryEn = getKey(strData, "countryEn", rows[x].countryEn);
            rows[x].countryAr = getKey(strData, "countryAr", rows[x].countryAr);
            rows[x].paypalClientID = getKey(strData, "paypalClientID", rows[x].paypalClientID);

            rows[x].payTypeDef = getKey(strData, "payTypeDef", rows[x].payTypeDef);
            rows[x].isActivationPhone = getKey(strData, "isActivationPhone", rows[x].isActivationPhone);
            rows[x].activationPhoneUser = getKey(strData, "activationPhoneUser", rows[x].activationPhoneUser);
            rows[x].activationPhonePass = getKey(strData, "activationPhonePass", rows[x].activationPhonePass);

            rows[x].webUrl = getKey(strData, "webUrl", rows[x].webUrl);

            // Runs once per record, so building the adapter makes one cache lookup or one network
            // fetch per shop.
            rows[x].bmp = downloadImage(rows[x].guid, rows[x].typeFileWeb, isUpdate);

            index++;
            stringContent = stringContent.substring(index);
            index = stringContent.indexOf(";");
        }

        // Looks for the last chosen shop. If its GUID is absent, or it is already at slot 0,
        // indexCompany stays 0 and nothing moves.
        int indexCompany = 0;
        for (int i = 0; i <= x; i++)
        {
            if (rows[i].guid.equals(indexCompanyGUID))
            {
                indexCompany = i;
                break;
            }
        }
        // Swaps the chosen shop with slot 0 using copy constructors, so the chosen shop appears
        // first in the grid.
        if (indexCompany != 0)
        {
            TypeCompany temp = new TypeCompany(rows[indexCompany]);
            rows[indexCompany] = new TypeCompany(rows[0]);
            rows[0] = new TypeCompany(temp);
        }
        Global.addMes("indexCompany: " + indexCompany);

        // Slots after the last parsed record are padding for the final list row; setBoxInfo draws
        // a null slot as an empty, non-clickable box.
        for (int i = x + 1; i < maxRowCount; i++)
            rows[i] = null;

        // The new version is stored only after all records and images were handled, so a failure
        // part-way leaves the old version saved and the next build retries the full refresh.
        if (isUpdate)
        {
            versionWeb = updateVersionWeb;
            writeRegister();
        }
    }

    /**
     * Trims, then parses; any parse failure is logged and yields 0, not the caller's default.
     */
    public static int StrToInt(String text)
    {
        try
        {
            return Integer.parseInt(text.trim());
        }
        catch (Exception ex)
        {
            Global.addError("Error057", ex);
            return 0;
        }
    }

    /**
     * The default goes through text and back, so a missing key returns def, but a present
     * non-numeric value returns 0.
     */
    private int getKey(String stringContent, String keyValue, int def)
    {
        return StrToInt(getKey(stringContent, keyValue, Integer.toString(def)));
    }

    private boolean getKey(String stringContent, String keyValue, boolean def)
    {
        return ArbConvert.StrToBool(getKey(stringContent, keyValue, Boolean.toString(def)));
    }

    /**
     * Finds the first occurrence of keyValue, skips to the next '=', and returns the trimmed text
     * up to the next ','. For "name = Shop A, guid = 12," and key "name" the result is "Shop A". A
     * missing key, a missing '=', a value with no trailing ',' or an empty value all return def.
     */
    private String getKey(String stringContent, String keyValue, String def)
    {
        try
        {
            String strData;
            int index = stringContent.indexOf(keyValue);
            if (index < 0)
                return def;
            else
            {
                strData = stringContent.substring(index + keyValue.length()).trim();
                index = strData.indexOf("=");
                if (index < 0)
                    return def;
                else
                {
                    strData = strData.substring(index + 1).trim();
                    index = strData.indexOf(",");
                    if (index < 0)
                        return def;
                    else
                    {
                        strData = strData.substring(0, index).trim();
                        // An empty value between '=' and ',' counts as absent.
                        if (strData.equals(""))
                            strData = def;
                        return strData;
                    }
                }
            }
        }
        catch (Exception ex)
        {
            Global.addError("Error057", ex);
            return def;
        }
    }

    //----------------download image
    private Bitmap downloadImage(String guid, String type, boolean isUpdate) throws Exception
    {
        try
        {
            File imageFile = new File(act.getFilesDir(), guid + type);
            if (imageFile.exists())
            {
                if (!isUpdate)
                {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes the cached file at the default density scale, so the bitmap size
                    // does not follow the device density.
                    options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
                    return BitmapFactory.decodeFile(imageFile.getPath(), options);
                }
                else
                    imageFile.delete();
            }
        }
        catch (Exception ex)
        {
            Global.addError("Error057", ex);
        }

        // The download URL is the multi-shop base address plus "images/" and the same guid + type
        // file name used for the cache.
        String imgURL = Const.multiShopURL + "images/" + guid + type;
        URL url = new URL(imgURL);
        URLConnection connection = url.openConnection();
        InputStream input = connection.getInputStream();
        Bitmap myBitmap = BitmapFactory.decodeStream(input);
        input.close();

        // An undecodable response is not saved, so the next build tries the download again; the
        // shop's box then shows no image.
        if (myBitmap == null)
        {
            Global.addMes("downloadImage: Null_" + guid);
            return null;
        }
        Global.addMes("downloadImage: " + guid);
        ArbImage.saveBitmapSystem(act, myBitmap, guid, type);
        return myBitmap;
    }

    //----------------------------- reloadRegister
    public void reloadRegister()
    {
        try
        {
            Global.addMes("---------------reloadRegister");
            // Reads the same "smartshopping" preferences file that writeRegister writes; the
            // current field values serve as defaults when nothing is stored yet.
            SharedPreferences prefs = act.getSharedPreferences("smartshopping", Context.MODE_PRIVATE);

            indexCompanyGUID = prefs.getString("indexCompanyGUID", indexCompanyGUID);
            versionWeb = prefs.getInt("versionWeb", versionWeb);
        }
        catch (Exception ex)
        {
            Global.addError("Error121", ex);
        }
    }

    /**
     * commit writes synchronously. The method reports true even when writing failed, since errors
     * are only logged.
     */
    public boolean writeRegister()
    {
        try
        {
            Global.addMes("---------------writeRegister");
            SharedPreferences.Editor pref = act.getSharedPreferences("smartshopping", Context.MODE_PRIVATE).edit();

            pref.putString("indexCompanyGUID", indexCompanyGUID);
            pref.putInt("versionWeb", versionWeb);

            pref.commit();
        }
        catch (Exception ex)
        {
            Global.addError("Error121", ex);
        }
        return true;
    }

    //---------------------------------- getCount
    @Override
    public int getCount()
    {
        // Number of list rows, not shops; the constructor already divided the record count by the
        // column count.
        return rowCount;
    }

    //---------------------------------- getItem
    @Override
    public Object getItem(int position)
    {
        // Returns the position itself, not a shop record; callers needing a record must read rows
        // through the position arithmetic in getView.
        return position;
    }

    //---------------------------------- getItemId
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    //---------------------------------- destroy
    public void destroy()
    {
        try
        {
            for (int i = 0; i < rows.length; i++)
                if (rows[i] != null)
                    if (rows[i].bmp != null)
                    {
                        Global.freeBitmap(rows[i].bmp);
                        rows[i].bmp = null;
                    }
        }
        catch (Exception ex)
        {
            Global.addError("Error055", ex);
        }
    }

    //---------------------------------- getView
    private class LayoutView
    {
        BoxCompany BoxCompany1, BoxCompany2, BoxCompany3, BoxCompany4,
                BoxCompany5, BoxCompany6, BoxCompany7, BoxCompany8;
    }

    private class BoxCompany
    {
        LinearLayout linearCompany, linearBorder, linearIn;
        TextView textName, textDescription;
        ImageView imageView;
    }

    /**
     * Inflates one detached shop box. linearBorder and linearIn are left unset here and must be
     * assigned from the row layout before setBoxInfo uses them. Returns null if inflation fails.
     */
    private BoxCompany GetBoxCompany()
    {
        try
        {
            View viewBlock = act.getLayoutInflater().inflate(R.layout.box_company, null);
            BoxCompany menCompanyItem = new BoxCompany();
            menCompanyItem.linearCompany = (LinearLayout) viewBlock.findViewById(R.id.linearCompany);
            menCompanyItem.textName = (TextView) viewBlock.findViewById(R.id.textName);
            menCompanyItem.imageView = (ImageView) viewBlock.findViewById(R.id.imageView);
            menCompanyItem.textDescription = (TextView) viewBlock.findViewById(R.id.textDescription);
            return menCompanyItem;
        }
        catch (Exception ex)
        {
            Global.addError("Error040", ex);
            return null;
        }
    }

    /**
     * The index tag is the shop's slot in rows, which company_click reads back. A null item gets
     * tag -1, default colours and the empty-cart image, so tapping it does nothing.
     */
    public void setBoxInfo(BoxCompany menCompanyItem, TypeCompany item, int index)
    {
        try
        {
            if (item != null)
            {
                menCompanyItem.textName.setText(item.getName());
                menCompanyItem.textDescription.setText(item.description);

                menCompanyItem.linearCompany.setTag(index);
                menCompanyItem.linearCompany.setOnClickListener(new company_click());

                // The description carries the same tag and listener so a tap on the text also
                // selects the shop.
                menCompanyItem.textDescription.setTag(index);
                menCompanyItem.textDescription.setOnClickListener(new company_click());

                menCompanyItem.linearCompany.setBackgroundResource(Global.getButtonBox());
                menCompanyItem.linearBorder.setBackgroundColor(colorBord);
                menCompanyItem.imageView.setImageBitmap(item.bmp);
                menCompanyItem.textDescription.setVisibility(View.VISIBLE);
                setStyleButton(menCompanyItem.linearCompany, item.colorLCD);
            }
            else
            {
                // Blank boxes reuse recycled views, so each field set for a real shop is reset
                // here to keep stale content off.
                menCompanyItem.textName.setText("");
                menCompanyItem.imageView.setImageResource(R.drawable.cart_null);
                menCompanyItem.linearCompany.setTag(-1);
                menCompanyItem.linearCompany.setOnClickListener(new company_click());
                menCompanyItem.linearCompany.setBackgroundColor(colorDefault);
                menCompanyItem.linearBorder.setBackgroundColor(colorDefault);
                menCompanyItem.linearIn.setBackgroundColor(colorDefault);
                menCompanyItem.textDescription.setVisibility(View.GONE);
            }
        }
        catch (Exception ex)
        {
            Global.addError("Error049", ex);
        }
    }

    /**
     * Builds the row view once per recycled view and reuses its boxes through the tag holder
     * afterwards.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup converGroup)
    {

        try
        {
            LayoutInflater inflater = act.getLayoutInflater();
            LayoutView itemView;
            if (convertView == null)
            {
                itemView = new LayoutView();
                convertView = inflater.inflate(R.layout.list_company, null);

                itemView.BoxCompany1 = GetBoxCompany();
                // Each box is placed inside the row's numbered container; the border and inner
                // containers come from the row layout, not the box layout.
                itemView.BoxCompany1.linearBorder = (LinearLayout) convertView.findViewById(R.id.linearCompany1);
                itemView.BoxCompany1.linearIn = (LinearLayout) convertView.findViewById(R.id.linearCompanyIn1);
                itemView.BoxCompany1.linearIn.addView(itemView.BoxCompany1.linearCompany);

                if (Setting.companyColumn >= 2)
                {
                    itemView.BoxCompany2 = GetBoxCompany();
                    itemView.BoxCompany2.linearBorder = (LinearLayout) convertView.findViewById(R.id.linearCompany2);
                    itemView.BoxCompany2.linearIn = (LinearLayout) convertView.findViewById(R.id.linearCompanyIn2);
                    itemView.BoxCompany2.linearIn.addView(itemView.BoxCompany2.linearCompany);
                    // Containers for columns two and up are made visible only when that column is
                    // in use.
                    convertView.findViewById(R.id.linearCompany2).setVisibility(View.VISIBLE);
                }

                if (Setting.companyColumn >= 3)
                {
                    itemView.BoxCompany3 = GetBoxCompany();
                    itemView.BoxCompany3.linearBorder = (LinearLayout) convertView.findViewById(R.id.linearCompany3);
                    itemView.BoxCompany3.linearIn = (LinearLayout) convertView.findViewById(R.id.linearCompanyIn3);
                    itemView.BoxCompany3.linearIn.addView(itemView.BoxCompany3.linearCompany);
                    convertView.findViewById(R.id.linearCompany3).setVisibility(View.VISIBLE);
                }

                if (Setting.companyColumn >= 4)
                {
                    itemView.BoxCompany4 = GetBoxCompany();
                    itemView.BoxCompany4.linearBorder = (LinearLayout) convertView.findViewById(R.id.linearCompany4);
                    itemView.BoxCompany4.linearIn = (LinearLayout) convertView.findViewById(R.id.linearCompanyIn4);
                    itemView.BoxCompany4.linearIn.addView(itemView.BoxCompany4.linearCompany);
                    convertView.findViewById(R.id.linearCompany4).setVisibility(View.VISIBLE);
                }

                if (Setting.companyColumn >= 5)
                {
                    itemView.BoxCompany5 = GetBoxCompany();
                    itemView.BoxCompany5.linearBorder = (LinearLayout) convertView.findViewById(R.id.linearCompany5);
                    itemView.BoxCompany5.linearIn = (LinearLayout) convertView.findViewById(R.id.linearCompanyIn5);
                    itemView.BoxCompany5.linearIn.addView(itemView.BoxCompany5.linearCompany);
                    convertView.findViewById(R.id.linearCompany5).setVisibility(View.VISIBLE);
                }

                if (Setting.companyColumn >= 6)
                {
                    itemView.BoxCompany6 = GetBoxCompany();
                    itemView.BoxCompany6.linearBorder = (LinearLayout) convertView.findViewById(R.id.linearCompany6);
                    itemView.BoxCompany6.linearIn = (LinearLayout) convertView.findViewById(R.id.linearCompanyIn6);
                    itemView.BoxCompany6.linearIn.addView(itemView.BoxCompany6.linearCompany);
                    convertView.findViewById(R.id.linearCompany6).setVisibility(View.VISIBLE);
                }

                if (Setting.companyColumn >= 7)
                {
                    itemView.BoxCompany7 = GetBoxCompany();
                    itemView.BoxCompany7.linearBorder = (LinearLayout) convertView.findViewById(R.id.linearCompany7);
                    itemView.BoxCompany7.linearIn = (LinearLayout) convertView.findViewById(R.id.linearCompanyIn7);
                    itemView.BoxCompany7.linearIn.addView(itemView.BoxCompany7.linearCompany);
                    convertView.findViewById(R.id.linearCompany7).setVisibility(View.VISIBLE);
                }

                if (Setting.companyColumn >= 8)
                {
                    itemView.BoxCompany8 = GetBoxCompany();
                    itemView.BoxCompany8.linearBorder = (LinearLayout) convertView.findViewById(R.id.linearCompany8);
                    itemView.BoxCompany8.linearIn = (LinearLayout) convertView.findViewById(R.id.linearCompanyIn8);
                    itemView.BoxCompany8.linearIn.addView(itemView.BoxCompany8.linearCompany);
                    convertView.findViewById(R.id.linearCompany8).setVisibility(View.VISIBLE);
                }

                // Saving the holder lets later calls skip inflation and lookups when the list
                // recycles this view.
                convertView.setTag(itemView);
            }
            else
                itemView = (LayoutView) convertView.getTag();

            // First slot of this row; with 3 columns, position 1 reads slots 3, 4 and 5. The array
            // size set in the constructor keeps the last row's slots in range.
            int startIndex = position * Setting.companyColumn;
            setBoxInfo(itemView.BoxCompany1, rows[startIndex], startIndex);
            if (Setting.companyColumn >= 2)
            {
                startIndex++;
                setBoxInfo(itemView.BoxCompany2, rows[startIndex], startIndex);
            }

            if (Setting.companyColumn >= 3)
            {
                startIndex++;
                setBoxInfo(itemView.BoxCompany3, rows[startIndex], startIndex);
            }

            if (Setting.companyColumn >= 4)
            {
                startIndex++;
                setBoxInfo(itemView.BoxCompany4, rows[startIndex], startIndex);
            }

            if (Setting.companyColumn >= 5)
            {
                startIndex++;
                setBoxInfo(itemView.BoxCompany5, rows[startIndex], startIndex);
            }

            if (Setting.companyColumn >= 6)
            {
                startIndex++;
                setBoxInfo(itemView.BoxCompany6, rows[startIndex], startIndex);
            }

            if (Setting.companyColumn >= 7)
            {
                startIndex++;
                setBoxInfo(itemView.BoxCompany7, rows[startIndex], startIndex);
            }

            if (Setting.companyColumn >= 8)
            {
                startIndex++;
                setBoxInfo(itemView.BoxCompany8, rows[startIndex], startIndex);
            }
        }
        catch (Exception ex)
        {
            // Errors are logged and the view returned as it stands, so one faulty row does not
            // stop the list.
            Global.addError("Error052", ex);
        }
        return convertView;
    }

    //------------------------------------------------------------
    private int rowCount = 0;
    /**
     * Sized companyColumn times the record count; the selected shop sits at index 0 and padding
     * slots are null.
     */
    private TypeCompany[] rows;

    private int colorDefault = 0, colorBord = 0;
    /**
     * GUID of the last tapped shop, loaded from and saved to preferences; the constructor moves
     * this shop to the front.
     */
    private String indexCompanyGUID = "";
    /**
     * Image version last applied; a different server version triggers the image refresh.
     */
    private int versionWeb = 0;

    /**
     * Reads the slot index from the tapped view's tag. Blank boxes, null slots, empty GUIDs and
     * the null GUID are ignored. A shop that disallows entry shows an out-of-service message.
     * Otherwise the GUID is saved before the shop is opened, so it becomes the first entry next
     * time.
     */
    private class company_click implements View.OnClickListener
    {
        @Override
        public void onClick(View viewParam)
        {
            try
            {
                int index = (Integer) viewParam.getTag();
                if (index < 0)
                    return;
                if (rows[index] == null)
                    return;
                if ((rows[index].guid.equals("")) || (rows[index].guid.equals(Global.nullGUID)))
                    return;

                if (!rows[index].isAllowEntry)
                {
                    Global.showMes(R.string.arb_system_out_service);
                    return;
                }

                indexCompanyGUID = rows[index].guid;
                writeRegister();
                Global.act.setCompany(rows[index]);
            }
            catch (Exception ex)
            {
                Global.addError("Error043", ex);
            }
        }// end onClick
    }
}
