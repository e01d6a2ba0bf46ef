/*
 * Confirmation screen that says whether a free trial or a regular tabu is active. It closes when
 * its button is tapped.
 */
package com.bralevex.android.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bralevex.android.R;

public class ThankYouActivity extends Activity {
    @BindView(R.id.btn_lets_go_play)
    @SuppressLint("NonConstantResourceId")
    Button button;
    @BindView(R.id.tv_tabu_is_active)
    @SuppressLint("NonConstantResourceId")
    TextView tvTabuIsActive;

    /**
     * The flag travels as an intent extra that onCreate reads.
     */
    public static void start(Context context, Boolean isTrialTabuActive) {
        Intent intent = new Intent(context, ThankYouActivity.class);
        intent.putExtra("isTrialTabuActive", isTrialTabuActive);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_bralevex_black);
        // Binding must follow setContentView, since the bound views are looked up in that layout.
        ButterKnife.bind(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing flag reads as false, so the regular tabu text shows. With no extras at
            // all, the text keeps its layout value.
            if (bundle.getBoolean("isTrialTabuActive")) {
                tvTabuIsActive.setText(R.string.your_free_tabu_is_active);
            } else {
                tvTabuIsActive.setText(R.string.your_tabu_is_active);
            }
        }
        button.setOnClickListener(this::onLetsGoClicked);
    }

    private void onLetsGoClicked(View view) {
        finish();
    }
}
