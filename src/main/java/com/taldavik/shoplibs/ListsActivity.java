/*
 * Shows the shopping cart from ShopItems, or the last sent bill from HistoryItems with a delivery
 * progress tracker, and sends the order. onCreate wires the views, reads the shipping cost of each
 * saved address from the Addy table and chooses between cart mode and last-bill mode. reloadList
 * syncs the listed materials on a worker thread and builds AdapterLists on the UI thread; after
 * that, reloadTotal works out paymentAmount from the adapter, the address shipping and the
 * discount. The send path runs send_click, then checkTypeBill and its checks, then either a table
 * barcode scan or a pay-type dialog, and finally sendOrder. In last-bill mode, checkOrderState and
 * refreshOrder poll the bill state once a minute until finish clears isEnableOrderState.
 */
package com.taldavik.shoplibs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbbarcode.ArbBarcodeActivity;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbFormat;
import arb.mhm.arbstandard.ArbInternet;

import java.util.Timer;
import java.util.TimerTask;

public class ListsActivity extends PaypalActivity {
    /**
     * Stays null until the UI runnable in reloadList creates it, and is replaced on each reload;
     * reloadTotal returns early while it is null.
     */
    private AdapterLists adapter;

    private TextView textTotal;
    private TextView textQty;
    private TextView textDeliveryCosts;
    private TextView textDiscText;
    private TextView textDiscTotal;
    private ImageView imageDelivery00;
    private ImageView imageDelivery01;
    private ImageView imageDelivery02;
    private ImageView imageDelivery03;
    private ImageView imageDelivery04;
    private ImageView imagePdf;
    private TextView textDelivery02;
    private TextView textStateDelivery;
    private TextView textNumberDelivery;
    private Button butOrderSend;
    private EditText editNotes;
    private Switch checkOrderExternal;
    private Switch checkOrderInternal;

    /**
     * The kind of order: Delivery, External or Internal. checkTypeBill sets it from the two
     * switches, and setTypeBill sets it in last-bill mode. It decides whether shipping is charged,
     * whether the minimum order applies and which login rule holds.
     */
    private AppClass.TypeBill typeBill = AppClass.TypeBill.Delivery;
    /**
     * When true, the screen shows the sent bill from HistoryItems read-only instead of the
     * editable cart.
     */
    private boolean isLastBill = false;
    /**
     * Set only by stateBill from the server's answer; bill_click opens the PDF only when it is
     * true.
     */
    private boolean isAttachBill = false;

    /**
     * Selected address: 0 for the first, 1 for the second. reloadTotal uses it to pick the
     * shipping cost, and sendOrder and confirmationPayment pass it on to Sync and Setting.
     */
    public int indexAddress = 0;
    /**
     * Shipping cost read from the Addy row of address 1. A value of 0 makes reloadTotal keep the
     * default from Setting.getAmountShop.
     */
    private double amountShop1 = 0;
    private double amountShop2 = 0;

