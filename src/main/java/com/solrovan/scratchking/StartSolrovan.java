/*
 * Sets up app-wide services once per process start. It connects the Parse client to the server
 * named in resources and sets a default object ACL. It configures the shared image loader. When
 * the stored date differs from today's, it resets the daily spin quota, the check-in flag and
 * twelve scratch-card flags in shared preferences. The preferences object and its editor are kept
 * as fields so the reset steps can stage writes on one editor and commit them together.
 */
package com.solrovan.scratchking;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.parse.Parse;
import com.parse.ParseACL;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class StartSolrovan extends Application {
    SharedPreferences sharedPreferences;
    /**
     * Set by initializeSharedPreferences and reused by initializeScratchCards, whose puts persist
     * only through the commit in initializeSharedPreferences.
     */
    SharedPreferences.Editor editor;

    @Override
    public void onCreate() {
        super.onCreate();

        initializeParse();
        initializeSharedPreferences();
        initImageLoader();
    }

    /**
     * Images keep their original size but decode as RGB_565, two bytes per pixel, and fade in over
     * 300 ms; each view is cleared before loading so a reused view does not keep showing its
     * previous image.
     */
    private void initImageLoader() {
        // initialize image loader
        // Create global configuration and initialize ImageLoader with this configuration
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        // The disk cache limit is 100 * 1024 * 1024 = 104,857,600 bytes; the weak memory cache
        // lets the garbage collector drop bitmaps that nothing else strongly references.
        ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .memoryCache(new WeakMemoryCache())
                .diskCacheSize(100 * 1024 * 1024).build();


        // These options become the defaults for display calls that pass none of their own, and
        // ImageLoader must be initialized like this before any display call.
        ImageLoader.getInstance().init(imageLoaderConfiguration);
    }

    private void initializeParse() {
        // initialize parse server
        Parse.initialize(new Parse.Configuration
                .Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .server(getString(R.string.parse_url))
                .build()
        );

        ParseACL defaultACL = new ParseACL();

        // Public read and write: another user's device raises a referral row's total.
        defaultACL.setPublicReadAccess(true);
        defaultACL.setPublicWriteAccess(true);

        // The ACL applies to objects created after this call; passing true also grants the current
        // user access.
        ParseACL.setDefaultACL(defaultACL, true);
    }

    private void initializeSharedPreferences() {
        // shared preferences setup
        sharedPreferences = getSharedPreferences(
                getString(R.string.app_name),
                getResources().getInteger(R.integer.private_mode)
        );

        editor = sharedPreferences.edit();

        //get today's date
        String currentDate = getCurrentDate();

        //if the date stored is not the same as today's date, initialize variables
        if(sharedPreferences.getString(getString(R.string.shared_pref_key_current_date), getString(R.string.zero)).intern() != currentDate.intern()) {
            // Interning both strings makes != compare their contents. A missing key yields the
            // zero-string fallback, so a first launch compares that against today's date. Only on
            // a mismatch are the quota, check-in flag and cards rewritten.
            editor.putString(getString(R.string.shared_pref_key_current_date), currentDate);
            editor.putInt(getString(R.string.shared_pref_key_spin_quota), getResources().getInteger(R.integer.total_spins));
            editor.putBoolean(getString(R.string.shared_pref_key_is_check_in), false);

            initializeScratchCards();

            // One synchronous commit writes the date, quota, check-in flag and card flags
            // together.
            editor.commit();
        }
    }

    private void initializeScratchCards() {
        //set all the scratchcard to false since today's date is different than saved date
        editor.putBoolean(getString(R.string.shared_pref_key_8AM_card), false);
        editor.putBoolean(getString(R.string.shared_pref_key_10AM_card), false);
        editor.putBoolean(getString(R.string.shared_pref_key_12PM_card), false);
        editor.putBoolean(getString(R.string.shared_pref_key_2PM_card), false);
        editor.putBoolean(getString(R.string.shared_pref_key_4PM_card), false);
        editor.putBoolean(getString(R.string.shared_pref_key_6PM_card), false);
        editor.putBoolean(getString(R.string.shared_pref_key_8PM_card), false);
        editor.putBoolean(getString(R.string.shared_pref_key_10PM_card), false);
        editor.putBoolean(getString(R.string.shared_pref_key_12AM_card), false);
        editor.putBoolean(getString(R.string.shared_pref_key_2AM_card), false);
        editor.putBoolean(getString(R.string.shared_pref_key_4AM_card), false);
        editor.putBoolean(getString(R.string.shared_pref_key_6AM_card), false);
    }

    /**
     * Returns today's date as text in the resource pattern, using the default time zone and
     * locale; the daily reset fires whenever this text changes, so the pattern decides how often
     * that is.
     */
    private String getCurrentDate() {
        SimpleDateFormat df = new SimpleDateFormat(getString(R.string.date_format));

        return df.format(Calendar.getInstance().getTime());
    }

}
