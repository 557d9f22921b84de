/*
 * Shows the message screen that follows a redemption. It loads the first object of the Parse
 * config class in the background and fills the header and message from two of its columns. The OK
 * button closes the screen.
 */
package com.solrovan.scratchking;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import mehdi.sakout.fancybuttons.FancyButton;

public class SolrovanLaterRActivity extends AppCompatActivity {

    FancyButton fancyButton;
    TextView msg;
    TextView header;
    ScrollView scrollView;
    ProgressBar progressBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.solrovan_activity_a_reward);
        msg = findViewById(R.id.final_msg);
        fancyButton = findViewById(R.id.btn_ok);
        scrollView = findViewById(R.id.scrollView);
        progressBar = findViewById(R.id.progress_bar);
        header = findViewById(R.id.final_msg_header);
        fetch();
        fancyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SolrovanProcessRActivity finished itself when it opened this screen, so closing
                // here returns past the redeem form.
                finish();
            }
        });
    }

    private void fetch() {
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(getString(R.string.parse_config_object));
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            public void done(ParseObject configObject, ParseException e) {
                // Runs on success and failure alike, so the spinner is always replaced by the
                // content. On an error or a missing object, the texts keep whatever the layout
                // defines.
                scrollView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                if (e == null && configObject != null) {
                    msg.setText(configObject.getString(getString(R.string.parse_config_object_column_msg)));
                    header.setText(configObject.getString(getString(R.string.parse_config_object_column_header)));
                }
            }
        });
    }
}
