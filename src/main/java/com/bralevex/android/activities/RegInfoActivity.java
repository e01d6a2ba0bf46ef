/*
 * Shows an explanation screen. It sets the toolbar title, turns off the home and custom views, and
 * renders an HTML string resource into text2, taking its inline images from mipmap resources. The
 * btn view only finishes the activity, which returns to whichever screen opened it.
 */
package com.bralevex.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.bralevex.android.R;
import com.bralevex.android.utils.Utils;

public class RegInfoActivity extends BaseActivity {

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, RegInfoActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reg_info);

        setupToolbarResource(R.string.how);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);

        final TextView text2 = (TextView) findViewById(R.id.text2);

        String txt2 = getString(R.string.tut3_text3);

        // Html.fromHtml calls the getter for each img tag; an empty or null src, or a name with no
        // mipmap resource, yields null for that image.
        text2.setText(Html.fromHtml(txt2, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                if (source != null && !source.isEmpty()) {
                    int id = getResources().getIdentifier(source, "mipmap", getPackageName());
                    if (id == 0) {
                        return null;
                    } else {
                        Drawable d = getResources().getDrawable(id);

                        // getFontMetricsInt(null) returns the font's recommended line spacing in
                        // pixels.
                        int lineHeight = text2.getPaint().getFontMetricsInt(null);

                        // An icon shorter than a line is stretched to the line height plus half
                        // its own height, less 2dp, and drawn from the top. For a 40px line, a
                        // 24px icon and 2dp of 6px, the bounds are 24 wide by 46 high. Taller
                        // icons keep their own size.
                        if (d.getIntrinsicHeight() < lineHeight) {
                            d.setBounds(0, 0, d.getIntrinsicWidth(), (lineHeight + (d.getIntrinsicHeight() / 2)) - Utils.dpToPx(getResources(), 2));
                            ((BitmapDrawable) d).setGravity(Gravity.TOP);
                        } else
                            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

                        return d;
                    }
                }

                return null;
            }
        }, null));

        TextView next = (TextView) findViewById(R.id.btn);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

}
