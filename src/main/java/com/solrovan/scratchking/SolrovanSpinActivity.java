/*
 * Runs a prize wheel of ten coin amounts that the user may spin while the stored spin quota is
 * above zero. A tap picks a random 1-based target index, weighted toward the first five entries,
 * and starts the wheel. When the wheel reports the selected index, onStopRotation adds that
 * entry's coins, lowers the quota by one and shows a result popup. Coins and quota live in shared
 * preferences, and the menu title shows the coin total. Pressing OK on a coin popup tries to show
 * a preloaded AppLovin interstitial, and each resume checks connectivity and shows a retry popup
 * when offline.
 */
package com.solrovan.scratchking;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import mehdi.sakout.fancybuttons.FancyButton;

import wheel.library.LuckyWheelView;
import wheel.library.model.LuckyItem;

public class SolrovanSpinActivity extends AppCompatActivity {

    LuckyWheelView luckyWheelView;
    FancyButton button_wheel;
    TextView spins_remaining;
    /**
     * Wheel entries in display order. Each entry's text is parsed as its coin value, so it must
     * stay a decimal integer.
     */
    List<LuckyItem> data = new ArrayList<>();

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    /**
     * Cleared in onDestroy, so callbacks that arrive after destruction see null and do nothing.
     */
    private final WeakReference<SolrovanSpinActivity> spinnerActivityWeakRef = new WeakReference<SolrovanSpinActivity>(this);

