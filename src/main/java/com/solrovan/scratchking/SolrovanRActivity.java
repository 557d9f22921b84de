/*
 * Shows a two-column grid of eight voucher images and lets the user redeem stored coins for one of
 * them. createlist fills mList with icon file names, the inner Adapter loads each icon through the
 * shared ImageLoader, and the grid's click listener compares the coin count in SharedPreferences
 * with the threshold for the tapped position. With enough coins it starts SolrovanProcessRActivity
 * with a redeem-type extra and a coin-amount extra, then closes this screen; otherwise it shows a
 * dialog. The options menu shows the same stored coin count.
 */
package com.solrovan.scratchking;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SolrovanRActivity extends AppCompatActivity {

    /**
     * One map per grid cell, each holding only the icon file name under the key_icon key; list
     * index equals grid position, and that position picks the branch in the click listener.
     */
    protected List<Map<String, String>> mList;

    /**
     * Preferences file named after the app; getCoins and onPrepareOptionsMenu both read the coin
     * count from it.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    ImageLoader imageLoader;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.solrovan_activity_m);
        // The adapter and click listener are attached before sharedPreferences and imageLoader are
        // set. This works because getView and clicks only run after onCreate returns, by which
        // time both fields hold values.
        createListItems();
        initializeSharedPreferences();
        imageLoader = ImageLoader.getInstance();
        supportBar();
    }


    private void supportBar() {
        // Shows the up arrow in the action bar; onSupportNavigateUp handles its tap.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closing the activity returns to whatever screen is below it on the back stack.
        finish();
        return true;
    }

    private void initializeSharedPreferences() {
        // The file mode comes from an integer resource rather than a Context constant.
        sharedPreferences =
                getSharedPreferences(
                        getString(R.string.app_name),
                        getResources().getInteger(R.integer.private_mode)
                );
        editor = sharedPreferences.edit();
    }

    private int getCoins(){
        // Defaults to 0 when no coin count was ever stored, so a fresh install fails every
        // threshold below.
        return sharedPreferences.getInt(getString(R.string.coins), 0);
    }

    private void createListItems() {
        final GridView gridView = findViewById(R.id.mobile_list);
        LinearLayout linearLayout = findViewById(R.id.linearLayout);
        // Padding values are raw pixels, not dp.
        linearLayout.setPadding(20, 0, 20, 0);
        gridView.setNumColumns(2);
        gridView.setVerticalSpacing(5);
        gridView.setHorizontalSpacing(5);

        // Must run before the adapter is built, because mList is passed into it.
        createlist();
        Adapter adapter = new Adapter(
                this,
                R.layout.solrovan_voucher_item,
                mList
        );

        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions come in pairs: even positions send extra_tm and odd positions send
                // extra_pal, and each pair shares a threshold of 10000, 15000, 20000 or 40000
                // coins. The check is strictly less-than, so 15000 coins at position 3 launches
                // with extra_pal and extra_coins_15000, while 18000 coins at position 5 shows
                // error_msg_20000.
                if(position == 0){
                    if(getCoins() < 10000) {
                        showErrorMsg(getString(R.string.error_msg_10000));
                    }
                    else{
                        launchProcessActivity(
                                view.getContext(),
                                getString(R.string.extra_tm),
                                getString(R.string.extra_coins_10000)
                        );
                    }
                    // Returning here keeps the later position checks from running; a position
                    // above 7 matches no branch and does nothing.
                    return;
                }
                if(position == 1){
                    if(getCoins() < 10000) {
                        showErrorMsg(getString(R.string.error_msg_10000));
                    }
                    else{
                        launchProcessActivity(
                                view.getContext(),
                                getString(R.string.extra_pal),
                                getString(R.string.extra_coins_10000)
                        );
                    }
                    return;
                }
                if(position == 2){
                    if(getCoins() < 15000) {
                        showErrorMsg(getString(R.string.error_msg_15000));
                    }
                    else{
                        launchProcessActivity(
                                view.getContext(),
                                getString(R.string.extra_tm),
                                getString(R.string.extra_coins_15000)
                        );
                    }
                    return;
                }
                if(position == 3){
                    if(getCoins() < 15000) {
                        showErrorMsg(getString(R.string.error_msg_15000));
                    }
                    else{
                        launchProcessActivity(
                                view.getContext(),
                                getString(R.string.extra_pal),
                                getString(R.string.extra_coins_15000)
                        );
                    }
                    return;
                }
                if(position == 4){
                    if(getCoins() < 20000) {
                        showErrorMsg(getString(R.string.error_msg_20000));
                    }
                    else{
                        launchProcessActivity(
                                view.getContext(),
                                getString(R.string.extra_tm),
                                getString(R.string.extra_coins_20000)
                        );
                    }
                    return;
                }
                if(position == 5){
                    if(getCoins() < 20000) {
                        showErrorMsg(getString(R.string.error_msg_20000));
                    }
                    else{
                        launchProcessActivity(
                                view.getContext(),
                                getString(R.string.extra_pal),
                                getString(R.string.extra_coins_20000)
                        );
                    }
                    return;
                }
                if(position == 6){
                    if(getCoins() < 40000) {
                        showErrorMsg(getString(R.string.error_msg_40000));
                    }
                    else{
                        launchProcessActivity(
                                view.getContext(),
                                getString(R.string.extra_tm),
                                getString(R.string.extra_coins_40000)
                        );
                    }
                    return;
                }
                if(position == 7){
                    if(getCoins() < 40000) {
                        showErrorMsg(getString(R.string.error_msg_40000));
                    }
                    else{
                        launchProcessActivity(
                                view.getContext(),
                                getString(R.string.extra_pal),
                                getString(R.string.extra_coins_40000)
                        );
                    }
                    return;
                }


            }
        });
    }

    private void showErrorMsg(String errorMsg) {
        // Every error dialog uses the oops_msg text as its title.
        String oopsMsg = getString(R.string.oops_msg);
        showPopup(
                errorMsg,
                oopsMsg
        );
    }

    private void showPopup(String errorMsg, String title) {
        // setCancelable(false) keeps back presses and outside touches from dismissing the dialog;
        // the positive button's listener does nothing of its own.
        new LovelyStandardDialog(this)
                .setCancelable(false)
                .setTopTitle(title)
                .setMessage(errorMsg)
                .setTopColorRes(R.color.rainbowDashBlue)
                .setTopTitleColor(getResources().getColor(R.color.white))
                .setButtonsColor(this.getResources().getColor(R.color.black))
                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
    }

    /**
     * The receiving activity must read the same resource-defined keys; the coin amount travels as
     * a String, not an int. No coins are deducted here.
     */
    private void launchProcessActivity(Context context, String redeemValue , String coinsValue) {
        Intent intent = new Intent(context, SolrovanProcessRActivity.class);
        intent.putExtra(getString(R.string.extra_redeem_key), redeemValue);
        intent.putExtra(getString(R.string.extra_coins_key), coinsValue);
        startActivity(intent);
        // Finishing removes the grid from the back stack, so backing out of the process screen
        // does not return here.
        finish();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.solrovan_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Title is coins_header followed by the stored coin count, 0 if none, read each time the
        // menu is prepared, so it reflects the value at that moment.
        menu.findItem(R.id.total_coins).setTitle(
                getString(R.string.coins_header)+
                        sharedPreferences.getInt(
                                getString(R.string.coins),
                                0
                        )
        );
        return super.onPrepareOptionsMenu(menu);
    }

    private void createlist() {
        mList = new ArrayList<Map<String, String>>();
        Map<String, String> map;
        // Array order is what maps each position to its branch in the click listener; reordering
        // it changes which image a threshold belongs to.
        String icon[] = {
                "tm1.png",
                "pal1.png",
                "tm2.png",
                "pal2.png",
                "tm3.png",
                "pal3.png",
                "tm4.png",
                "pal4.png"
        };
        for (int i = 0; i < icon.length; i++) {
            map = new HashMap<String, String>();
            map.put(getString(R.string.key_icon), icon[i]);
            mList.add(map);
        }
    }

    /**
     * A non-static inner class, so getView can use the activity's imageLoader field and getString.
     */
    class Adapter extends ArrayAdapter<Map<String, String>> {

        /**
         * The same list given to the ArrayAdapter superclass, read directly by position in
         * getView.
         */
        private final List<Map<String, String>> mData;
        private final LayoutInflater mInflater;

        public Adapter(Context context,
                       int layout,
                       List<Map<String, String>> data
        ) {
            super(context,
                    layout,
                    data);
            mData = data;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            final ViewHolder holder;
            // View holder pattern: a new cell stores its looked-up views in its tag, and a
            // recycled cell reuses them, so findViewById runs once per inflated cell.
            if (convertView == null) {
                holder = new ViewHolder();
                // Always inflates solrovan_voucher_item, whatever layout id was passed to the
                // constructor.
                convertView = mInflater.inflate(R.layout.solrovan_voucher_item, parent, false);
                holder.imageViewIcon = convertView.findViewById(R.id.image_view_icon);
                holder.progressBar = convertView.findViewById(R.id.progress_bar);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Copied to a final local so the anonymous listener can reach the cell's Context.
            final View finalConvertView = convertView;
            // The image URI is the assets_path string followed by the cell's file name; position
            // 2, for example, loads assets_path plus "tm2.png".
            imageLoader.displayImage(
                    getString(R.string.assets_path) +
                            mData.get(position).get(getString(R.string.key_icon)),
                    holder.imageViewIcon,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // The same internet_error_1 toast appears for any load failure,
                            // whatever the FailReason.
                            Toast.makeText(
                                    finalConvertView.getContext(),
                                    getString(R.string.internet_error_1),
                                    Toast.LENGTH_LONG
                            ).show();
                            // The spinner is hidden on failure and on completion; a cancelled load
                            // leaves it as it was.
                            holder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            holder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    }
            );

            return convertView;
        }

        class ViewHolder {
            ImageView imageViewIcon;
            ProgressBar progressBar;
        }
    }

}
