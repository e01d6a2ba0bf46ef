/*
 * ButterKnife binder for ThankYouActivity. Its constructor assigns the button and the tabu text
 * view from the given source view, failing if either is missing or of another type. unbind has
 * nothing to clear.
 */
package com.bralevex.android.activities;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralevex.android.R;

public class ThankYouActivity_ViewBinding implements Unbinder {
    @UiThread
    public ThankYouActivity_ViewBinding(ThankYouActivity target, View source) {
        target.button = Utils.findRequiredViewAsType(source, R.id.btn_lets_go_play, "field 'button'", Button.class);
        target.tvTabuIsActive = Utils.findRequiredViewAsType(source, R.id.tv_tabu_is_active, "field 'tvTabuIsActive'", TextView.class);
    }

    @Override
    public void unbind() {
        // Nothing to release.
    }
}
