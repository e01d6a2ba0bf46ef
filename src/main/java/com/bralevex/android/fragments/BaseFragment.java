/*
 * Shared base for the app's fragments: every Rx subscription a subclass starts goes into one
 * CompositeDisposable, which onDestroy disposes. Errors go to the hosting BaseActivity's
 * handleErrorWithMap when the host is one. setupToolbar resets the activity's shared toolbar
 * before a subclass turns on the controls it needs. The alert helpers show a fixed "Error" dialog.
 */
package com.bralevex.android.fragments;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bralevex.android.R;
import com.bralevex.android.activities.BaseActivity;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Collections;
import java.util.Map;

public class BaseFragment extends Fragment {

    /**
     * Subclasses add each subscription here so one dispose in onDestroy cancels all of them. In
     * RxJava, anything added after that dispose is disposed at once instead of being kept.
     */
    protected CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Prints the stack trace, then forwards with an empty map. If the host is not a BaseActivity,
     * or the fragment is detached and getActivity() is null, the instanceof test fails and nothing
     * is shown.
     */
    protected void showError(Throwable t) {
        t.printStackTrace();
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).handleErrorWithMap(t, Collections.emptyMap());
        }
    }

    /**
     * Same forwarding as showError but without printing the trace; the map is passed unchanged,
     * and BaseActivity decides what it means.
     */
    protected void showErrorWithMap(Throwable t, Map<Integer, Integer> map) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).handleErrorWithMap(t, map);
        }
    }

    /**
     * Needs the host to be an AppCompatActivity whose toolbar_actionbar holds all four child
     * views, or a cast or null dereference fails. It only hides and resets the controls, so
     * callers run it first and then show their own.
     */
    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_actionbar);
        ImageView right = (ImageView) toolbar.findViewById(R.id.toolbar_image_right);
        TextView rightText = (TextView) toolbar.findViewById(R.id.toolbar_right);
        // Deriving a NORMAL variant of the current typeface clears a bold style left by another screen.
        rightText.setTypeface(Typeface.create(rightText.getTypeface(), Typeface.NORMAL));
        right.setVisibility(View.GONE);
        rightText.setVisibility(View.GONE);
        // Re-enabled here because a screen such as VerifyFragment disables this image; without
        // this, the next screen would inherit a dead button.
        right.setEnabled(true);

        ImageView back = (ImageView) toolbar.findViewById(R.id.toolbar_image);
        TextView backText = (TextView) toolbar.findViewById(R.id.toolbar_text);
        back.setVisibility(View.GONE);
        backText.setVisibility(View.GONE);
    }

    protected void showErrorResource(@StringRes int res) {
        showErrorMessage(getString(res));
    }

    protected void showErrorMessage(String message) {
        // A no-op listener, so OK only closes the dialog.
        showAlertDialog(message, (dialog, which) -> {});
    }

    public void showAlertDialog(String message, DialogInterface.OnClickListener onOKListener) {
        new AlertDialog.Builder(getActivity())
                .setTitle("Error")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onOKListener)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void onDestroy() {
        // Disposed before super.onDestroy so pending results can no longer reach updateChats or
        // the error handlers of a destroyed fragment.
        disposables.dispose();
        super.onDestroy();
    }
}
