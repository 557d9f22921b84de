/*
 * Shows twelve scratch cards in a three-column grid, one per time slot, and lets the user scratch
 * only the card for the current slot, and only once. createlist rebuilds the card maps and the
 * isExpired, isNow and isScratched flags from the clock and from shared preferences, and
 * MainAdapter turns each map into an icon and a label. Revealing a card adds its random reward to
 * the coin total in preferences, marks that slot's key as scratched, and refreshes the grid and
 * the coin title in the menu. Closing the scratch dialog or the error popup tries to show a
 * preloaded AppLovin interstitial, and hiding an ad starts loading the next one.
 */
package com.solrovan.scratchking;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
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
import com.cooltechworks.views.ScratchTextView;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import mehdi.sakout.fancybuttons.FancyButton;

public class SolrovanScratchCActivity extends AppCompatActivity {

    GridView gridView;
    protected List<Map<String, Object>> mList;

    /**
     * Per-card flags indexed 0 to 11, in the same order as the headers and preference keys.
     * createlist recomputes all three, and the list maps are built from them.
     */
    boolean[] isExpired = new boolean[12];
    boolean[] isScratched = new boolean[12];
    boolean[] isNow = new boolean[12];

    MainAdapter adapter;
    Dialog main_dialog;

    /**
     * Both arrays are set on each createlist call. The click handler and makeScratched look up a
     * card's scratched flag through keys_for_shared_pref, so createlist must run before either of
     * them.
     */
    String[] header;
    String[] keys_for_shared_pref;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    /**
     * Checked before an ad is shown, so that no ad is shown for an activity that is already
     * finishing.
     */
    private final WeakReference<SolrovanScratchCActivity> activityWeakRef = new WeakReference<SolrovanScratchCActivity>(this);

