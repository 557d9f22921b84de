/*
 * Checks the options list. Item 0 opens privacy_url. Item 1 opens market_url followed by the
 * package name. The home up item finishes the screen. When only an https viewer is installed and
 * activity checks are on, the rating link instead uses market_url_browser plus the package name.
 */
package com.solrovan.scratchking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;

import org.junit.Test;

public class SolrovanOActivityTest extends AppTest {
    private static String nextUrl(SolrovanOActivity screen) {
        // Takes the next started intent off the queue and returns its data URI as text.
        return shadowOf(screen).getNextStartedActivity().getDataString();
    }

    @Test
    public void privacyAndRateOpenTheirUrlsAndUpCloses() {
        SolrovanOActivity screen = start(SolrovanOActivity.class);
        ListView list = screen.findViewById(R.id.list);
        clickItem(list, 0);
        assertEquals(string(R.string.privacy_url), nextUrl(screen));
        clickItem(list, 1);
        assertEquals(string(R.string.market_url) + app.getPackageName(), nextUrl(screen));

        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withNoStoreAppRateOpensTheStoresWebUrl() {
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        // Only a component answering VIEW with category DEFAULT on https is installed, so the
        // store link has no handler.
        installActivity(new ComponentName("browser", "Browser"), web);
        // With activity checks on, startActivity throws ActivityNotFoundException for an intent no
        // activity resolves, as on a device. The screen must then fall back to the web URL.
        shadowOf(app).checkActivities(true);
        SolrovanOActivity screen = start(SolrovanOActivity.class);
        clickItem(screen.findViewById(R.id.list), 1);
        assertEquals(string(R.string.market_url_browser) + app.getPackageName(), nextUrl(screen));
    }
}
