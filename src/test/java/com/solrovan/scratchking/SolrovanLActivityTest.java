/*
 * Exercises the first-launch screen against a live Parse Server. Each test first empties the intro
 * class, may then seed a row, and starts the screen. It waits for the progress view to be gone
 * before reading anything. The tests pin down which intro text shows. They check that skip stores
 * a ten-character code locally and on the server and moves to the menu. They check that later
 * launches go straight to the menu, and that the agree box gates both buttons.
 */
package com.solrovan.scratchking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SolrovanLActivityTest extends AppTest {
    @Before
    public void clearIntro() throws Exception {
        ParseRest.clear("intro");
    }

    private SolrovanLActivity firstLaunch() throws InterruptedException {
        SolrovanLActivity screen = start(SolrovanLActivity.class);
        // GONE progress marks that the intro query has answered.
        waitFor(() -> screen.findViewById(R.id.progress).getVisibility() == View.GONE);
        return screen;
    }

    private String intro() throws InterruptedException {
        return ((TextView) firstLaunch().findViewById(R.id.textView2)).getText().toString();
    }

    @Test
    public void anIntroRowWhoseInputIsTrueShowsItsText() throws Exception {
        // The text is shown as rendered markup, so "Read our <b>rules</b>" reads back as "Read our
        // rules".
        ParseRest.create("intro", "input", true, "text", "Read our <b>rules</b>");
        assertEquals("Read our rules", intro());
    }

    @Test
    public void withNoIntroRowOrInputFalseTheDefaultPrivacyLineShows() throws Exception {
        String line = "I have read and agree to the PRIVACY POLICY";
        assertEquals(line, intro());
        // A row whose input is false is treated the same as no row at all.
        ParseRest.create("intro", "input", false, "text", "not shown");
        assertEquals(line, intro());
    }

    @Test
    public void skipStoresOneCodeHereAndOnTheServerThenLaterLaunchesGoToTheMenu() throws Exception {
        SolrovanLActivity screen = firstLaunch();
        View skip = screen.findViewById(R.id.btn_2);
        skip.performClick();
        String code = prefs.getString(string(R.string.shared_pref_key_refer_code), null);
        // The code is ten uppercase letters or digits.
        assertTrue(code.matches("[A-Z0-9]{10}"));
        assertEquals(SolrovanMActivity.class, nextStarted(screen));
        assertTrue(screen.isFinishing());
        // A second click keeps the same stored code.
        skip.performClick();
        assertEquals(code, prefs.getString(string(R.string.shared_pref_key_refer_code), null));
        // The referral row is written in the background, so the test polls until exactly one row
        // holds the code.
        waitFor(() -> ParseRest.find(string(R.string.parse_refer_object), "code", code).length() == 1);

        // With a code already stored, the screen forwards to the menu and finishes at once.
        SolrovanLActivity later = start(SolrovanLActivity.class);
        assertEquals(SolrovanMActivity.class, nextStarted(later));
        assertTrue(later.isFinishing());
    }

    @Test
    public void anUntickedBoxGivesAToastAndATickedOneOpensCodeEntry() throws Exception {
        SolrovanLActivity screen = firstLaunch();
        CheckBox agree = screen.findViewById(R.id.checkBox1);
        // With the box unticked, both buttons only show the terms toast. Nothing starts and no
        // code is stored.
        agree.setChecked(false);
        screen.findViewById(R.id.btn_1).performClick();
        screen.findViewById(R.id.btn_2).performClick();
        assertEquals(string(R.string.terms_error), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(screen));
        assertNull(prefs.getString(string(R.string.shared_pref_key_refer_code), null));

        agree.setChecked(true);
        screen.findViewById(R.id.btn_1).performClick();
        assertEquals(SolrovanReferralCActivity.class, nextStarted(screen));
    }
}