    //ad related
    AppLovinSdk appLovinSdk;
    AppLovinInterstitialAdDialog interstitialAd;
    /**
     * loadedAd holds the last ad delivered through loadAd. adReady is true only from its arrival
     * until the next showAd call displays it.
     */
    AppLovinAd loadedAd;
    boolean adReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.solrovan_activity_m);

        // Preferences are opened before createGrid because createlist reads the scratched flags
        // from them.
        initializeSharedPreferences();

        // The list must exist before createGrid, because createlist fills it and the adapter is
        // built on this same object. Later clears and refills then appear through
        // notifyDataSetChanged.
        mList = new ArrayList<Map<String, Object>>();
        createGrid();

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

    private void initializeSharedPreferences() {
        // The file is named after the app name string and opened with the mode stored in an
        // integer resource. This single editor is reused for every write in the activity.
        sharedPreferences = getSharedPreferences(getString(R.string.app_name), getResources().getInteger(R.integer.private_mode));
        editor = sharedPreferences.edit();

    }


    private void createGrid() {

        gridView = findViewById(R.id.mobile_list);

        LinearLayout linearLayout = findViewById(R.id.linearLayout);
        linearLayout.setPadding(10, 10, 20, 10);

        gridView.setNumColumns(3);
        gridView.setVerticalSpacing(10);
        gridView.setHorizontalSpacing(10);

        createlist();

        adapter = new MainAdapter(this, R.layout.solrovan_s_item, mList);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {

                // Only the current slot's card, and only if it is not yet marked scratched in
                // preferences, opens the scratch dialog. Any other tap shows the error popup,
                // which then tries to show an ad. The slots are worked out again from the clock first.
                createlist();
                adapter.notifyDataSetChanged();
                if ((isNow[position]) && (!sharedPreferences.getBoolean(keys_for_shared_pref[position], false))) {
                    showScratchPopup(position);
                } else {
                    showPopup();
                }
            }
        });

    }

    /**
     * Shows a ready ad at most once, because the flag is cleared before display. With no ad ready,
     * the call only starts a load, so nothing appears this time.
     */
    private void showAd(){

        if(adReady){
            adReady = false;
            interstitialAd.showAndRender(loadedAd);
        }else {
            loadAd();
        }

    }

    /**
     * The display listener starts a new load whenever an ad is hidden, so each shown ad is
     * followed by a fresh load. The first load begins right here.
     */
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

    private void loadAd(){

        // On success the ad is stored and marked ready. On failure nothing changes, so adReady
        // stays false until a later showAd or adHidden triggers another load.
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

    private void showPopup() {
        // The popup is not cancelable, so the user has to press OK, and that click tries to show
        // an ad if the activity is not finishing.
        new LovelyStandardDialog(SolrovanScratchCActivity.this)
                .setCancelable(false)
                .setTopTitle(getString(R.string.oops_msg))
                .setMessage(getString(R.string.scratch_error))
                .setTopColorRes(R.color.colorPrimaryDark)
                .setTopTitleColor(getResources().getColor(R.color.white))
                .setButtonsColor(getResources().getColor(R.color.black))
                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activityWeakRef.get() != null && !activityWeakRef.get().isFinishing()) {
                            showAd();
                        }
                    }
                })
                .show();
    }

    /**
     * Returns a reward from 100 to 199 inclusive: nextInt(100) gives 0 to 99 and 100 is added, so
     * a draw of 37 becomes 137.
     */
    private int getReward() {
        Random r = new Random();
        return r.nextInt(100) + 100;
    }


    /**
     * A new dialog is built on each call and kept in main_dialog so that the OK handler can close
     * it.
     */
    private void showScratchPopup(final int position) {

        LayoutInflater inflater = LayoutInflater.from(SolrovanScratchCActivity.this);
        View mainDialogView = inflater.inflate(R.layout.solrovan_s_popup, null);

        main_dialog = new Dialog(SolrovanScratchCActivity.this);
        main_dialog.setContentView(mainDialogView);

        final FancyButton ok = main_dialog.findViewById(R.id.btn_ok);

        ScratchTextView textView = mainDialogView.findViewById(R.id.scratch);
        // The reward exists only in the view's text, and onRevealed parses it back, so the text
        // must stay a plain decimal integer.
        textView.setText(String.valueOf(getReward()));
        textView.setRevealListener(new ScratchTextView.IRevealListener() {
            @Override
            public void onRevealed(ScratchTextView tv) {
                // Coins are committed first so that invalidateOptionsMenu makes
                // onPrepareOptionsMenu read the new total. The card is then marked scratched
                // before createlist, so the rebuilt grid shows it as done and a later tap on it
                // gets the error popup.
                increaseCoins(Integer.valueOf(String.valueOf(tv.getText()))); //increase coins

                invalidateOptionsMenu();

                makeScratched(position);
                createlist();
                ok.setVisibility(View.VISIBLE); //make the ok button visible
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onRevealPercentChangedListener(ScratchTextView stv, float percent) {

            }
        });

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                main_dialog.cancel();
                if (activityWeakRef.get() != null && !activityWeakRef.get().isFinishing()) {
                    showAd();
                }

            }
        });

        // Back presses and outside touches are blocked, so the dialog closes only through the
        // cancel() call in the OK handler.
        main_dialog.setCancelable(false);
        main_dialog.setCanceledOnTouchOutside(false);
        main_dialog.show();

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
     * Reads, adds and writes back the stored total, using commit so the write finishes before the
     * menu refresh that follows. For a stored total of 400 and a reward of 150, 550 is saved.
     */
    private void increaseCoins(int reward) {
        int total_coins = sharedPreferences.getInt(getString(R.string.coins), 0);
        int new_total_coins = total_coins + reward;

        editor.putInt(getString(R.string.coins), new_total_coins);
        editor.commit();

    }

    /**
     * Records that the card at this index has been scratched. Nothing in this activity resets the
     * flag, so the card stays done for as long as the preference holds it.
     */
    private void makeScratched(int position) {

        editor.putBoolean(keys_for_shared_pref[position], true);
        editor.commit();

    }

    /**
     * Rebuilds every card from nothing: it resolves the 12 labels and preference keys, derives the
     * slot flags from the clock, loads the scratched flags, then clears mList and refills it in
     * place so the adapter sees the change.
     */
    private void createlist() {

        String[] header = new String[12];

        header[0] = getString(R.string.card_12AM);
        header[1] = getString(R.string.card_2AM);
        header[2] = getString(R.string.card_4AM);
        header[3] = getString(R.string.card_6AM);
        header[4] = getString(R.string.card_8AM);
        header[5] = getString(R.string.card_10AM);
        header[6] = getString(R.string.card_12PM);
        header[7] = getString(R.string.card_2PM);
        header[8] = getString(R.string.card_4PM);
        header[9] = getString(R.string.card_6PM);
        header[10] = getString(R.string.card_8PM);
        header[11] = getString(R.string.card_10PM);

        String[] keys_for_shared_pref =
                {
                        getString(R.string.shared_pref_key_12AM_card),
                        getString(R.string.shared_pref_key_2AM_card),
                        getString(R.string.shared_pref_key_4AM_card),
                        getString(R.string.shared_pref_key_6AM_card),
                        getString(R.string.shared_pref_key_8AM_card),
                        getString(R.string.shared_pref_key_10AM_card),
                        getString(R.string.shared_pref_key_12PM_card),
                        getString(R.string.shared_pref_key_2PM_card),
                        getString(R.string.shared_pref_key_4PM_card),
                        getString(R.string.shared_pref_key_6PM_card),
                        getString(R.string.shared_pref_key_8PM_card),
                        getString(R.string.shared_pref_key_10PM_card)
                };

        this.header = header;
        this.keys_for_shared_pref = keys_for_shared_pref;

        // The formatted time must parse as a whole number, or parseInt throws. Each card covers
        // two units: for a value of 13, slot/2 is 6, so cards 0 to 5 are expired, card 6 is
        // current and cards 7 to 11 are upcoming. A value of 24 or more would mark every card
        // expired and none current.
        int slot = Integer.parseInt(getCurrentTime());

        for(int i = 0; i < isExpired.length; ++i) {

            if(i < slot/2){
                isExpired[i] = true;
            }
            else{
                isExpired[i] = false;
            }

            if(i == slot/2){
                isNow[i] = true;
            }
            else{
                isNow[i] = false;
            }
        }

        // Scratched flags come only from preferences, so they persist when the activity is
        // recreated.
        for(int i = 0; i < isScratched.length; ++i){
            isScratched[i] = sharedPreferences.getBoolean(keys_for_shared_pref[i], false);
        }

        mList.clear();
        for (int i = 0; i < header.length; i++) {
            Map<String, Object> card = new HashMap<String, Object>();
            // These map keys come from string resources and must match the ones MainAdapter reads,
            // or its unboxing casts fail on missing values.
            card.put(getString(R.string.key_message), header[i]);
            card.put(getString(R.string.key_is_expired), isExpired[i]);
            card.put(getString(R.string.key_is_scratched), isScratched[i]);
            card.put(getString(R.string.key_is_now), isNow[i]);
            mList.add(card);
        }

    }

    /**
     * Formats the current time with the pattern from the time_format string; createlist requires
     * the result to be an integer.
     */
    private String getCurrentTime() {

        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.time_format));
        return sdf.format(Calendar.getInstance().getTime());

    }

    /**
     * Renders each card map as an icon plus a label, reusing row views through a ViewHolder stored
     * in the view's tag.
     */
    class MainAdapter extends ArrayAdapter<Map<String, Object>> {

        private final List<Map<String, Object>> mData;
        private final LayoutInflater mInflater;

        public MainAdapter(Context context, int textViewResourceId, List<Map<String, Object>> data) {

            super(context, textViewResourceId, data);
            this.mData = data;
            mInflater = LayoutInflater.from(context);

        }

        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {

            ViewHolder holder = null;

            if (convertView == null) {
                holder = new ViewHolder();

                convertView = mInflater.inflate(R.layout.solrovan_s_item, parent, false);

                holder.imageViewIcon = convertView.findViewById(R.id.image_view);
                holder.message = convertView.findViewById(R.id.message);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // These unboxing casts need every key to be present in the map, and createlist puts
            // all four for each card.
            final boolean is_expired = (boolean) mData.get(position).get(getString(R.string.key_is_expired));
            final boolean isScratched = (boolean) mData.get(position).get(getString(R.string.key_is_scratched));
            final boolean is_now = (boolean) mData.get(position).get(getString(R.string.key_is_now));

            // Scratched takes priority over the other states, then current, then expired,
            // otherwise upcoming. For example, an expired card that was scratched still shows the
            // done icon.
            if (isScratched) {
                holder.imageViewIcon.setImageResource(R.drawable.farewell_done);
            } else if (is_now) {
                holder.imageViewIcon.setImageResource(R.drawable.farewell_now);
            } else if (is_expired) {
                holder.imageViewIcon.setImageResource(R.drawable.farewell_expired);
            } else {
                holder.imageViewIcon.setImageResource(R.drawable.farewell_time);
            }

            holder.message.setText((String) mData.get(position).get(getString(R.string.key_message)));

            return convertView;
        }

        class ViewHolder {
            ImageView imageViewIcon;
            TextView message;
        }
    }
}
