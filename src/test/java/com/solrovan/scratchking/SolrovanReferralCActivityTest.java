/*
 * Checks the referral code entry screen against a live Parse Server. The first test plays two
 * devices in turn on one preferences file. The friend skips and gets a code. The preferences are
 * then cleared, and the user enters the friend's code. That raises the friend's total_referrals to
 * 1 and gives the user a different code of their own. The second test checks the code format rule
 * on the field.
 */
package com.solrovan.scratchking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import org.junit.Test;

public class SolrovanReferralCActivityTest extends AppTest {
    private String code() {
        return prefs.getString(string(R.string.shared_pref_key_refer_code), null);
    }

    @Test
    public void skipStoresTheOwnCodeAndAFriendsValidCodeRaisesItsTotalOnTheServer() throws Exception {
        String referral = string(R.string.parse_refer_object);
        ParseRest.clear(referral);
        SolrovanReferralCActivity friend = start(SolrovanReferralCActivity.class);
        friend.findViewById(R.id.btn_2).performClick();
        String friendCode = code();
        assertEquals(SolrovanMActivity.class, nextStarted(friend));
        // The friend's row is written in the background, so the test polls until it exists.
        waitFor(() -> ParseRest.find(referral, "code", friendCode).length() == 1);

        // Clearing removes the friend's stored code, so the screen sees a fresh install.
        prefs.edit().clear().commit(); // the user's own device
        SolrovanReferralCActivity user = start(SolrovanReferralCActivity.class);
        ((EditText) user.findViewById(R.id.signinReferral)).setText(friendCode);
        user.findViewById(R.id.btn_1).performClick();
        assertEquals(SolrovanMActivity.class, nextStarted(user));
        assertNotEquals(friendCode, code());
        // Both the friend's raised total and the user's own row are written in the background, so
        // the test polls until both hold.
        waitFor(() -> ParseRest.find(referral, "code", friendCode).optJSONObject(0).optInt("total_referrals") == 1
                && ParseRest.find(referral, "code", code()).length() == 1);
    }

    @Test
    public void aCodeThatIsNotTenWordCharactersIsRefusedOnTheField() {
        SolrovanReferralCActivity screen = start(SolrovanReferralCActivity.class);
        EditText field = screen.findViewById(R.id.signinReferral);
        // This value is ten characters long, but the hyphen is not a word character, so the field
        // refuses it.
        field.setText("ABCDE-1234");
        screen.findViewById(R.id.btn_1).performClick();
        assertEquals(string(R.string.referral_code_error), field.getError().toString());
        assertNull(nextStarted(screen));
        assertNull(code());
    }
}
