/*
 * Covers the main menu: its six-tile grid, the coin balance in the action bar, the offline popup
 * and the daily check-in tile. Tiles are clicked through the grid's item listener. Tile 2 is
 * check-in and opens no screen, so the navigation test skips it. The check-in test follows the
 * coins preference and the stored current date.
 */
package com.solrovan.scratchking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

public class SolrovanMActivityTest extends AppTest {

    static void clickTile(SolrovanMActivity menu, int position) {
        clickItem(menu.findViewById(R.id.mobile_list), position);
    }

    @Test
    public void sixTilesOpenTheirScreensAndTheActionBarShowsTheBalance() {
        // commit writes synchronously, so the menu reads 1234 on create. The action bar then shows
        // coins_header followed by 1234.
        prefs.edit().putInt(string(R.string.coins), 1234).commit();
        SolrovanMActivity menu = start(SolrovanMActivity.class);
        assertTrue(textOf(menu.getWindow().getDecorView()).contains(string(R.string.coins_header) + "1234"));

        assertEquals(6, ((GridView) menu.findViewById(R.id.mobile_list)).getCount());
        // The null at index 2 stands for the check-in tile, which starts no activity.
        Class<?>[] screens = {SolrovanSpinActivity.class, SolrovanScratchCActivity.class, null,
                SolrovanSActivity.class, SolrovanRActivity.class, SolrovanOActivity.class};
        for (int i = 0; i < screens.length; i++) {
            if (screens[i] != null) {
                clickTile(menu, i);
                assertEquals(screens[i], nextStarted(menu));
            }
        }
    }

    @Test
    public void offlineShowsTryAgainWhichChecksAgain() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the device counts as offline, so the internet_error popup opens.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start(SolrovanMActivity.class);
        Dialog first = latestDialog();
        assertTrue(dialogText().contains(string(R.string.internet_error)));

        // Retrying while still offline replaces the popup with a new one that is showing.
        clickDialogButton();
        Dialog second = latestDialog();
        assertNotSame(first, second);
        assertTrue(second.isShowing());

        // Once connected, a retry closes the popup and no new dialog appears.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        clickDialogButton();
        assertSame(second, latestDialog());
        assertFalse(second.isShowing());
    }

    @Test
    public void checkInPaysOncePerDayAndOkShowsAnAd() {
        int coins = app.getResources().getInteger(R.integer.check_in_coins);
        SolrovanMActivity menu = start(SolrovanMActivity.class);
        clickTile(menu, 2);
        assertTrue(dialogText().contains(string(R.string.success_check_in) + "\n" + string(R.string.nice_msg)));
        assertEquals(coins, prefs.getInt(string(R.string.coins), 0));
        // The balance in the action bar shows the new total only after the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(textOf(menu.getWindow().getDecorView()).contains(string(R.string.coins_header) + coins));
        // Pressing OK in the check-in popup replaces loadedAd with a different object.
        Object ad = menu.loadedAd;
        clickDialogButton();
        assertNotSame(ad, menu.loadedAd);

        // A second check-in on the same day fails and leaves the coins unchanged.
        clickTile(menu, 2);
        assertTrue(dialogText().contains(string(R.string.unsuccessful_check_in) + "\n" + string(R.string.oops_msg)));
        assertEquals(coins, prefs.getInt(string(R.string.coins), 0));

        // Back-dating the stored date and rerunning the application's onCreate, as a next-day
        // launch does, lets the tile pay again. The balance goes from coins to 2 × coins.
        prefs.edit().putString(string(R.string.shared_pref_key_current_date), "2000-01-01").commit();
        app.onCreate();
        clickTile(menu, 2);
        assertEquals(2 * coins, prefs.getInt(string(R.string.coins), 0));
    }
}
