/*
 * Checks the share screen. It shows the stored referral code and its total from the server. It
 * shares the code through a chooser or directly to the whats_app_package app. It shows a toast
 * when the target of btn_1 is not installed. Before each test, the referral class is emptied and
 * CODE is stored as this device's code, so the server totals start from nothing.
 */
package com.solrovan.scratchking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SolrovanSActivityTest extends AppTest {
    /**
     * Ten characters long, the same length as generated codes.
     */
    private static final String CODE = "SHARE12345";

    @Before
    public void storeCode() throws Exception {
        ParseRest.clear(string(R.string.parse_refer_object));
        prefs.edit().putString(string(R.string.shared_pref_key_refer_code), CODE).commit();
    }

    private String totalShown() throws InterruptedException {
        SolrovanSActivity screen = start(SolrovanSActivity.class);
        // GONE progress marks that the server has answered.
        waitFor(() -> screen.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals(CODE, ((TextView) screen.findViewById(R.id.referral_code)).getText().toString());
        return ((TextView) screen.findViewById(R.id.total_referrals)).getText().toString();
    }

    @Test
    public void showsTheCodeAndItsTotalFromTheServer() throws Exception {
        ParseRest.create(string(R.string.parse_refer_object), "code", CODE, "total_referrals", 3);
        assertEquals("3", totalShown());
    }

    @Test
    public void showsZeroWithNoRowOrNoTotal() throws Exception {
        // "0" shows both with no row and with a row that lacks total_referrals.
        assertEquals("0", totalShown());
        ParseRest.create(string(R.string.parse_refer_object), "code", CODE);
        assertEquals("0", totalShown());
    }

    @Test
    public void sharesTheCodeThroughTheChooserOrAnInstalledAppAndSaysWhenNotInstalled() throws Exception {
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // An activity answering MAIN/LAUNCHER is registered under the whats_app_package package.
        // That makes this the installed share target, and btn_1's target is absent.
        installActivity(new ComponentName(string(R.string.whats_app_package), "Main"), launcher);
        SolrovanSActivity screen = start(SolrovanSActivity.class);

        screen.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The share button wraps a send intent in a chooser. The inner intent is carried in
        // EXTRA_INTENT, and its text ends with the code.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("My Referral code : " + CODE));

        screen.findViewById(R.id.btn_2).performClick();
        send = shadowOf(screen).getNextStartedActivity();
        // The direct share is bound to that package through the intent's package field.
        assertEquals(string(R.string.whats_app_package), send.getPackage());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("My Referral code : " + CODE));

        screen.findViewById(R.id.btn_1).performClick();
        // Nothing starts, and the screen shows application_not_exist as a toast.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(string(R.string.application_not_exist), ShadowToast.getTextOfLatestToast());
    }
}
