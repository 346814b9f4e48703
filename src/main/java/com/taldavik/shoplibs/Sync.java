/*
 * Holds one static UpdateNetwork and sends orders and payments, syncs and fetches the version
 * through it. createNetwork must run first. Each other call returns without action when network is
 * null or no connection is available. Whether orders and payments are sent depends on
 * Setting.customerGUID, where an empty value means no login. Exceptions are logged, not rethrown.
 */
package com.taldavik.shoplibs;

import arb.mhm.arbstandard.ArbInternet;

public class Sync {

    public static UpdateNetwork network = null;

    /**
     * Replaces any earlier network object. It stays assigned even when excute returns false, so
     * later calls still use it.
     */
    public static boolean createNetwork() {
        try {
            network = new UpdateNetwork();
            return network.excute(Global.act, Global.con);
        } catch (Exception ex) {
            Global.addError("Error128", ex);
            return false;
        }
    }

    /**
     * Does nothing silently when offline or before createNetwork.
     */
    public static void syncAuto() {
        try {
            if (!ArbInternet.isNetworkAvailable(Global.act)) return;
            if (network != null) {
                network.syncStart();
            }
        } catch (Exception Ex) {
            Global.addError("Error124", Ex);
        }
    }

    private static void sendBillGUID(BaseActivity activity, String billGUID, String notes, int indexAddress, int payType, int typeBill, String tableGUID) {
        try {
            // Without a login, an order is sent only when it has a table GUID and receiving without login is allowed
            if (Setting.customerGUID.equals("") && (tableGUID.equals(Global.nullGUID) || !Setting.isAllowReceivingwithoutLogin))
                return;
            // The connection and network checks come after the login check, so every skipped case
            // returns without telling the caller.
            if (!ArbInternet.isNetworkAvailable(Global.act)) return;
            if (network == null) return;
            // With no login, the zero GUID is sent as the customer GUID. The guard above allows
            // this only when the table GUID is not the zero GUID.
            String customerGUID = Setting.customerGUID;
            if (customerGUID.equals("") && !tableGUID.equals(Global.nullGUID)) {
                customerGUID = Global.nullGUID;
            }
            network.sendOrder(activity, customerGUID, billGUID, notes, indexAddress, payType, typeBill, tableGUID);
        } catch (Exception Ex) {
            Global.addError("Error125", Ex);
        }
    }


    /**
     * Unlike orders, a payment always needs a logged-in customer, whatever the table.
     */
    public static void sendPayment(BaseActivity activity, String billGUID, String reference, double paymentAmount, String paymentNotes, int indexAddress, int payType, int typeBill, String tableGUID) {
        try {
            if (Setting.customerGUID.equals("")) return;
            if (!ArbInternet.isNetworkAvailable(Global.act)) return;
            if (network == null) return;
            network.sendPayment(activity, Setting.customerGUID, billGUID, reference, paymentAmount, paymentNotes, indexAddress, payType, typeBill, tableGUID);
        } catch (Exception Ex) {
            Global.addError("Error126", Ex);
        }
    }


    /**
     * Returns true in every path, including when sendBillGUID skipped the order, so the result
     * does not show whether anything was sent.
     */
    public static boolean sendBill(BaseActivity activity, String billGUID, String notes, int indexAddress, int payType, int typeBill, String tableGUID) {
        try {
            sendBillGUID(activity, billGUID, notes, indexAddress, payType, typeBill, tableGUID);
            return true;
        } catch (Exception Ex) {
            Global.addError("Error127", Ex);
            return true;
        }

    }

    /**
     * Returns 0 both when offline and when createNetwork has not run.
     */
    public static int getVersion() {
        if (!ArbInternet.isNetworkAvailable(Global.act)) return 0;
        if (network == null) return 0;
        return network.getVersion();
    }

}