    LinearLayout layoutAddress1;
    LinearLayout layoutAddress2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lists);

        try {
            // With no extra, an empty cart combined with a non-empty history switches to last-bill
            // mode, so the screen opens on the last bill instead of an empty list.
            isLastBill = getIntent().getBooleanExtra("isLastBill", false);
            if (!isLastBill && Global.con.getCount("ShopItems", "") == 0 && Global.con.getCount("HistoryItems", "") > 0)
                isLastBill = true;

            // These values are set here, before startPayment runs at the end of onCreate.
            paypalClientID = TypeApp.typeCompany.paypalClientID;
            priceCode = TypeApp.typeCompany.getPriceCode();

            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            textTitle.setText(R.string.procurement_list);
            textTitle.setOnLongClickListener(new ArbCompatActivity.show_mes_dialog());

            // This screen shows no search or barcode rows.
            findViewById(R.id.linearSearch2).setVisibility(View.GONE);
            findViewById(R.id.linearBarcode).setVisibility(View.GONE);

            textTotal = (TextView) findViewById(R.id.textTotal);
            textQty = (TextView) findViewById(R.id.textQty);
            textDeliveryCosts = (TextView) findViewById(R.id.textDeliveryCosts);
            textDiscText = (TextView) findViewById(R.id.textDiscText);
            textDiscTotal = (TextView) findViewById(R.id.textDiscTotal);

            imageDelivery00 = (ImageView) findViewById(R.id.imageDelivery00);
            imageDelivery01 = (ImageView) findViewById(R.id.imageDelivery01);
            imageDelivery02 = (ImageView) findViewById(R.id.imageDelivery02);
            imageDelivery03 = (ImageView) findViewById(R.id.imageDelivery03);
            imageDelivery04 = (ImageView) findViewById(R.id.imageDelivery04);
            textDelivery02 = (TextView) findViewById(R.id.textDelivery02);
            textStateDelivery = (TextView) findViewById(R.id.textStateDelivery);
            textNumberDelivery = (TextView) findViewById(R.id.textNumberDelivery);
            editNotes = (EditText) findViewById(R.id.editNotes);

            LinearLayout linearMenu = (LinearLayout) findViewById(R.id.linearMenu);
            linearMenu.setOnClickListener(new menu_click());

            Button butCheckout = (Button) findViewById(R.id.butCheckout);
            butCheckout.setOnClickListener(new checkout_click());

            butOrderSend = (Button) findViewById(R.id.butOrderSend);
            butOrderSend.setOnClickListener(new send_click());

            checkOrderExternal = (Switch) findViewById(R.id.checkOrderExternal);
            checkOrderExternal.setOnCheckedChangeListener(switchExternal_click);

            checkOrderInternal = (Switch) findViewById(R.id.checkOrderInternal);
            checkOrderInternal.setOnCheckedChangeListener(switchInternal_click);

            layoutAddress1 = (LinearLayout) findViewById(R.id.layoutAddress1);
            layoutAddress2 = (LinearLayout) findViewById(R.id.layoutAddress2);

            layoutAddress1.setOnClickListener(new address1_click());
            layoutAddress2.setOnClickListener(new address2_click());

            // The address picker appears only when isUseAddress holds; otherwise the whole address
            // block is hidden.
            if (isUseAddress()) {
                ArbDbCursor cursor;
                String addressText1 = Global.userInfo.address1;
                String addressText2 = Global.userInfo.address2;
                // The lookup runs only for a real Addy GUID. The label is the row's name column,
                // then the address text, plus a shipping line when that row's Shipping is above 0.
                if (!Global.userInfo.addy1GUID.equals(Global.nullGUID)) {
                    cursor = Global.con.rawQuery("select * from Addy where GUID = '" + Global.userInfo.addy1GUID + "'");
                    try {
                        cursor.moveToFirst();
                        if (!cursor.isAfterLast()) {
                            amountShop1 = cursor.getDouble("Shipping");
                            String s = cursor.getStr(Global.getFieldName1()) +
                                    "\n" + addressText1;
                            if (amountShop1 > 0) {
                                s += "\n" + getString(R.string.shipping) + ": " + ArbFormat.Price(amountShop1) + " " + TypeApp.typeCompany.getPriceCode();
                            }
                            addressText1 = s;
                            cursor.moveToNext();
                        }
                    } finally {
                        // The cursor is closed in finally, so it is released even if a getter
                        // throws.
                        if (cursor != null)
                            cursor.close();
                    }
                }

                if (!Global.userInfo.addy2GUID.equals(Global.nullGUID)) {
                    cursor = Global.con.rawQuery("select * from Addy where GUID = '" + Global.userInfo.addy2GUID + "'");
                    try {
                        cursor.moveToFirst();
                        if (!cursor.isAfterLast()) {
                            amountShop2 = cursor.getDouble("Shipping");
                            String s = cursor.getStr(Global.getFieldName1()) +
                                    "\n" + addressText2;
                            if (amountShop2 > 0) {
                                s += "\n" + getString(R.string.shipping) + ": " + ArbFormat.Price(amountShop2) + " " + TypeApp.typeCompany.getPriceCode();
                            }
                            addressText2 = s;
                            cursor.moveToNext();
                        }
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }
                }

                TextView textAddress1 = (TextView) findViewById(R.id.textAddress1);
                TextView textAddress2 = (TextView) findViewById(R.id.textAddress2);
                textAddress1.setText(addressText1);
                textAddress2.setText(addressText2);

                // Highlights the first address and calls reloadTotal, which returns at once here
                // because adapter is still null.
                setPosAddress(0);

            } else {
                // Without the picker, only the shipping of address 1 is read, because reloadTotal
                // then always sees indexAddress 0.
                findViewById(R.id.layoutAddress).setVisibility(View.GONE);
                if (!Global.userInfo.addy1GUID.equals(Global.nullGUID))
                    amountShop1 = Global.con.getValueDouble("Addy", "Shipping", "GUID = '" + Global.userInfo.addy1GUID + "'", 0);
            }

            // The table switch and the click-and-collect switch are hidden when their features are
            // off in Setting.
            if (!Setting.isUseTablesSystem)
                findViewById(R.id.layoutOrderInternal).setVisibility(View.GONE);
            if (!Setting.isUseOrderExternal)
                findViewById(R.id.layoutOrderExternal).setVisibility(View.GONE);

            setStyleButton(butCheckout);
            setStyleButton(butOrderSend);

            // Last-bill mode restores the stored order type, hides send and checkout, shows the
            // stored notes read-only and turns the cart button into refresh and the favourite
            // button into a PDF button.
            if (isLastBill) {
                setTypeBill(Setting.typeBillHistory);

                findViewById(R.id.layoutOrderSend).setVisibility(View.GONE);
                findViewById(R.id.layoutCheckout).setVisibility(View.GONE);

                textTitle.setText(R.string.last_invoice_sent);
                TextView textReference = (TextView) findViewById(R.id.textReference);
                textReference.setText(getString(R.string.reference) + ": " + Setting.referenceBill);

                if (isUseAddress()) {
                    // The stored address index is applied, so setPosAddress hides the address the
                    // bill did not use.
                    setPosAddress(Setting.indexAddress);
                }

                findViewById(R.id.layoutDelivery00).setVisibility(View.VISIBLE);
                findViewById(R.id.layoutDelivery01).setVisibility(View.VISIBLE);
                findViewById(R.id.layoutDelivery02).setVisibility(View.VISIBLE);
                findViewById(R.id.layoutDelivery03).setVisibility(View.VISIBLE);

                // Removing the key listener keeps the text visible but stops it being edited.
                editNotes.setKeyListener(null);
                editNotes.setText(Setting.paymentNotes);

                if (!Setting.referenceBill.equals(""))
                    textReference.setVisibility(View.VISIBLE);
                // This must be set before checkOrderState, which returns at once while it is
                // false. The first poll comes after 60000 ms.
                isEnableOrderState = true;
                checkOrderState(60000);

                findViewById(R.id.linearCart).setVisibility(View.VISIBLE);
                LinearLayout linearCart = (LinearLayout) findViewById(R.id.linearCart);
                linearCart.setOnClickListener(new refresh_click());
                ((ImageView) findViewById(R.id.imageCart)).setImageResource(R.drawable.refresh);

                findViewById(R.id.linearFav).setVisibility(View.VISIBLE);
                LinearLayout linearFav = (LinearLayout) findViewById(R.id.linearFav);
                linearFav.setOnClickListener(new bill_click());
                imagePdf = ((ImageView) findViewById(R.id.imageFav));
                imagePdf.setImageResource(R.drawable.pdf);

                // setChecked fires the listeners, which run checkTypeBill; both switches are
                // disabled only afterwards, so the stored type cannot be changed.
                if (typeBill == AppClass.TypeBill.Internal)
                    checkOrderInternal.setChecked(true);
                else if (typeBill == AppClass.TypeBill.External)
                    checkOrderExternal.setChecked(true);
                checkOrderExternal.setEnabled(false);
                checkOrderInternal.setEnabled(false);

            } else {
                // Checkout is hidden when the company has no PayPal client ID.
                if (TypeApp.typeCompany.paypalClientID.equals(""))
                    findViewById(R.id.layoutCheckout).setVisibility(View.GONE);

                findViewById(R.id.layoutDelivery00).setVisibility(View.GONE);
                findViewById(R.id.layoutDelivery01).setVisibility(View.GONE);
                findViewById(R.id.layoutDelivery02).setVisibility(View.GONE);
                findViewById(R.id.layoutDelivery03).setVisibility(View.GONE);

                // The cart button leads to the last bill only when there is history to show.
                if (Global.con.getCount("HistoryItems", "") > 0) {
                    findViewById(R.id.linearCart).setVisibility(View.VISIBLE);
                    LinearLayout linearCart = (LinearLayout) findViewById(R.id.linearCart);
                    linearCart.setOnClickListener(new last_click());
                    ((ImageView) findViewById(R.id.imageCart)).setImageResource(R.drawable.last_title);
                }

                // When delivery is off but collect is on, setChecked fires switchExternal_click,
                // so typeBill becomes External and the send button label changes. The switch is
                // then locked.
                if (!Setting.isUseOrderDelivery && Setting.isUseOrderExternal) {
                    checkOrderExternal.setChecked(true);
                    checkOrderExternal.setEnabled(false);
                }
            }

            if (TypeApp.typeCompany.isShowNote)
                findViewById(R.id.layoutNotes).setVisibility(View.VISIBLE);

            // An index of -1 makes the worker sync materials first, and also fetch the bill state
            // in last-bill mode, with no list position restored.
            reloadList(-1);

            startPayment();
            reloadStyleTitle();

        } catch (Exception e) {
            // An exception stops the setup where it happened and is only logged, so the screen can
            // stay partly wired.
            Global.addError("Error104", e);
        }
    }

    /**
     * In last-bill mode this hides the other address block, so only the address used for the bill
     * shows. Otherwise it marks the chosen block as pressed. It always ends with reloadTotal,
     * because shipping depends on the index.
     */
    private void setPosAddress(int indexAddress) {
        this.indexAddress = indexAddress;
        if (isLastBill) {
            if (indexAddress == 0)
                findViewById(R.id.layoutAddressMain2).setVisibility(View.GONE);
            else
                findViewById(R.id.layoutAddressMain1).setVisibility(View.GONE);
        } else {
            if (indexAddress == 0) {
                layoutAddress1.setBackgroundColor(getResources().getColor(R.color.button_pressed));
                layoutAddress2.setBackgroundColor(getResources().getColor(R.color.button_default));

            } else {
                layoutAddress1.setBackgroundColor(getResources().getColor(R.color.button_default));
                layoutAddress2.setBackgroundColor(getResources().getColor(R.color.button_pressed));
            }
        }

        reloadTotal();
    }

    /**
     * && binds tighter than ||, so the result is true when both text addresses are non-empty, or
     * when both Addy GUIDs differ from the null GUID. For example, address2 "" with both GUIDs set
     * still gives true through the second clause.
     */
    private boolean isUseAddress() {
        return !Global.userInfo.address1.equals("") && !Global.userInfo.address2.equals("") ||
                (!Global.userInfo.addy1GUID.equals(Global.nullGUID) &&
                        !Global.userInfo.addy2GUID.equals(Global.nullGUID));
    }

    private class menu_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // This goes through the overridden finish, which also stops the status timer.
            finish();
        }
    }

    public class checkout_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Online payment is offered only when Setting.isWebReceive is on; otherwise a message
            // is shown.
            if (!Setting.isWebReceive)
                Global.showMes(R.string.mes_not_send_request_now);
            else
                clickPayment();
        }
    }

    public class send_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // Runs first so that typeBill matches the switches before the checks below read
                // it.
                checkTypeBill();

                if (!Setting.isWebReceive) {
                    Global.showMes(R.string.mes_not_send_request_now);
                    return;
                }

                if (Global.con.getCount("ShopItems", "") == 0) {
                    Global.showMes(R.string.there_are_no_material);
                    return;
                }

                // A false result from the adapter stops the send, with no message added here.
                if (!adapter.checkWarehouse())
                    return;

                // The minimum applies only to Delivery orders and is compared with the item total
                // alone. With a minimum of 50 and items of 40, a Delivery order is stopped, but
                // the same cart as External goes through.
                if (adapter.getTotal() < Setting.minimumOrderShop &&
                        typeBill == AppClass.TypeBill.Delivery) {
                    showMes(getString(R.string.mes_minimum_order_is) + " " + ArbFormat.Price(Setting.minimumOrderShop));
                    return;
                }

                // Without a customer GUID, any non-Internal order needs login. An Internal order
                // needs it only when isAllowReceivingwithoutLogin is off. The AppLogin instance
                // starts the login.
                if (Setting.customerGUID.equals("")) {
                    if (typeBill != AppClass.TypeBill.Internal) {
                        showMes(R.string.mes_need_login_send_order);
                        new AppLogin(ListsActivity.this);
                        return;
                    } else {
                        if (!Setting.isAllowReceivingwithoutLogin) {
                            showMes(R.string.mes_need_login_send_order);
                            new AppLogin(ListsActivity.this);
                            return;
                        }
                    }
                }

                // An Internal order needs a table, which is chosen by scanning its barcode;
                // request code 2 brings the result to onActivityResult.
                if (typeBill == AppClass.TypeBill.Internal) {
                    showMes(R.string.mes_please_select_table);
                    Intent intent = new Intent(ListsActivity.this, ArbBarcodeActivity.class);
                    startActivityForResult(intent, 2);

                } else {
                    // The pay-type dialog appears only for Delivery with payment methods enabled.
                    // Other orders go out at once with the company's default pay type and the null
                    // table GUID. Each path creates a new bill GUID.
                    if (Setting.isUsePaymentMethods && typeBill == AppClass.TypeBill.Delivery)
                        showPayType(Global.newGuid());
                    else
                        sendOrder(Global.newGuid(), TypeApp.typeCompany.payTypeDef, Global.nullGUID);
                }
            } catch (Exception e) {
                Global.addError("Error024", e);
            }
        }
    }

    /**
     * Both switches use the same handler, which recomputes the order type from both switches.
     */
    public CompoundButton.OnCheckedChangeListener switchExternal_click = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            checkTypeBill();
        }
    };

    public CompoundButton.OnCheckedChangeListener switchInternal_click = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            checkTypeBill();
        }
    };

    /**
     * External wins when both switches are checked. Checking one switch disables the other, and
     * clearing both gives Delivery with both enabled again. The button label follows the type, and
     * the total is reloaded because only Delivery adds shipping.
     */
    private void checkTypeBill() {
        try {
            String textOrderSend = getString(R.string.home_delivery);
            typeBill = AppClass.TypeBill.Delivery;
            if (checkOrderExternal.isChecked()) {
                textOrderSend = getString(R.string.click_collect);
                typeBill = AppClass.TypeBill.External;
                checkOrderInternal.setEnabled(false);
            } else if (checkOrderInternal.isChecked()) {
                textOrderSend = getString(R.string.on_table);
                typeBill = AppClass.TypeBill.Internal;
                checkOrderExternal.setEnabled(false);
            } else {
                checkOrderInternal.setEnabled(true);
                checkOrderExternal.setEnabled(true);
            }
            butOrderSend.setText(textOrderSend);
            reloadTotal();
        } catch (Exception e) {
            Global.addError("Error104", e);
        }
    }

    /**
     * Opens a new copy of this screen in last-bill mode through Global.act.
     */
    private class last_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent(ListsActivity.this, ListsActivity.class);
                intent.putExtra("isLastBill", true);
                Global.act.startActivity(intent);
            } catch (Exception e) {
                Global.addError("Error024", e);
            }
        }
    }

    private class bill_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                if (!isAttachBill) {
                    showMes(R.string.mes_invoice_not_found);
                } else {
                    // The PDF address is serverWeb + "/bills/" + the lowercased bill id + ".pdf".
                    String url = TypeApp.typeCompany.serverWeb + "/bills/" + Setting.paymentBill.toLowerCase() + ".pdf";
                    ArbInternet.openURL(ListsActivity.this, url);
                }
            } catch (Exception e) {
                Global.addError("Error024", e);
            }
        }
    }

    private class refresh_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                refreshOrder();
            } catch (Exception e) {
                Global.addError("Error024", e);
            }
        }
    }

    /**
     * Cash sends payType 0 and card sends payType 2, both with the same billGUID and the null
     * table GUID. The dialog is dismissed before sending. A touch outside the dialog cancels it
     * without sending anything.
     */
    private void showPayType(final String billGUID) {
        try {
            final Dialog dialogPay = new Dialog(this);
            dialogPay.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogPay.setContentView(R.layout.pay_type);
            dialogPay.setTitle(R.string.payment_method);
            Global.reloadStyleTitle(dialogPay);

            ImageView imageCash = (ImageView) dialogPay.findViewById(R.id.imageCash);
            ImageView imageCard = (ImageView) dialogPay.findViewById(R.id.imageCard);
            imageCash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogPay.dismiss();
                    sendOrder(billGUID, 0, Global.nullGUID);
                }
            });
            imageCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogPay.dismiss();
                    sendOrder(billGUID, 2, Global.nullGUID);
                }
            });
            dialogPay.setCanceledOnTouchOutside(true);
            dialogPay.show();

        } catch (Exception e) {
            Global.addError("Error041", e);
        }
    }

    private class address1_click implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            setPosAddress(0);
        }
    }

    private class address2_click implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            setPosAddress(1);
        }
    }

    /**
     * Maps the type to the stored code: Internal 0, External 1, anything else 3.
     */
    private int getTypeBill() {
        if (typeBill == AppClass.TypeBill.Internal)
            return 0;
        else if (typeBill == AppClass.TypeBill.External)
            return 1;
        else
            return 3;
    }

    /**
     * The reverse of getTypeBill, except that every code other than 0 and 1, such as the stored 3,
     * maps back to Delivery.
     */
    private void setTypeBill(int index) {
        if (index == 0)
            typeBill = AppClass.TypeBill.Internal;
        else if (index == 1)
            typeBill = AppClass.TypeBill.External;
        else
            typeBill = AppClass.TypeBill.Delivery;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 2 is the table scan started by send_click.
        if (requestCode == 2) {
            try {
                if (resultCode == Activity.RESULT_OK) {
                    // The scan is trimmed and must be 36 characters long and match the GUID
                    // pattern before it is used in the query. It must then also exist in Tables.
                    String guid = intent.getStringExtra("SCAN_RESULT").trim();
                    if (guid.length() != 36 || !isGuidFormat(guid)) {
                        showMes(R.string.mes_there_error_reading_barcode);
                        return;
                    }

                    String tableGUID = Global.con.getValueGuid("Tables", "GUID", "GUID = '" + guid + "'");
                    if (tableGUID.equals(Global.nullGUID)) {
                        showMes(R.string.mes_there_error_reading_barcode);
                        return;
                    }

                    // The table GUID found in Tables is passed to sendOrder, which
                    // lets checkBeforeSend accept the order without login when
                    // isAllowReceivingwithoutLogin is set.
                    sendOrder(Global.newGuid(), TypeApp.typeCompany.payTypeDef, tableGUID);

                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // A cancelled scan shows a message; any other result code is ignored.
                    showMes(R.string.arb_barcode_cancel);
                }
            } catch (Exception e) {
                Global.addError("Error117", e);
            }
        }
    }

    /**
     * matches tests the whole string against five hex groups of 8, 4, 4, 4 and 12 characters, in
     * either letter case.
     */
    private static boolean isGuidFormat(String value) {
        return value.matches("[0-9A-Fa-f]{8}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{12}");
    }

    /**
     * Repeats the empty-cart and login checks for the paths that do not pass through send_click. A
     * table GUID other than the null GUID stands for a table order, which may skip login when that
     * is allowed. Any exception gives false.
     */
    public boolean checkBeforeSend(String tableGUID) {
        try {
            if (Global.con.getCount("ShopItems", "") == 0) {
                Global.showMes(R.string.there_are_no_material);
                return false;
            }

            if (Setting.customerGUID.equals("")) {
                if (tableGUID.equals(Global.nullGUID)) {
                    showMes(R.string.mes_need_login_send_order);
                    new AppLogin(this);
                    return false;
                } else {
                    if (!Setting.isAllowReceivingwithoutLogin) {
                        showMes(R.string.mes_need_login_send_order);
                        new AppLogin(this);
                        return false;
                    }
                }
            }

            return true;
        } catch (Exception e) {
            Global.addError("Error058", e);
            return false;
        }
    }

    public boolean clickPayment() {
        try {
            // The camera permission is requested first. The null table GUID then means that
            // checkBeforeSend requires a logged-in customer.
            permissionCAMERA();
            // Returns false only when the checks fail; an exception is logged and still returns
            // true.
            if (!checkBeforeSend(Global.nullGUID))
                return false;
            sendPayment();
            return true;
        } catch (Exception e) {
            Global.addError("Error059", e);
            return true;
        }
    }

    /**
     * Sends the bill with the notes, address index, pay type and type code, and stores the payment
     * in Setting with empty reference and response fields before calling super. Returns false only
     * when checkBeforeSend fails; an exception still returns true.
     */
    @Override
    public boolean sendOrder(String billGUID, int payType, String tableGUID) {
        try {
            if (!checkBeforeSend(tableGUID))
                return false;

            String notes = editNotes.getText().toString();
            Sync.sendBill(this, billGUID, notes, indexAddress, payType, getTypeBill(), tableGUID);
            Setting.setPayment(billGUID, "", "", "", notes, indexAddress);

            super.sendOrder(billGUID, payType, tableGUID);
        } catch (Exception e) {
            Global.addError("Error105", e);
        }
        return true;
    }

    /**
     * Builds a comma-separated list of quoted material GUIDs, such as 'g1','g2', from the cart or
     * the history table. It gives "" when there are no rows or an error occurs.
     */
    public String getListGUID() {
        try {
            String text = "";
            String s;
            if (!isLastBill)
                s = " select MaterialGUID from ShopItems ";
            else
                s = " select MaterialGUID from HistoryItems ";
            ArbDbCursor cursor = Global.con.rawQuery(s);
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    if (!text.equals(""))
                        text += ",";
                    text += "'" + cursor.getStr(cursor.getColumnIndex("MaterialGUID")) + "'";
                    cursor.moveToNext();
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return text;
        } catch (Exception e) {
            Global.addError("Error106", e);
            return "";
        }
    }

    /**
     * Without a network it returns before showing progress, so adapter stays null and no total is
     * shown.
     */
    public void reloadList(final int index) {
        try {
            if (!ArbInternet.isNetworkAvailable(this))
                return;
            showProgress(R.string.login_wait);

            new Thread() {
                public void run() {
                    try {
                        AppClass.TStateWeb stateWeb = new AppClass.TStateWeb();
                        if (index == -1) {
                            String listGUID = getListGUID();
                            // With no material GUIDs, the return skips runOnUiThread, so no
                            // adapter is built; the finally block still hides progress.
                            if (listGUID.equals(""))
                                return;
                            Sync.network.syncMaterials("", "", "", listGUID);
                            if (isLastBill)
                                stateWeb = Sync.network.checkStateBill(Setting.paymentBill);
                        }
                        // A final copy is needed so the UI runnable can read the state.
                        final AppClass.TStateWeb stateBill = stateWeb;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (isLastBill)
                                        stateBill(stateBill);

                                    final ListView listLists = (ListView) findViewById(R.id.listLists);
                                    adapter = new AdapterLists(ListsActivity.this, listLists, isLastBill);
                                    listLists.setAdapter(adapter);

                                    // The list position is restored only when the index is within
                                    // the adapter's rows; -1 never matches.
                                    if (adapter.rowCount > index && index >= 0)
                                        listLists.setSelection(index);
                                    reloadTotal();
                                } catch (Exception e) {
                                    Global.addError("Error047", e);
                                }
                            }
                        });

                    } catch (Exception e) {
                        Global.addError("Error051", e);
                    } finally {
                        hideProgress();
                    }
                }
            }.start();
        } catch (Exception e) {
            Global.addError("Error047", e);
        }
    }

    /**
     * Also shows the progress spinner inside the list area, in addition to the base spinner.
     */
    @Override
    public void showProgress(int resId) {
        super.showProgress(resId);
        showProgress(R.id.include_lists, resId);
    }

    @Override
    public void hideProgress() {
        // Hides both spinners that showProgress showed.
        super.hideProgress();
        hideProgress(R.id.include_lists);
    }

    /**
     * paymentAmount becomes the shown total that is paid: items + shipping - discount, with the
     * discount worked out from the item total. Example: items 200, discount 5% with miniDiscShop
     * at or below 200 gives discTotal 10; shipping 15 then gives 200 + 15 - 10 = 205.
     */
    public void reloadTotal() {
        if (adapter == null)
            return;

        try {
            paymentAmount = adapter.getTotal();
            double totalQty = adapter.getTotalQty();
            double amountShop = Setting.getAmountShop();

            // An address's own shipping replaces the default only when it is non-zero.
            if (indexAddress == 0 && amountShop1 != 0)
                amountShop = amountShop1;
            if (indexAddress == 1 && amountShop2 != 0)
                amountShop = amountShop2;

            // Only Delivery orders pay shipping; collect and table orders get 0.
            if (typeBill != AppClass.TypeBill.Delivery)
                amountShop = 0;
            Global.addMes("amountShop: " + amountShop);

            // The row is made visible here but is not hidden again when shipping drops to 0.
            if (amountShop != 0)
                findViewById(R.id.layoutDeliveryCosts).setVisibility(View.VISIBLE);

            double discTotal = 0;
            if (Setting.defDiscShop != 0) {
                findViewById(R.id.layoutDisc).setVisibility(View.VISIBLE);
                // Below miniDiscShop there is no discount, and the label shows the threshold. For
                // example, a minimum of 100 with items of 80 gives a discount of 0.
                if (paymentAmount >= Setting.miniDiscShop) {
                    discTotal = paymentAmount * Setting.defDiscShop / 100;
                    textDiscTotal.setText(TypeApp.typeCompany.getPriceCode() + " " + ArbFormat.Price(discTotal, true));
                    textDiscText.setText(getString(R.string.disc) + " (" + ArbFormat.Price(Setting.defDiscShop, true) + "%)");
                } else {
                    textDiscTotal.setText(TypeApp.typeCompany.getPriceCode() + " " + ArbFormat.Price(0.0, true));
                    textDiscText.setText(getString(R.string.minimum_disc) + " (" + TypeApp.typeCompany.getPriceCode() + " " + ArbFormat.Price(Setting.miniDiscShop, true) + ")");
                }
            }

            textDeliveryCosts.setText(TypeApp.typeCompany.getPriceCode() + " " + ArbFormat.Price(amountShop, true));
            paymentAmount = paymentAmount + amountShop - discTotal;

            // When the user is not logged in and prices are hidden, the total shows "?", but
            // paymentAmount is still computed for payment.
            if (Setting.customerGUID.equals("") &&
                    Setting.isHidePrice)
                textTotal.setText(TypeApp.typeCompany.getPriceCode() + " ?");
            else
                textTotal.setText(TypeApp.typeCompany.getPriceCode() + " " + ArbFormat.Price(paymentAmount, true));
            textQty.setText(getString(R.string.total) + " (" + ArbFormat.Qty(totalQty) + " " + getString(R.string.items).toLowerCase() + ")");

        } catch (Exception e) {
            Global.addError("Error060", e);
        }
    }

    public void permissionCAMERA() {
        try {
            // Any failure in the permission request is only logged.
            Global.act.checkPermission(Manifest.permission.CAMERA);
        } catch (Exception e) {
            Global.addError("Error107", e);
        }
    }

    public void stateBill(AppClass.TStateWeb stateWeb) {
        try {
            // A state of -1 means cancelled: the first two steps are shown done, the third shows a
            // cancel icon and the rest are off. Server notes replace the message. The return skips
            // the attachment update, so isAttachBill keeps its old value.
            if (stateWeb.state == -1) {
                findViewById(R.id.layoutNumberDelivery).setVisibility(View.GONE);

                imageDelivery00.setImageResource(R.drawable.delivery_00_true);
                imageDelivery01.setImageResource(R.drawable.delivery_01_true);
                imageDelivery02.setImageResource(R.drawable.delivery_cancel);
                imageDelivery03.setImageResource(R.drawable.delivery_03_false);
                imageDelivery04.setImageResource(R.drawable.delivery_04_false);

                textDelivery02.setText(R.string.cancelling_order);
                textStateDelivery.setText(R.string.request_canceled_administration);
                if (!stateWeb.notes.equals(""))
                    textStateDelivery.setText(stateWeb.notes);
                return;
            }

            imageDelivery00.setImageResource(R.drawable.delivery_00_true);

            // Each step icon turns on once the state reaches its number. For example, state 2
            // turns on steps 1 and 2 and leaves steps 3 and 4 off.
            if (stateWeb.state >= 1)
                imageDelivery01.setImageResource(R.drawable.delivery_01_true);
            else
                imageDelivery01.setImageResource(R.drawable.delivery_01_false);

            if (stateWeb.state >= 2)
                imageDelivery02.setImageResource(R.drawable.delivery_02_true);
            else
                imageDelivery02.setImageResource(R.drawable.delivery_02_false);

            if (stateWeb.state >= 3)
                imageDelivery03.setImageResource(R.drawable.delivery_03_true);
            else
                imageDelivery03.setImageResource(R.drawable.delivery_03_false);

            if (stateWeb.state >= 4)
                imageDelivery04.setImageResource(R.drawable.delivery_04_true);
            else
                imageDelivery04.setImageResource(R.drawable.delivery_04_false);

            if (stateWeb.state == 0)
                textStateDelivery.setText(R.string.pending_management_approval);
            if (stateWeb.state == 1)
                textStateDelivery.setText(R.string.receipt_request);
            if (stateWeb.state == 2)
                textStateDelivery.setText(R.string.approved_under_processing);
            if (stateWeb.state == 3)
                textStateDelivery.setText(R.string.request_under_processing_delivery);
            if (stateWeb.state == 4)
                textStateDelivery.setText(R.string.successfully_delivered);

            textDelivery02.setText(R.string.preparation);

            // Server notes, when present, replace the status text chosen above.
            if (!stateWeb.notes.equals(""))
                textStateDelivery.setText(stateWeb.notes);

            // The daily order number row is shown only when the server sends one.
            if (!stateWeb.numberDay.equals("")) {
                textNumberDelivery.setText(getString(R.string.order_no) + ": " + stateWeb.numberDay);
                findViewById(R.id.layoutNumberDelivery).setVisibility(View.VISIBLE);
            } else
                findViewById(R.id.layoutNumberDelivery).setVisibility(View.GONE);

            isAttachBill = stateWeb.isAttachBill;
            // imagePdf is only assigned in last-bill mode, which is the only mode that calls
            // stateBill.
            imagePdf.setEnabled(isAttachBill);
        } catch (Exception e) {
            Global.addError("Error061", e);
        }
    }

    /**
     * True only in last-bill mode, from onCreate to finish; queued posts and workers check it
     * before polling again.
     */
    private boolean isEnableOrderState = false;
    /**
     * The current one-shot Timer; checkOrderState cancels it before replacing it, and finish
     * cancels it.
     */
    private Timer timer;

    /**
     * One-shot timer; refreshOrder reschedules it, so polling repeats every delay ms (60000 = one
     * minute) for as long as isEnableOrderState stays true. Each round cancels the Timer of the
     * round before, so a refresh tap does not start a second chain.
     */
    private synchronized void checkOrderState(int delay) {
        if (!isEnableOrderState)
            return;

        // The handler is created on the calling thread, but it is bound to the main looper.
        final Handler handler = new Handler(Looper.getMainLooper());
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                // The handler posts to the main thread, so refreshOrder runs there and not on the
                // timer thread.
                handler.post(new Runnable() {
                    public void run() {
                        if (isEnableOrderState)
                            refreshOrder();
                    }
                });
            }
        };
        timer.schedule(doAsynchronousTask, delay);
    }

    /**
     * Fetches the bill state on a worker thread, updates the UI through runOnUiThread, then
     * schedules the next check a minute later.
     */
    private void refreshOrder() {
        new Thread() {
            public void run() {
                try {
                    final AppClass.TStateWeb stateWeb = Sync.network.checkStateBill(Setting.paymentBill);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                stateBill(stateWeb);
                            } catch (Exception e) {
                                Global.addError("Error047", e);
                            }
                        }
                    });
                    // This is called from the worker thread; the synchronized checkOrderState
                    // guards the timer swap. If checkStateBill throws, this line is skipped and
                    // polling stops until refresh is tapped.
                    checkOrderState(60000);
                } catch (Exception e) {
                    Global.addError("Error047", e);
                }
            }
        }.start();
    }

    @Override
    public void finish() {
        // The flag is cleared first, so a worker already running finds checkOrderState returning
        // at once and no new timer is scheduled.
        isEnableOrderState = false;
        if (timer != null)
            timer.cancel();
        super.finish();
    }

    @Override
    public void confirmationPayment(String response) {
        try {
            // A fresh bill GUID is created after a confirmed online payment, which is always sent
            // with payType 2 and the all-zero table GUID. Here the payment is stored in Setting
            // before it is sent.
            String billGUID = Global.newGuid();
            Global.showMes(R.string.mes_purchased_successfully);
            String notes = ((EditText) findViewById(R.id.editNotes)).getText().toString();
            // The amount is stored as text, together with the gateway response and referenceBill,
            // before Sync sends the payment.
            Setting.setPayment(billGUID, referenceBill, response, Double.toString(paymentAmount), notes, indexAddress);
            Sync.sendPayment(this, billGUID, referenceBill, paymentAmount, notes, indexAddress, 2, getTypeBill(),
                    Global.nullGUID);
            super.confirmationPayment(response);
        } catch (Exception e) {
            Global.addError("Error047", e);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Errors from adapter.destroy are swallowed, so super.onDestroy is always reached.
            if (adapter != null)
                adapter.destroy();
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
