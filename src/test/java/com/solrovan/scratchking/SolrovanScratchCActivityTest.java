/*
 * Checks the scratch-card grid of twelve cards, one for each two-hour slot of the local day. A
 * card's index is the hour of day divided by two. Time is controlled through the JVM's default
 * TimeZone. Before each test the offset is shifted so the local clock sits one hour into its slot,
 * and after each test the starting zone is restored. The first test checks the icons, the reward
 * and the one-scratch-per-card rule. The second moves the clock two slots on while the screen is
 * open.
 */
package com.solrovan.scratchking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.cooltechworks.views.ScratchTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class SolrovanScratchCActivityTest extends AppTest {
    /**
     * Captured when JUnit builds the instance for each test, before any shift, so restoreClock
     * puts back the zone the test started with.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /** Moves the local clock on by the given milliseconds, through the default time zone. */
    private static void shiftClock(long millis) {
        long now = System.currentTimeMillis();
        // The replacement zone has a fixed offset, equal to the current offset plus millis, with
        // no daylight saving. The int cast holds for totals within about ±24 days.
        TimeZone.setDefault(new SimpleTimeZone((int) (TimeZone.getDefault().getOffset(now) + millis), "shifted"));
    }

    /** Puts the local clock an hour into its two-hour slot, so no slot ends while a test runs. */
    @Before
    public void clockInMidSlot() {
        long now = System.currentTimeMillis();
        // Local milliseconds modulo 7200000 give the time elapsed in the current even-hour slot.
        // At 13:30 that is 5400000, so the shift is −1800000 and the clock reads 13:00. At 12:10
        // the shift is +50 minutes, which also gives 13:00.
        shiftClock(3600000 - (now + zone.getOffset(now)) % 7200000);
    }

    @After
    public void restoreClock() {
        TimeZone.setDefault(zone);
    }

    private static int icon(GridView grid, int position) {
        // Builds a fresh card view and returns the resource id that its drawable was created from.
        View card = grid.getAdapter().getView(position, null, grid);
        return shadowOf(((ImageView) card.findViewById(R.id.image_view)).getDrawable()).getCreatedFromResId();
    }

    private static void drag(View view, float y) {
        long time = SystemClock.uptimeMillis();
        // Sends one horizontal stroke across the full width at height y, with every event at the
        // same timestamp.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, view.getWidth(), y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, view.getWidth(), y, 0));
    }

    @Test
    public void theCurrentCardScratchesOnceForItsCoinsAndOtherCardsGiveAnError() {
        // The slot index runs from 0 to 11. At 13:00 it is 6.
        int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) / 2;
        // The next slot, wrapping 11 to 0. At 13:00, now is 6 and other is 7.
        int other = (now + 1) % 12;
        // CARDS holds string resource ids. The string for other is the key that marks that card as
        // scratched.
        prefs.edit().putBoolean(string(StartSolrovanTest.CARDS[other]), true).commit();
        SolrovanScratchCActivity screen = start(SolrovanScratchCActivity.class);
        GridView grid = screen.findViewById(R.id.mobile_list);
        assertEquals(12, grid.getCount());
        for (int i = 0; i < 12; i++) {
            // Scratched beats every other state, so when other wraps to 0 at now = 11, card 0
            // shows done rather than expired.
            int expected = i == other ? R.drawable.farewell_done : i == now ? R.drawable.farewell_now
                    : i < now ? R.drawable.farewell_expired : R.drawable.farewell_time;
            assertEquals(expected, icon(grid, i));
        }

        clickItem(grid, other);
        assertTrue(dialogText().contains(string(R.string.scratch_error)));
        clickDialogButton();

        clickItem(grid, now);
        Dialog popup = latestDialog();
        ScratchTextView card = popup.findViewById(R.id.scratch);
        int reward = Integer.parseInt(card.getText().toString());
        // The card's hidden text is the reward, which lies between 100 and 199.
        assertTrue(reward >= 100 && reward <= 199);
        drag(card, card.getHeight() * 0.2f);
        // One stroke near the top does not reveal enough, so OK stays invisible. The three later
        // strokes complete the scratch, and the reward is then credited and the card marked done.
        assertEquals(View.INVISIBLE, popup.findViewById(R.id.btn_ok).getVisibility());
        drag(card, card.getHeight() * 0.5f);
        drag(card, card.getHeight() * 0.8f);
        drag(card, card.getHeight() * 0.5f);
        assertEquals(reward, prefs.getInt(string(R.string.coins), 0));
        assertTrue(prefs.getBoolean(string(StartSolrovanTest.CARDS[now]), false));
        assertEquals(R.drawable.farewell_done, icon(grid, now));
        // The action bar balance shows the reward only after the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(textOf(screen.getWindow().getDecorView()).contains(string(R.string.coins_header) + reward));
        popup.findViewById(R.id.btn_ok).performClick();
        assertTrue(!popup.isShowing());

        // A card that has been scratched refuses a second tap.
        clickItem(grid, now);
        assertTrue(dialogText().contains(string(R.string.scratch_error)));
    }

    @Test
    public void aTapAfterTheTwoHourSlotChangesFollowsTheNewSlot() {
        int was = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) / 2;
        SolrovanScratchCActivity screen = start(SolrovanScratchCActivity.class);
        GridView grid = screen.findViewById(R.id.mobile_list);
        // The clock moves on four hours, two slots, while the screen stays open.
        shiftClock(4 * 3600000);
        // The clock started one hour into a slot, so after four hours it sits one hour into slot
        // (was + 2) mod 12.
        int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) / 2;
        // The slot current when the screen opened now gives the error, and the new slot opens the
        // scratch popup.
        clickItem(grid, was);
        assertTrue(dialogText().contains(string(R.string.scratch_error)));
        clickDialogButton();
        clickItem(grid, now);
        assertTrue(latestDialog().findViewById(R.id.scratch) != null);
    }
}
