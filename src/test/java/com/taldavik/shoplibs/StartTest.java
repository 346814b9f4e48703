/*
 * Checks start-up against the shop server: a normal start syncs the seeded group and materials
 * into the local database and shows the main screen, and a start against a closed port shows the
 * reconnect view, whose click retries once the server is back.
 */
package com.taldavik.shoplibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

/** Start-up with sync from the shop server, and an unreachable server. */
public class StartTest extends ShopTest {

    @Test
    public void startSyncsAndShowsMainScreen() throws Exception {
        shopRows();
        MainApp act = startApp();
        assertEquals(View.VISIBLE, act.findViewById(R.id.include_main).getVisibility());
        assertEquals(1, Global.con.getCount("Groups", ""));
        assertEquals(2, Global.con.getCount("Materials", ""));
        assertTrue(texts(act.findViewById(R.id.include_main)).contains("Orange"));
        assertEquals(false, UpdateNetwork.isUseSSL);
    }

    @Test
    public void unreachableServerShowsReconnectThatRetries() throws Exception {
        String url = System.getProperty("shop.db.url", "jdbc:mariadb://127.0.0.1:3306/");
        // Port 1 on localhost refuses the connection; finally restores the URL so the retry and
        // later tests reach the real server.
        System.setProperty("shop.db.url", "jdbc:mariadb://127.0.0.1:1/");
        MainApp act;
        try {
            act = startApp();
            View reconnect = act.findViewById(R.id.textReconnectMain);
            assertEquals(View.VISIBLE, reconnect.getVisibility());
            assertEquals(false, act.isShowProgram);
        } finally {
            System.setProperty("shop.db.url", url);
        }
        // Rows are seeded only after the failed start, so the count after retrying proves the
        // reconnect synced.
        shopRows();
        act.findViewById(R.id.textReconnectMain).performClick();
        idleUntil(() -> act.isShowProgram && !act.isRunProgress);
        assertEquals(2, Global.con.getCount("Materials", ""));
    }
}
