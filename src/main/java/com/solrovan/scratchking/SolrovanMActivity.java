/*
 * Hosts the main menu: a two-column grid of six tiles built from parallel icon and label arrays,
 * where the tapped position picks the screen to open or runs the daily check-in. The coin balance
 * lives in SharedPreferences; check-in adds to it, and an action bar item shows it, refreshed on
 * every resume. An AppLovin interstitial is preloaded at startup and again after each dismissal,
 * and the check-in popup shows it when one is ready. Each resume also checks connectivity and,
 * when offline, shows a blocking retry dialog.
 */
package com.solrovan.scratchking;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SolrovanMActivity extends AppCompatActivity {
    /**
     * Each entry maps the key_icon string to a drawable id and the key_message string to a label.
     * Order matters, because tile position selects the action.
     */
    protected List<Map<String, Object>> mList;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    AppLovinSdk appLovinSdk;
    AppLovinInterstitialAdDialog interstitialAd;
    /**
     * True only between a successful load and the next showAd, so a used or absent ad is never
     * rendered.
     */
    boolean adReady = false;
    AppLovinAd loadedAd;
    /**
     * Lets the dialog callback check whether this activity is still alive without holding a strong
     * reference to it.
     */
    private final WeakReference<SolrovanMActivity> activityWeakRef = new WeakReference<>(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.solrovan_activity_m);
        // createGrid reads no preferences, so it can run before they are initialised; the menu and
        // check-in use them later.
        createGrid();
        initializeSharedPreferences();
        initialize();
    }

    private void showAd() {
        // An ad is shown only when one is loaded. Otherwise this call just requests one, so
        // nothing appears this time and a later call may show it.
        if (adReady) {
            // Cleared before showing so the same ad object is never rendered twice; adHidden then
            // loads the next one.
            adReady = false;
            interstitialAd.showAndRender(loadedAd);
        } else {
            loadAd();
        }
    }

    private void initialize() {
        AppLovinSdk.initializeSdk(this);
        appLovinSdk = AppLovinSdk.getInstance(this);
        interstitialAd = AppLovinInterstitialAd.create(appLovinSdk, this);
        interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                // Reloads once the user closes an ad, so the next check-in popup has one ready.
                loadAd();
            }
        });
        loadAd();
    }

    private void loadAd() {
        appLovinSdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                loadedAd = appLovinAd;
                adReady = true;
            }

            // Failure is ignored: adReady stays false, and showAd requests again on its next call.
            @Override
            public void failedToReceiveAd(int i) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running on every resume rechecks the network after returning from any other screen.
        // invalidateOptionsMenu makes onPrepareOptionsMenu redraw the coin count, which another
        // activity may have changed.
        checkInternetConnection();
        invalidateOptionsMenu();
    }

    private void initializeSharedPreferences() {
        sharedPreferences = getSharedPreferences(getString(R.string.app_name), getResources().getInteger(R.integer.private_mode));
        editor = sharedPreferences.edit();
    }

    private boolean isCheckedIn() {
        // Both tests and sets the flag. The first call finds it absent or false, stores true and
        // returns false; every later call returns true while true is stored.
        if (!sharedPreferences.getBoolean(getString(R.string.check_in), false)) {
            editor.putBoolean(getString(R.string.check_in), true);
            editor.commit();
            return false;
        }
        return true;
    }

    private void createGrid() {
        GridView gv = findViewById(R.id.mobile_list);
        LinearLayout linearLayout = findViewById(R.id.linearLayout);
        // setPadding and the grid spacing setters take raw pixels, not dp.
        linearLayout.setPadding(30, 0, 30, 10);
        gv.setNumColumns(2);
        gv.setVerticalSpacing(0);
        gv.setHorizontalSpacing(30);
        // Must fill mList before the adapter is built, since the adapter is given that list.
        createlist();
        MainAdapter adapter = new MainAdapter(SolrovanMActivity.this, R.layout.solrovan_grid_item, mList);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the array order in createlist: spin, scratch, daily check-in,
                // refer, redeem, options. Reordering those arrays requires changing these branches
                // too.
                if (position == 0) {
                    launchSpinActivity(view.getContext());
                } else if (position == 1) {
                    launchScratchActivity(view.getContext());
                } else if (position == 2) {
                    doCheckIn(view.getContext());
                } else if (position == 3) {
                    launchReferActivity(view.getContext());
                } else if (position == 4) {
                    launchRedeemActivity(view.getContext());
                } else if (position == 5) {
                    launchOptionsActivity(view.getContext());
                }
            }
        });
    }

    private void launchReferActivity(Context context) {
        Intent intent = new Intent(context, SolrovanSActivity.class);
        startActivity(intent);
    }

    private void launchScratchActivity(Context context) {
        Intent intent = new Intent(context, SolrovanScratchCActivity.class);
        startActivity(intent);
    }

    private void launchSpinActivity(Context context) {
        Intent intent = new Intent(context, SolrovanSpinActivity.class);
        startActivity(intent);
    }

    private void launchRedeemActivity(Context context) {
        Intent intent = new Intent(context, SolrovanRActivity.class);
        startActivity(intent);
    }

    private void doCheckIn(Context context) {
        int coins;
        String msg, msg_header;
        msg = getString(R.string.nice_msg);
        msg_header = getString(R.string.success_check_in);
        // The texts start as the success ones and are swapped only when check-in was already used.
        // Coins are awarded only on the first check-in.
        if (isCheckedIn()) {
            msg = getString(R.string.oops_msg);
            msg_header = getString(R.string.unsuccessful_check_in);
        } else {
            coins = getResources().getInteger((R.integer.check_in_coins));
            changeCoins(coins);
            // Refreshes the action bar so the new balance shows at once.
            invalidateOptionsMenu();

        }
        // The popup appears in both cases, so an ad may follow either outcome.
        showCheckInPopup(context, msg, msg_header);
    }

    private int changeCoins(int coins) {
        int total_coins;
        // Reads the stored balance (0 if none), adds the change and commits; for example, 120
        // stored plus 30 gives 150. The sum is an int, so it would wrap past Integer.MAX_VALUE.
        total_coins = sharedPreferences.getInt(getString(R.string.coins), 0);
        total_coins += coins;
        editor.putInt(getString(R.string.coins), total_coins);
        editor.commit();
        return total_coins;
    }

    private void showCheckInPopup(Context context, String msg, String header) {
        new LovelyStandardDialog(context)
                .setCancelable(false)
                .setTopTitle(header)
                .setMessage(msg)
                .setTopColorRes(R.color.colorPrimaryDark)
                .setTopTitleColor(getResources().getColor(R.color.white))
                .setButtonsColor(getResources().getColor(R.color.black))
                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Skips the ad when the activity has been collected or is finishing, since
                        // the interstitial was created with this activity.
                        if (activityWeakRef.get() != null && !activityWeakRef.get().isFinishing())
                        showAd();
                    }
                })
                .show();
    }

    private void launchOptionsActivity(Context context) {
        Intent intent = new Intent(context, SolrovanOActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.solrovan_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.total_coins);
        // The title is coins_header followed by the stored balance, or 0 when none is saved.
        item.setTitle(getString(R.string.coins_header) + sharedPreferences.getInt(getString(R.string.coins), 0));
        return super.onPrepareOptionsMenu(menu);
    }

    private void createlist() {
        mList = new ArrayList<>();
        // icons and msg are parallel arrays: entry i of each forms tile i, so both need the same
        // length and order.
        int icons[] = {R.drawable.farewell_spin, R.drawable.farewell_scratch, R.drawable.farewell_daily,
                R.drawable.farewell_refer, R.drawable.farewell_redeem, R.drawable.farewell_settings};
        String msg[] = {getString(R.string.spin), getString(R.string.scratch), getString(R.string.daily),
                getString(R.string.refer), getString(R.string.redeem), getString(R.string.options)};
        for (int i = 0; i < icons.length; i++) {
            Map<String, Object> item = new HashMap<>();
            item.put(getString(R.string.key_icon), icons[i]);
            item.put(getString(R.string.key_message), msg[i]);
            mList.add(item);
        }
    }

    class MainAdapter extends ArrayAdapter<Map<String, Object>> {

        private final LayoutInflater mInflater;
        private final List<Map<String, Object>> mData;

        public MainAdapter(Context context, int resource, List<Map<String, Object>> data) {
            super(context, resource, data);
            mData = data;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            ViewHolder holder;
            // Only new views are inflated and have their child lookups cached in a ViewHolder;
            // recycled views get theirs back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.solrovan_grid_item, parent, false);
                holder.imageViewIcon = convertView.findViewById(R.id.image_view);
                holder.message = convertView.findViewById(R.id.message);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The icon was stored as an Integer, so this cast unboxes it to the drawable id.
            holder.imageViewIcon.setImageResource((int) mData.get(position).get(getString(R.string.key_icon)));
            holder.message.setText((String) mData.get(position).get(getString(R.string.key_message)));
            return convertView;
        }
        class ViewHolder {
            ImageView imageViewIcon;
            TextView message;
        }
    }

    private void checkInternetConnection() {
        boolean isConnected = checkConnectivity();
        // Acts only when offline; nothing happens when connected.
        if (!isConnected) {
            ShowInternetPopup();
        }
    }

    private boolean checkConnectivity() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline; a network that is still
        // connecting counts as online.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }
    }

    private void ShowInternetPopup() {
        // Not cancelable, so the only way out is try again, which repeats the check and opens a
        // fresh popup if still offline.
        new LovelyStandardDialog(this)
                .setTopTitle(getString(R.string.msg_oops))
                .setCancelable(false)
                .setMessage(getString(R.string.internet_error))
                .setTopColorRes(R.color.rainbowDashBlue)
                .setTopTitleColor(getResources().getColor(R.color.white))
                .setButtonsColor(getResources().getColor(R.color.black))
                .setPositiveButton(getString(R.string.try_again), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkInternetConnection();
                    }
                })
                .show();
    }
}
