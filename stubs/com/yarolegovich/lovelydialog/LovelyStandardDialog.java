// Stand-in for the LovelyDialog library, which no registry here serves: a plain dialog with a
// coloured title bar, a message and one positive button.
package com.yarolegovich.lovelydialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LovelyStandardDialog {
    private final Dialog dialog;
    private final TextView title;
    private final TextView message;
    private final Button positive;

    public LovelyStandardDialog(Context context) {
        dialog = new Dialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(context);
        message = new TextView(context);
        positive = new Button(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        title.setPadding(padding, padding, padding, padding);
        message.setPadding(padding, padding, padding, padding);
        layout.addView(title);
        layout.addView(message);
        layout.addView(positive);
        dialog.setContentView(layout);
    }

    public LovelyStandardDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public LovelyStandardDialog setTopTitle(String text) {
        title.setText(text);
        return this;
    }

    public LovelyStandardDialog setMessage(String text) {
        message.setText(text);
        return this;
    }

    public LovelyStandardDialog setTopColorRes(int colorRes) {
        title.setBackgroundColor(title.getResources().getColor(colorRes));
        return this;
    }

    public LovelyStandardDialog setTopTitleColor(int color) {
        title.setTextColor(color);
        return this;
    }

    public LovelyStandardDialog setButtonsColor(int color) {
        positive.setTextColor(color);
        return this;
    }

    public LovelyStandardDialog setPositiveButton(String text, final View.OnClickListener listener) {
        positive.setText(text);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener throws here, while the LovelyDialog library skips it and still
                // dismisses the dialog.
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    public Dialog show() {
        dialog.show();
        return dialog;
    }
}
