/*
 * Shows a two-row options list. The first row opens the privacy policy URL, the second opens this
 * app's store page, and the action bar up arrow closes the screen.
 */
package com.solrovan.scratchking;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class SolrovanOActivity extends AppCompatActivity{
    ListView listView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.solrovan_activity_list);
        listView = findViewById(R.id.list);

        String[] values = new String[] { getString(R.string.privacy_policy),
                                         getString(R.string.rate_us),};
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1,
                android.R.id.text1, values);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row 0 is the privacy policy; any other row, which with two values can only be
                // row 1, is rate.
                if(i==0) {
                    privacyPolicy();
                } else {
                    rate();
                }

            }
        });
        supportBar();
    }

    private void supportBar(){
        // Relies on the theme providing a support action bar; the up arrow it shows is handled by
        // onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
    private void privacyPolicy() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_url)));
        startActivity(browserIntent);
    }

    private void rate() {
        try {
            // Both URLs are a resource prefix followed by this package name. The market form is
            // tried first, and if no app can handle it, the browser form is opened instead. The
            // flags keep the store page in its own task and out of the history.
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.market_url) + getPackageName()));
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY| Intent.FLAG_ACTIVITY_MULTIPLE_TASK| Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.market_url_browser) + getPackageName())));
        }
    }

}
