/*
 * Collects a payout contact for a redemption. The starting intent supplies the redeem type and the
 * coin cost as strings, and the type decides whether the field must hold a 10-character mobile
 * number or an email address. On valid input, the cost is subtracted from the stored balance and
 * SolrovanLaterRActivity replaces this screen.
 */
package com.solrovan.scratchking;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import mehdi.sakout.fancybuttons.FancyButton;

public class SolrovanProcessRActivity extends AppCompatActivity {
    FancyButton fancyButton;
    EditText editText;
    String redeemType, coins;
    Bundle extras;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.solrovan_activity_process_r);
        fancyButton = findViewById(R.id.btn_2);
        editText = findViewById(R.id.signinReferral);
        // The intent must carry extras. redeemType must be set because validate calls intern on
        // it, while coins may be null.
        extras = getIntent().getExtras();
        redeemType = extras.getString(getString(R.string.extra_redeem_key));
        coins = extras.getString(getString(R.string.extra_coins_key));
        initializeSharedPreferences();
        fancyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(validate()){
                    // Coins are deducted only after validation passes, and before navigating away.
                    redeemRewards();
                    launchAfterActivity();
                }
            }
        });
    }

    private void initializeSharedPreferences(){
        sharedPreferences = getSharedPreferences(getString(R.string.app_name), getResources().getInteger(R.integer.private_mode));
        editor = sharedPreferences.edit();
    }

    private void redeemRewards() {
        // intern returns one shared instance per distinct text, so == here is true exactly when
        // both strings are equal. A coins value matching none of the four resources deducts
        // nothing.
        if(coins != null && coins.intern() == getString(R.string.extra_coins_10000).intern()){
            reduceCoins(10000);
        } else if(coins != null && coins.intern() == getString(R.string.extra_coins_20000).intern()){
            reduceCoins(20000);
        } else if(coins != null && coins.intern() == getString(R.string.extra_coins_15000).intern()){
            reduceCoins(15000);
        } else if(coins != null && coins.intern() == getString(R.string.extra_coins_40000).intern()){
            reduceCoins(40000);
        }
    }

    private void reduceCoins(int coins){
        int total_coins = sharedPreferences.getInt(getString(R.string.coins),0);
        // No lower bound is applied; for example, a balance of 8000 minus 10000 is stored as
        // -2000.
        total_coins = total_coins - coins;
        editor.putInt(getString(R.string.coins),total_coins);
        editor.commit();
    }

    private void launchAfterActivity() {
        Intent intent = new Intent(this, SolrovanLaterRActivity.class);
        startActivity(intent);
        // finish drops this form, so Back from the result screen cannot reach it again after the
        // coins were deducted.
        finish();
    }

    private boolean validate(){
        // For the extra_tm type only the length is checked: exactly 10 characters pass, anything
        // else fails.
        if(redeemType.intern() == getString(R.string.extra_tm).intern()){
            String mobileNumber = editText.getText().toString();
            if(mobileNumber.isEmpty() || mobileNumber.length()!=10){
                editText.setError("Enter valid 10 digit mobile number");
                return false;
            } else{
                editText.setError(null);
                return true;
            }
        } else{
            String email = editText.getText().toString();
            // Every other type needs text matching the platform EMAIL_ADDRESS pattern.
            if(email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()){
                editText.setError("Enter a valid email address");
                return false;
            } else{
                editText.setError(null);
                return true;
            }
        }
    }
}
