/*
 * Robolectric tests of the spin screen: each test seeds the shared preferences with a spin quota
 * and 1000 coins, then starts the activity. It starts the wheel through the button or directly,
 * then runs the main looper past the spin. Finally it checks the stored coins and quota, the spins
 * label, the dialog text and the coins header.
 */
package com.solrovan.scratchking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;

import java.time.Duration;

import wheel.library.LuckyWheelView;

public class SolrovanSpinActivityTest extends AppTest {
    private SolrovanSpinActivity spinWith(int spins) {
        prefs.edit().putInt(string(R.string.spin_quota), spins).putInt(string(R.string.coins), 1000).commit();
        return start(SolrovanSpinActivity.class);
    }

    private static void waitForTheWheel() {
        // Ten seconds of looper time run past the stub wheel's 4000 ms animation, so its end
        // listener, which reports the chosen item, has fired by the time this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    private int coins() {
        return prefs.getInt(string(R.string.coins), 0);
    }

    @Test
    public void aSpinCreditsThePrizeItStopsOnAndUsesOneSpin() {
        SolrovanSpinActivity screen = spinWith(2);
        screen.findViewById(R.id.btn_wheel).performClick();
        waitForTheWheel();
        LuckyWheelView wheel = screen.findViewById(R.id.luckyWheel);
        // The pointer is at the top; item i is drawn i tenths of a turn clockwise from it.
        int stoppedOn = Math.round((360 - wheel.getRotation() % 360) / 36) % 10;
        int prize = Integer.parseInt(screen.data.get(stoppedOn).text);
        assertEquals(1000 + prize, coins());
        // Using one spin takes the stored quota from 2 to 1, and the -1 default makes a missing
        // key fail as well.
        assertEquals(1, prefs.getInt(string(R.string.spin_quota), -1));
        assertEquals("1", ((TextView) screen.findViewById(R.id.spins_remaining)).getText().toString());
        // A prize of 0 expects the unsuccessful message, and any other prize expects the success
        // text with the amount between its two parts, joined by single spaces.
        assertTrue(dialogText().contains(prize == 0 ? string(R.string.unsuccessful_spin)
                : string(R.string.successful_spin) + " " + prize + " " + string(R.string.successful_spin_coins)));
        // Drains what is still queued on the main looper, so the header is read only after the
        // screen has caught up with the new coin total.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(textOf(screen.getWindow().getDecorView()).contains(string(R.string.coins_header) + coins()));
    }

    @Test
    public void aZeroPrizeSaysSoAndStillUsesASpin() {
        SolrovanSpinActivity screen = spinWith(1);
        ((LuckyWheelView) screen.findViewById(R.id.luckyWheel)).startLuckyWheelWithTargetIndex(3);
        waitForTheWheel();
        assertTrue(dialogText().contains(string(R.string.unsuccessful_spin)));
        assertEquals(1000, coins());
        // A spin is used even though nothing is won: the quota goes from 1 to 0.
        assertEquals(0, prefs.getInt(string(R.string.spin_quota), -1));
    }

    @Test
    public void withNoSpinsLeftThePopupSaysSoAndTheWheelStays() {
        SolrovanSpinActivity screen = spinWith(0);
        screen.findViewById(R.id.btn_wheel).performClick();
        // The refusal is checked right after the click, before any looper time passes, so it must
        // appear at once.
        assertTrue(dialogText().contains(string(R.string.spin_over_msg)));
        waitForTheWheel();
        // After the wait, a rotation of exactly 0 shows that no spin was started.
        assertEquals(0f, screen.findViewById(R.id.luckyWheel).getRotation(), 0f);
        assertEquals(1000, coins());
    }
}
