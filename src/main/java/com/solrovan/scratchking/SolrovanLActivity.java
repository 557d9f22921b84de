/*
 * Runs the first-launch flow. When the first-launch preference is already false, it forwards
 * straight to SolrovanMActivity. Otherwise it shows the consent screen and queries Parse in the
 * background for the policy text. Both buttons require the consent checkbox: one opens
 * SolrovanReferralCActivity, and the other generates a random referral code, records that first
 * launch is done and opens the main screen. The preferences and editor fields are set up first in
 * onCreate and are shared by the startup check and by storeReferralCode.
 */
package com.solrovan.scratchking;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.security.SecureRandom;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * First-launch screen. It asks the user to agree to the policy, then either opens referral-code
 * entry or saves a generated referral code and goes on to SolrovanMActivity.
 */
public class SolrovanLActivity extends AppCompatActivity {
    LinearLayout buttonsLayout, checkboxLayout;
    FancyButton referralCodeButton, skipButton;
    CheckBox checkbox;
    TextView referralCodeMsg, policyText;
    ProgressBar progressBar;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeSharedPreferences();
        // The flag defaults to true when absent, so a fresh install shows this screen. Returning
        // here skips setContentView, so no view field is assigned on that path.
        if (!sharedPreferences.getBoolean(getString(R.string.shared_pref_key_first_launch), true)) {
            launchApp();
            return;
        }
        setContentView(R.layout.solrovan_activity_l);
        referralCodeButton = findViewById(R.id.btn_1);
        skipButton = findViewById(R.id.btn_2);
        progressBar = findViewById(R.id.progress);
        checkbox = findViewById(R.id.checkBox1);
        checkboxLayout = findViewById(R.id.linearLayout2);
        checkbox.setText("");
        // Consent starts checked; unchecking it makes validate block both buttons.
        checkbox.setChecked(true);
        policyText = findViewById(R.id.textView2);
        referralCodeMsg = findViewById(R.id.referral_code_msg);
        buttonsLayout = findViewById(R.id.linearLayout1);

        referralCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate())
                    launchReferralCodeActivity();
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    storeReferralCode();
                    launchApp();
                }
            }
        });
        // Started last, after both listeners are attached, because its callback is what reveals
        // the buttons.
        fetchParse();

    }

    private void makeText(String msg) {
        // Parses the string as HTML and sets LinkMovementMethod so anchor tags in it respond to
        // taps, which the privacy link built in makeVisiblePartial relies on.
        policyText.setText(Html.fromHtml(msg));
        policyText.setClickable(true);
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private boolean validate() {
        if (!checkbox.isChecked()) {
            Toast.makeText(getApplicationContext(), getString(R.string.terms_error), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void initializeSharedPreferences() {
        // Uses the same file name and mode as the other screens, so every screen reads and writes
        // one shared preference store.
        sharedPreferences = getSharedPreferences(getString(R.string.app_name), getResources().getInteger(R.integer.private_mode));
        editor = sharedPreferences.edit();
    }

    private void launchApp() {
        Intent intent = new Intent(getApplicationContext(), SolrovanMActivity.class);
        startActivity(intent);
        // finish removes this screen from the back stack, so Back from the main screen does not
        // return to consent.
        finish();
    }

    private void launchReferralCodeActivity() {
        Intent intent = new Intent(getApplicationContext(), SolrovanReferralCActivity.class);
        startActivity(intent);
        finish();
    }

    private void storeReferralCode() {
        // Guard so a code is generated and uploaded at most once per install; once the flag is
        // false, later calls return without writing anything.
        if (!sharedPreferences.getBoolean(getString(R.string.shared_pref_key_first_launch), true)) {
            return;
        }
        editor.putBoolean(getString(R.string.shared_pref_key_first_launch), false);
        String code = getSalt();
        editor.putString(getString(R.string.shared_pref_key_refer_code), code);
        // commit writes synchronously, so the flag and code are saved before launchApp finishes
        // this activity.
        editor.commit();
        store(code);
    }

    // Store the referral code in Parse
    private void store(String code) {
        ParseObject parseObject = new ParseObject(getString(R.string.parse_refer_object));
        parseObject.put(getString(R.string.parse_refer_object_column_code), code);
        // saveEventually queues the object and sends it when the Parse SDK has a connection, so no
        // network is needed at this moment.
        parseObject.saveEventually();
    }

    private String getSalt() {
        String base = getString(R.string.salt_chars);
        StringBuilder salt = new StringBuilder();
        SecureRandom rnd = new SecureRandom();
        // Each of the 10 characters is picked independently from salt_chars. For example, with a
        // 36-character base, nextInt(36) yields 0 to 35 and charAt maps that to one character. An
        // empty base makes nextInt throw IllegalArgumentException.
        while (salt.length() < 10) { // length of the random string.
            int index = rnd.nextInt(base.length());
            salt.append(base.charAt(index));
        }
        return salt.toString();
    }

    private void makeVisible() {
        checkboxLayout.setVisibility(View.VISIBLE); // Show Checkbox only now
        buttonsLayout.setVisibility(View.VISIBLE); // Show only after fetching content from parse, and after we know the content of the policy
        referralCodeMsg.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }
    private void makeVisiblePartial() {
        // Default consent text linking to the privacy_url resource, used whenever Parse supplies
        // no custom text.
        String msg = "I have read and agree to the <a href='"+getString(R.string.privacy_url)+"'>PRIVACY POLICY</a>";
        makeText(msg);
        makeVisible();
    }


    private void fetchParse() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("intro");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    if(objects.size()>0) {
                        // Only the first returned object is used. Its text replaces the default
                        // only when it has an input column set to true.
                        if(objects.get(0).containsKey("input") && objects.get(0).getBoolean("input")) {
                            makeText(objects.get(0).getString("text"));
                            makeVisible();
                        } else {
                            makeVisiblePartial();
                        }
                    } else {
                        // An empty result also falls back to the default link text.
                        makeVisiblePartial();
                    }
                } else {
                    // Query errors fall back too, so every outcome of the callback ends in
                    // makeVisible and the buttons appear.
                    makeVisiblePartial();
                }
            }
        });
    }
}
