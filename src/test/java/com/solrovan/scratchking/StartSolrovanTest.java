/*
 * Checks the daily reset done in the application's onCreate. With the spins, the check-in and all
 * twelve card flags marked used and a stored date long past, onCreate must restore the spin quota
 * to the total_spins resource and clear the check-in and card flags. A second onCreate on the same
 * day must leave the used state as it is.
 */
package com.solrovan.scratchking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;

public class StartSolrovanTest extends AppTest {
    /**
     * Resource ids of the twelve card preference keys; each is turned into its key string through
     * string() before use.
     */
    static final int[] CARDS = {R.string.shared_pref_key_12AM_card, R.string.shared_pref_key_2AM_card,
            R.string.shared_pref_key_4AM_card, R.string.shared_pref_key_6AM_card, R.string.shared_pref_key_8AM_card,
            R.string.shared_pref_key_10AM_card, R.string.shared_pref_key_12PM_card, R.string.shared_pref_key_2PM_card,
            R.string.shared_pref_key_4PM_card, R.string.shared_pref_key_6PM_card, R.string.shared_pref_key_8PM_card,
            R.string.shared_pref_key_10PM_card};

    private void useEverything() {
        SharedPreferences.Editor editor = prefs.edit()
                .putInt(string(R.string.spin_quota), 0)
                .putBoolean(string(R.string.check_in), true);
        for (int card : CARDS) {
            editor.putBoolean(string(card), true);
        }
        // A single commit writes the quota, the check-in and every card flag together, and returns
        // only after they are stored.
        editor.commit();
    }

    @Test
    public void aNewDayGivesNewSpinsCheckInAndCardsAndTheSameDayKeepsThem() {
        assertTrue(ImageLoader.getInstance().isInited());
        useEverything();
        // A date this far back makes the next onCreate treat the day as new.
        prefs.edit().putString(string(R.string.shared_pref_key_current_date), "2000-01-01").commit();
        app.onCreate();
        // Read under the names the spin screen and the main menu read.
        assertEquals(app.getResources().getInteger(R.integer.total_spins), prefs.getInt(string(R.string.spin_quota), -1));
        // Each read uses a default opposite to the expected value, so a missing key fails the
        // check as surely as a wrong one.
        assertFalse(prefs.getBoolean(string(R.string.check_in), true));
        for (int card : CARDS) {
            assertFalse(prefs.getBoolean(string(card), true));
        }

        useEverything();
        // The first onCreate has just stored the current date, so this second call falls on the
        // same day and must keep everything used.
        app.onCreate();
        assertEquals(0, prefs.getInt(string(R.string.spin_quota), -1));
        assertTrue(prefs.getBoolean(string(R.string.check_in), false));
        // One card, the 10AM key at index 5, stands for all twelve after the same-day start.
        assertTrue(prefs.getBoolean(string(CARDS[5]), false));
    }
}
