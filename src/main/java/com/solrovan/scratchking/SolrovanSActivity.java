/*
 * Shows the user's own referral code with how many times others have redeemed it, and offers ways
 * to share it. onCreate reads the code from SharedPreferences, shows it, wires the four buttons
 * and starts a background Parse lookup whose callback replaces the progress bar with the count.
 * Three buttons try a specific app by package name and fall back to the system chooser; the fourth
 * goes straight to the chooser. The options menu shows the stored coin count.
 */
package com.solrovan.scratchking;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import mehdi.sakout.fancybuttons.FancyButton;

public class SolrovanSActivity extends AppCompatActivity {

    FancyButton facebook;
    FancyButton whatsapp;
    FancyButton instagram;
    FancyButton buttonShare;
    TextView referralCodeText;
    ProgressBar progressBar;
    TextView totalReferrals;

    String referralCode;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.solrovan_activity_s);
        initializeSharedPreferences();
        findViews();

        // If no code has been stored yet, the default is the key name itself, which is then shown
        // and used in the Parse lookup.
        referralCode = sharedPreferences.getString(
                getString(R.string.shared_pref_key_refer_code),
                getString(R.string.shared_pref_key_refer_code)
        );
        referralCodeText.setText(referralCode);
        assignButtonActions();
        // Asynchronous: the progress bar stays visible until the callback in findTotalReferrals
        // runs.
        findTotalReferrals(referralCode);
        supportBar();
    }


    private void supportBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.solrovan_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Same coin-count title as the voucher screen: coins_header plus the stored count, 0 if
        // absent.
        menu.findItem(R.id.total_coins).setTitle(
                getString(R.string.coins_header)+
                        sharedPreferences.getInt(
                                getString(R.string.coins),
                                0
                        )
        );
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }


    private void initializeSharedPreferences() {
        sharedPreferences =
                getSharedPreferences(
                        getString(R.string.app_name),
                        getResources().getInteger(R.integer.private_mode)
                );
        editor = sharedPreferences.edit();
    }



    private void findViews() {
        facebook = findViewById(R.id.btn_1);
        whatsapp = findViewById(R.id.btn_2);
        instagram = findViewById(R.id.btn_3);
        buttonShare = findViewById(R.id.btn_share);
        referralCodeText = findViewById(R.id.referral_code);
        progressBar = findViewById(R.id.progress);
        totalReferrals = findViewById(R.id.total_referrals);
    }

    private void assignButtonActions() {


        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareOnApp(getString(R.string.facebook_package));
            }
        });

        whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareOnApp(getString(R.string.whats_app_package));
            }
        });

        instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareOnApp(getString(R.string.instagram_package));
            }
        });

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    private void share() {
        String app_name = getString(R.string.app_name);
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        // The message is fixed text, a store link built from this app's package name, and the
        // referral code.
        String shareBody = "Download this app and start earning money.\nhttps://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName() + "\nMy Referral code : " + referralCode;
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, app_name);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        // The chooser lets the user pick any app that accepts plain-text sends.
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_using)));
    }

    private void shareOnApp(String packageName) {

        // Used only as an existence check: null means the package is not installed or has no
        // launcher entry, and the user gets a toast instead.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);

        if (launchIntent == null) {
            Toast.makeText(
                    this,
                    getString(R.string.application_not_exist),
                    Toast.LENGTH_LONG
            ).show();
            return;
        }

        String text = "Download this app start earning money.\nhttps://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName() + "\nMy Referral code : " + referralCode;

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // setPackage limits the send to that one app; if it has no matching text handler,
        // startActivity throws and the catch below opens the general chooser instead.
        intent.setPackage(packageName);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.app_name));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            share();
        }
    }

    private void findTotalReferrals(String referralCode) {

        ParseQuery query = new ParseQuery(
                getString(R.string.parse_refer_object)
        );

        // Same match as the referral screen uses, so both screens find the same row for a code.
        query.whereMatches(
                getString(R.string.parse_refer_object_column_code),
                referralCode,
                getString(R.string.parse_query_match_identifier)
        );

        query.getFirstInBackground(
                new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object, ParseException e) {
                        // Runs for every outcome, so the spinner never stays after the query
                        // returns.
                        totalReferrals.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        // Query errors, a missing row, and a row without the total-referrals
                        // column all display the zero string; a row lacks that column until
                        // another user submits this code.
                        if (e != null) {
                            totalReferrals.setText(
                                    getString(R.string.zero)
                            );
                            return;
                        }
                        if(object == null){
                            totalReferrals.setText(
                                    getString(R.string.zero)
                            );
                            return;
                        }
                        if(!object.containsKey(getString(R.string.parse_refer_object_column_total_referrals))){
                            totalReferrals.setText(
                                    getString(R.string.zero)
                            );
                            return;
                        }
                        // Read as an int and shown as plain digits.
                        int totalRefer = object.getInt(getString(R.string.parse_refer_object_column_total_referrals));
                        totalReferrals.setText(String.valueOf(totalRefer));
                    }
                }
        );

    }


}