    //ad related
    AppLovinSdk appLovinSdk;
    AppLovinInterstitialAdDialog interstitialAd;
    AppLovinAd loadedAd;
    /**
     * The same ad cycle as elsewhere: loadAd's listener sets these, showAd consumes them, and they
     * are refilled after each hidden ad.
     */
    boolean adReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.solrovan_spin_layout);

        initializeSharedPreferences();

        spins_remaining = findViewById(R.id.spins_remaining);
        // Shows the remaining quota from preferences, or 0 if none is stored. It is updated again
        // after each spin.
        spins_remaining.setText(String.valueOf(sharedPreferences.getInt(getString(R.string.spin_quota), 0)));

        initializeWheel();
        initializeAds();

        supportBar();

    }

    private void supportBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * With no ad ready this only starts a load, so the popup that triggered it shows no ad.
     */
    private void showAd(){

        if(adReady){
            adReady = false;
            interstitialAd.showAndRender(loadedAd);
        }else {
            loadAd();
        }

    }

    private void initializeAds(){

        // Initialize the AppLovin SDK
        appLovinSdk = AppLovinSdk.getInstance(this);
        // Create the ad dialog
        interstitialAd = AppLovinInterstitialAd.create(appLovinSdk, this);

        interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {

            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                loadAd();
            }
        });

        loadAd();

    }

    /**
     * Failures are ignored and leave adReady false until the next load attempt.
     */
    private void loadAd(){

        appLovinSdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                loadedAd = appLovinAd;
                adReady = true;
            }

            @Override
            public void failedToReceiveAd(int i) {
                //erroring
            }
        });

    }

    private void initializeSharedPreferences() {
        sharedPreferences = getSharedPreferences(getString(R.string.app_name), getResources().getInteger(R.integer.private_mode));
        editor = sharedPreferences.edit();
    }

    private void initializeWheel() {

        button_wheel = findViewById(R.id.btn_wheel);
        luckyWheelView = findViewById(R.id.luckyWheel);

        LuckyItem luckyItem1 = new LuckyItem();
        luckyItem1.text = "5";
        luckyItem1.icon = R.drawable.solrovan_white;
        luckyItem1.color = getResources().getColor(R.color.rainbowDashRed);

        LuckyItem luckyItem2 = new LuckyItem();
        luckyItem2.text = "0";
        luckyItem2.icon = R.drawable.solrovan_white;
        luckyItem2.color = getResources().getColor(R.color.rainbowDashGreen);

        LuckyItem luckyItem3 = new LuckyItem();
        luckyItem3.text = "10";
        luckyItem3.icon = R.drawable.solrovan_white;
        luckyItem3.color = getResources().getColor(R.color.rainbowDashViolet);

        LuckyItem luckyItem4 = new LuckyItem();
        luckyItem4.text = "20";
        luckyItem4.icon = R.drawable.solrovan_white;
        luckyItem4.color = getResources().getColor(R.color.rainbowDashPeach);

        LuckyItem luckyItem5 = new LuckyItem();
        luckyItem5.text = "15";
        luckyItem5.icon = R.drawable.solrovan_white;
        luckyItem5.color = getResources().getColor(R.color.rainbowDashBlue);

        LuckyItem luckyItem6 = new LuckyItem();
        luckyItem6.text = "45";
        luckyItem6.icon = R.drawable.solrovan_white;
        luckyItem6.color = getResources().getColor(R.color.rainbowDashRed);

        LuckyItem luckyItem7 = new LuckyItem();
        luckyItem7.text = "35";
        luckyItem7.icon = R.drawable.solrovan_white;
        luckyItem7.color = getResources().getColor(R.color.rainbowDashPeach);

        LuckyItem luckyItem8 = new LuckyItem();
        luckyItem8.text = "30";
        luckyItem8.icon = R.drawable.solrovan_white;
        luckyItem8.color = getResources().getColor(R.color.rainbowDashGreen);

        LuckyItem luckyItem9 = new LuckyItem();
        luckyItem9.text = "50";
        luckyItem9.icon = R.drawable.solrovan_white;
        luckyItem9.color = getResources().getColor(R.color.rainbowDashBlue);

        LuckyItem luckyItem10 = new LuckyItem();
        luckyItem10.text = "25";
        luckyItem10.icon = R.drawable.solrovan_white;
        luckyItem10.color = getResources().getColor(R.color.rainbowDashViolet);

        // The list order differs from the item numbering: entries 0 to 4 pay 5, 20, 0, 10 and 15
        // coins, and entries 5 to 9 pay 45, 35, 30, 50 and 25.
        data.add(luckyItem1);
        data.add(luckyItem4);
        data.add(luckyItem2);
        data.add(luckyItem3);
        data.add(luckyItem5);
        data.add(luckyItem6);
        data.add(luckyItem7);
        data.add(luckyItem8);
        data.add(luckyItem9);
        data.add(luckyItem10);

        luckyWheelView.setData(data);
        luckyWheelView.setRound(getRandomRound());

        button_wheel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The quota is only checked here. It is lowered when the wheel stops, in
                // increaseCoins.
                int spins = sharedPreferences.getInt(getString(R.string.spin_quota), 0);
                if (spins > 0) {

                    int index = getRandomIndex();
                    luckyWheelView.startLuckyWheelWithTargetIndex(index);

                } else {
                    showCoinPopup(getString(R.string.spin_over_msg), getString(R.string.oops_msg));
                }
            }
        });

        luckyWheelView.setLuckyRoundItemSelectedListener(new LuckyWheelView.LuckyRoundItemSelectedListener() {
            @Override
            public void LuckyRoundItemSelected(int index) {
                // The indexes passed to and returned by the wheel are 1-based here, so 1 is
                // subtracted to reach the list. For example, target 3 gives data.get(2), the
                // 0-coin entry, which produces the failed-spin message.
                onStopRotation(Integer.parseInt(data.get(index - 1).text));
            }
        });

    }

    /**
     * Returns 1 to 10. With a 60% chance only the first five entries are eligible; otherwise all
     * ten are. Each of the first five therefore lands with probability 0.6/5 + 0.4/10 = 0.16 and
     * each of the last five with 0.04, so the payouts 5, 20, 0, 10 and 15 together come up 80% of
     * the time.
     */
    private int getRandomIndex(){
        Random r = new Random();
        int index;
        boolean fromFirstFive = pickFromFirstFive();
        if(fromFirstFive){
            index = r.nextInt(5); //random between [0-5)
        }else{
            index = r.nextInt(data.size());  //random between [0-10)
        }

        return index + 1;
    }

    /**
     * Returns true for draws 0 to 5 out of 0 to 9, which is 6 times in 10.
     */
    private boolean pickFromFirstFive() {
        Random r = new Random();
        int set = r.nextInt(10); //random between [0-10)
        if (set < 6) {
            return true;
        }
        return false;
    }

    private int getRandomRound() {
        Random random = new Random();
        return random.nextInt(10) + 15; //Random between 15-24
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.solrovan_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem menuItem = menu.findItem(R.id.total_coins);
        menuItem.setTitle(getString(R.string.coins_header) + sharedPreferences.getInt(getString(R.string.coins), 0));

        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * Rechecks the network and refreshes the coin title each time the screen returns to the
     * foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();

        checkInternetConnection();

        invalidateOptionsMenu();

    }

    /**
     * Does nothing if the activity is destroyed or finishing, so a spin that ends after the user
     * leaves grants no coins and spends no quota.
     */
    public void onStopRotation(int coins) {

        if (spinnerActivityWeakRef.get() == null || spinnerActivityWeakRef.get().isFinishing() || isFinishing()) {
            return;
        }

        // Coins and quota are updated in one commit before the label reads the quota back, so the
        // displayed count already includes this spin.
        increaseCoins(coins);

        //set the spins remaining
        spins_remaining.setText(String.valueOf(sharedPreferences.getInt(getString(R.string.spin_quota), 0)));

        String header = getString(R.string.nice_msg);
        String msg = getString(R.string.successful_spin) + " " + coins + " " + getString(R.string.successful_spin_coins);

        // A zero-coin result still uses up a spin, but the failure title and message replace the
        // success text.
        if (coins == 0) {
            header = getString(R.string.oops_msg);
            msg = getString(R.string.unsuccessful_spin);
        }

        showCoinPopup(msg, header);
        invalidateOptionsMenu();

    }

    /**
     * Adds the coins and lowers the quota by one in the same commit. For example, 100 coins and 3
     * spins with a 20-coin result become 120 coins and 2 spins.
     */
    private void increaseCoins(int coins) {

        int total_coins = sharedPreferences.getInt(getString(R.string.coins), 0);
        int new_total_coins = total_coins + coins;
        editor.putInt(getString(R.string.coins), new_total_coins);  //increase coins

        //decrease spin_quota
        editor.putInt(getString(R.string.spin_quota), sharedPreferences.getInt(getString(R.string.spin_quota), 0) - 1);

        editor.commit();

    }

    /**
     * Used both for spin results and for the no-spins message. In either case, OK tries to show an
     * ad while the activity is still alive.
     */
    private void showCoinPopup(String msg, String header) {

        new LovelyStandardDialog(this)
                .setCancelable(false)
                .setTopTitle(header)
                .setMessage(msg)
                .setTopColorRes(R.color.rainbowDashBlue)
                .setTopTitleColor(getResources().getColor(R.color.white))
                .setButtonsColor(getResources().getColor(R.color.black))
                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (spinnerActivityWeakRef.get() != null && !spinnerActivityWeakRef.get().isFinishing()) {
                            showAd();
                        }
                    }
                })
                .show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        spinnerActivityWeakRef.clear();
    }

    /**
     * The popup is not cancelable. Try again reruns the check, which opens another popup if the
     * device is still offline.
     */
    private void ShowInternetPopup() {

        new LovelyStandardDialog(this)
                .setCancelable(false)
                .setTopTitle(getString(R.string.oops_msg))
                .setMessage(getString(R.string.internet_error))
                .setTopColorRes(R.color.rainbowDashBlue)
                .setTopTitleColor(getResources().getColor(R.color.white))
                .setButtonsColor(getResources().getColor(R.color.black))
                .setPositiveButton(getString(R.string.try_again), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkInternetConnection();
                    }
                })
                .show();
    }

    /**
     * Treats a network as available if it is connected or still connecting. With no active
     * network, getActiveNetworkInfo gives null, so the result is false.
     */
    private boolean checkConnectivity() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;

    }

    private void checkInternetConnection() {

        boolean isConnected = checkConnectivity();
        if (!isConnected) {
            ShowInternetPopup();
        }

    }
}
