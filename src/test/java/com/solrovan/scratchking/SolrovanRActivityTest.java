/*
 * Checks the voucher grid. Its eight images load from assets through the image loader. A tap
 * compares the balance with the voucher's tier. When the balance is short, the tier's error shows
 * in a popup. Otherwise the request screen starts with the type and tier as extras, and the grid
 * finishes.
 */
package com.solrovan.scratchking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;

public class SolrovanRActivityTest extends AppTest {
    private SolrovanRActivity redeemWith(int coins) {
        prefs.edit().putInt(string(R.string.coins), coins).commit();
        return start(SolrovanRActivity.class);
    }

    @Test
    public void eightVoucherImagesLoadFromAssets() throws InterruptedException {
        GridView grid = redeemWith(0).findViewById(R.id.mobile_list);
        assertEquals(8, grid.getCount());
        // The views are built once and kept, so waitFor polls the same views whose loads are under
        // way.
        View[] vouchers = new View[8];
        for (int i = 0; i < 8; i++) {
            vouchers[i] = grid.getAdapter().getView(i, null, grid);
        }
        // A voucher counts as loaded when its progress bar is GONE and its image holds a drawable.
        // The loader's callbacks arrive when waitFor idles the looper.
        waitFor(() -> {
            for (View voucher : vouchers) {
                if (voucher.findViewById(R.id.progress_bar).getVisibility() != View.GONE
                        || ((ImageView) voucher.findViewById(R.id.image_view_icon)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void aVoucherAboveTheBalanceGivesItsTiersErrorElseOpensTheRequest() {
        // 39999 is one coin below the 40000 tier of position 7, so that tap fails. Position 2 is a
        // "tm" voucher at 15000, which the balance covers.
        SolrovanRActivity screen = redeemWith(39999);
        clickItem(screen.findViewById(R.id.mobile_list), 7);
        assertTrue(dialogText().contains(string(R.string.error_msg_40000)));
        assertNull(shadowOf(screen).getNextStartedActivity());

        clickItem(screen.findViewById(R.id.mobile_list), 2);
        Intent request = shadowOf(screen).getNextStartedActivity();
        assertEquals(SolrovanProcessRActivity.class, classOf(request));
        assertEquals("tm", request.getStringExtra(string(R.string.extra_redeem_key)));
        assertEquals("15000", request.getStringExtra(string(R.string.extra_coins_key)));
        assertTrue(screen.isFinishing());
    }
}
