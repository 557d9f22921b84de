/*
 * Lets a new user enter someone else's referral code or skip, then moves on to SolrovanMActivity.
 * Submitting a valid code raises that code's referral counter on Parse; both submit and skip then
 * give this device its own referral code once, saving it in SharedPreferences and as a new Parse
 * row. The Parse calls run in the background and are not waited on, so the next screen opens right
 * away.
 */
package com.solrovan.scratchking;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Random;

import mehdi.sakout.fancybuttons.FancyButton;

public class SolrovanReferralCActivity extends AppCompatActivity {

    FancyButton submitButton;
    FancyButton skipButton;
    EditText editText;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeSharedPreferences();
        setContentView(R.layout.solrovan_activity_referral_c);
        findViews();
        assignButtonActions();
    }

    private void assignButtonActions() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // \w allows letters, digits and underscore, and the length must be exactly 10:
                // "abc123XYZ_" passes, a 9- or 11-character entry gets the error.
                String regex = "^\\w{10,10}$";
                String ref = editText.getText().toString();
                if (ref.matches(regex)) {
                    // Runs in the background; the outcome is never checked, so an unknown code
                    // still lets the user through.
                    increment(editText.getText().toString());
                    storeReferralCode();
                    launchApp();
                } else {
                    editText.setError(getString(R.string.referral_code_error));
                }
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storeReferralCode();
                launchApp();
            }
        });
    }

    private void initializeSharedPreferences() {
        sharedPreferences =
                getSharedPreferences(
                        getString(R.string.app_name),
                        getResources().getInteger(R.integer.private_mode)
                );
        editor = sharedPreferences.edit();
    }

    private void launchApp() {
        Intent intent = new Intent(getApplicationContext(), SolrovanMActivity.class);
        startActivity(intent);
        finish();
    }

    private void findViews() {
        submitButton = findViewById(R.id.btn_1);
        skipButton = findViewById(R.id.btn_2);
        editText = findViewById(R.id.signinReferral);
    }

    private void increment(String referralCode) {

        ParseQuery query = new ParseQuery(
                getString(R.string.parse_refer_object)
        );

        // The entered code is used as a regular-expression pattern; after the check above it holds
        // only word characters, so it acts as a literal text match.
        query.whereMatches(
                getString(R.string.parse_refer_object_column_code),
                referralCode,
                getString(R.string.parse_query_match_identifier)
        );

        query.getFirstInBackground(
                new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object, ParseException e) {
                        // A failed query or a code that matches no row leaves Parse unchanged.
                        if (e != null || object == null) {
                            return;
                        }
                        // Parse increment adds 1 to the counter; saveEventually queues the save so
                        // it can go through later if the device is offline.
                        object.increment(
                                getString(R.string.parse_refer_object_column_total_referrals)
                        );
                        object.saveEventually();
                    }
                }
        );
    }


    private void storeReferralCode() {
        // The first-launch flag defaults to true, so a code is generated only the first time
        // either button is used; after that the flag stays false and nothing is regenerated.
        boolean firstLaunch = sharedPreferences.getBoolean(
                getString(R.string.shared_pref_key_first_launch),
                true
        );
        if (firstLaunch) {
            editor.putBoolean(getString(R.string.shared_pref_key_first_launch), false);

            String saltStr = getSaltString();

            editor.putString(getString(R.string.shared_pref_key_refer_code), saltStr);
            // commit writes synchronously, so the flag and code are stored before the next
            // activity can read them.
            editor.commit();

            storeInParse(saltStr);
        }
    }

    private void storeInParse(String saltStr) {

        // The new row holds only the code; the total-referrals column appears only after another
        // user submits this code.
        ParseObject object = new ParseObject(
                getString(R.string.parse_refer_object)
        );
        object.put(
                getString(R.string.parse_refer_object_column_code),
                saltStr
        );
        object.saveEventually();
    }

    // Builds a random 10-character referral code from the configured characters.
    private String getSaltString() {
        String SALTCHARS = getString(R.string.salt_chars);
        StringBuilder saltstr = new StringBuilder();
        Random rnd = new Random();
        while (saltstr.length() < 10) {
            // nextFloat is in [0,1), so the index runs from 0 to length minus 1; with 36
            // characters, 0.5 gives index 18. Nothing checks the result against existing codes.
            int index = (int) (rnd.nextFloat() * SALTCHARS.length());
            saltstr.append(SALTCHARS.charAt(index));
        }
        return saltstr.toString();
    }

}
