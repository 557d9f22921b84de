/*
 * Checks the redeem request form for two voucher types. request seeds 25000 coins and starts the
 * screen with the redeem type and coin tier as extras. It submits an invalid entry, which only
 * sets an error on the field and changes nothing. It then submits a valid one, which deducts the
 * tier and opens the confirmation screen.
 */
package com.solrovan.scratchking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

public class SolrovanProcessRActivityTest extends AppTest {
    private void request(String type, String tier, String bad, String good) {
        prefs.edit().putInt(string(R.string.coins), 25000).commit();
        Intent intent = new Intent(app, SolrovanProcessRActivity.class)
                .putExtra(string(R.string.extra_redeem_key), type)
                .putExtra(string(R.string.extra_coins_key), tier);
        SolrovanProcessRActivity screen = start(SolrovanProcessRActivity.class, intent);
        EditText field = screen.findViewById(R.id.signinReferral);
        field.setText(bad);
        screen.findViewById(R.id.btn_2).performClick();
        // A refused entry sets an error on the field, starts nothing and keeps the balance.
        assertTrue(field.getError() != null);
        assertNull(nextStarted(screen));
        assertEquals(25000, prefs.getInt(string(R.string.coins), 0));

        field.setText(good);
        screen.findViewById(R.id.btn_2).performClick();
        assertNull(field.getError());
        // The tier is deducted, so tier "20000" leaves 25000 − 20000 = 5000.
        assertEquals(25000 - Integer.parseInt(tier), prefs.getInt(string(R.string.coins), 0));
        assertEquals(SolrovanLaterRActivity.class, nextStarted(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aMobileNumberMustHaveTenCharacters() {
        // Type "tm" needs ten characters, so five are refused and ten are accepted.
        request("tm", "20000", "98765", "9876543210");
    }

    @Test
    public void anAddressMustBeAnEmail() {
        // Type "pal" needs an email address, so a value without "@" is refused.
        request("pal", "10000", "user.example.com", "user@example.com");
    }
}
