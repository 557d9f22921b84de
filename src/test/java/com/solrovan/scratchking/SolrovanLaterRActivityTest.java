/*
 * Checks the confirmation screen shown after a redeem request. It shows the header and message
 * from the Parse config class and keeps the layout's own texts when the class is empty. Each test
 * clears the class first, then waits for the scroll view to become visible, which happens once
 * loading has ended.
 */
package com.solrovan.scratchking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

public class SolrovanLaterRActivityTest extends AppTest {
    @Before
    public void clearConfig() throws Exception {
        ParseRest.clear(string(R.string.parse_config_object));
    }

    private SolrovanLaterRActivity confirmation() throws InterruptedException {
        SolrovanLaterRActivity screen = start(SolrovanLaterRActivity.class);
        waitFor(() -> screen.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        return screen;
    }

    private static String text(SolrovanLaterRActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheConfigRowsHeaderAndMessageAndOkCloses() throws Exception {
        // The class name comes from the parse_config_object string, the same name the screen
        // queries.
        ParseRest.create(string(R.string.parse_config_object), "header", "Thank you", "message", "Your voucher comes by mail.");
        SolrovanLaterRActivity screen = confirmation();
        assertEquals("Thank you", text(screen, R.id.final_msg_header));
        assertEquals("Your voucher comes by mail.", text(screen, R.id.final_msg));
        screen.findViewById(R.id.btn_ok).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withNoRowTheLayoutsTextStays() throws Exception {
        // "Request received" is the layout's own header text.
        assertEquals("Request received", text(confirmation(), R.id.final_msg_header));
    }
}
