/*
 * Base activity that subclasses extend to get a shared toolbar setup, error and confirmation
 * dialogs, two full-screen custom dialogs, runtime permission checks and common lifecycle
 * handling. Network failures flow into handleNetworkError, which turns an HTTP status or a parsed
 * error body into an alert. Between onStart and onStop the activity is registered on the default
 * EventBus, so a DataSyncEvent shows a blocking dialog that leads back to MainActivity. onCreate
 * creates the Play in-app update manager that onResume and onDestroy later use. The RxJava
 * disposables are disposed in onDestroy, ending any subscriptions that subclasses added to them.
 */
package com.bralevex.android.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.android.billingclient.api.SkuDetails;
import com.squareup.picasso.Picasso;
import com.bralevex.android.R;
import com.bralevex.android.BralevexApp;
import com.bralevex.android.events.DataSyncEvent;
import com.bralevex.android.models.AppSession;
import com.bralevex.android.models.Suggestion;
import com.bralevex.android.models.UserProfile;
import com.bralevex.android.network.RestApi;
import com.bralevex.android.network.retrofit.dto.Response;
import com.bralevex.android.prefs.AppPreferences;
import com.bralevex.android.utils.CircleTransformation;
import com.bralevex.android.utils.LocationTracker;
import com.bralevex.android.utils.Utils;
import com.bralevex.android.utils.billing.BillingManager;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.HttpException;

public class BaseActivity extends AppCompatActivity {

  /**
   * Checked one by one by requestCameraPermissions and hasCameraPermissions; camera use here also
   * requires write access to external storage.
   */
  private static final String[] cameraPermissions = {
    Manifest.permission.CAMERA,
    Manifest.permission.WRITE_EXTERNAL_STORAGE
  };

  /**
   * Checked by requestStoragePermissions and hasStoragePermissions.
   */
  private static final String[] storagePermissions = {
    Manifest.permission.WRITE_EXTERNAL_STORAGE
  };

  /**
   * Not assigned in this class; queryPurchases dereferences it, so a subclass must assign it
   * before that runs.
   */
  protected BillingManager billingManager;

  /**
   * At most one match dialog and one couple dialog are tracked; each show call dismisses the old
   * one before replacing the reference, and onDestroy dismisses whatever is still showing.
   */
  private Dialog matchDialog;
  private Dialog coupleDialog;

  /**
   * Created in onCreate and used in onResume and onDestroy, so it is null until onCreate has run.
   */
  AppUpdateManager updateManager;
  /**
   * Registered in onCreate and unregistered in onDestroy; the same instance must be passed to both
   * calls for the removal to match.
   */
  InstallStateUpdatedListener installStateListener = state -> state.installStatus();

  /**
   * Subclasses add their Rx subscriptions here, directly or through getDisposables, so onDestroy
   * can end them all at once.
   */
  protected CompositeDisposable disposables = new CompositeDisposable();

  /**
   * Receives the button choice from the custom dialogs; the couple dialog can call either method,
   * while the match dialog only calls onConfirm, from its chat button.
   */
  public interface DialogCallback {
    public void onConfirm();
    public void onDecline();
  }

  /**
   * Installs the layout's toolbar as the action bar with an up arrow, clears the built-in title so
   * only the custom title view shows text, and hides the four optional toolbar slots. The layout
   * must contain every one of these ids, or a NullPointerException follows.
   */
  protected void setupToolbar(String title) {
    Toolbar myToolbar = this.findViewById(R.id.toolbar_actionbar);
    myToolbar.setTitle("");
    setSupportActionBar(myToolbar);
    ActionBar actionBar = this.getSupportActionBar();
    actionBar.setDisplayShowCustomEnabled(true);
    actionBar.setDisplayHomeAsUpEnabled(true);

    TextView textView = myToolbar.findViewById(R.id.toolbar_title);
    textView.setText(title);
    TextView toolbarRight = myToolbar.findViewById(R.id.toolbar_right);
    ImageView imageViewRight = myToolbar.findViewById(R.id.toolbar_image_right);
    toolbarRight.setVisibility(View.GONE);
    imageViewRight.setVisibility(View.GONE);
    // The right image is left enabled while hidden, so a subclass only has to make it visible.
    imageViewRight.setEnabled(Boolean.TRUE);
    ImageView imageView = myToolbar.findViewById(R.id.toolbar_image);
    TextView toolbarText = myToolbar.findViewById(R.id.toolbar_text);
    imageView.setVisibility(View.GONE);
    toolbarText.setVisibility(View.GONE);

  }

  /**
   * Same setup as setupToolbar, but the title comes from a string resource id.
   */
  protected void setupToolbarResource(@StringRes int stringRes) {
    Toolbar myToolbar = this.findViewById(R.id.toolbar_actionbar);
    myToolbar.setTitle("");
    setSupportActionBar(myToolbar);
    ActionBar actionBar = this.getSupportActionBar();
    actionBar.setDisplayShowCustomEnabled(true);
    actionBar.setDisplayHomeAsUpEnabled(true);

    TextView textView = myToolbar.findViewById(R.id.toolbar_title);
    textView.setText(stringRes);
    TextView toolbarRight = myToolbar.findViewById(R.id.toolbar_right);
    ImageView imageViewRight = myToolbar.findViewById(R.id.toolbar_image_right);
    toolbarRight.setVisibility(View.GONE);
    imageViewRight.setVisibility(View.GONE);
    imageViewRight.setEnabled(Boolean.TRUE);
    ImageView imageView = myToolbar.findViewById(R.id.toolbar_image);
    TextView toolbarText = myToolbar.findViewById(R.id.toolbar_text);
    imageView.setVisibility(View.GONE);
    toolbarText.setVisibility(View.GONE);


  }

  /**
   * Dismisses any couple dialog still showing, then builds a fresh one, so repeated calls never
   * stack two dialogs.
   */
  protected void showCoupleDialog(String partnerName, String photoUrl, DialogCallback callback) {
    dismissCoupleDialog();
    buildCoupleDialog(partnerName, photoUrl, callback);
    coupleDialog.show();
  }

  protected void showErrorRes(@StringRes int errorRes) {
    showErrorDialog(getString(errorRes));
  }

  protected void showErrorResWithListener(@StringRes int errorRes,
      DialogInterface.OnClickListener listener) {
    showErrorDialogWithListener(getString(errorRes), listener);
  }

  /**
   * The no-op listener means the OK button only closes the dialog.
   */
  protected void showErrorDialog(String error) {
    showErrorDialogWithListener(error, (ignored, which) -> {
    });
  }

  /**
   * The title is the fixed text "Error", not a string resource.
   */
  public void showErrorDialogWithListener(String error, DialogInterface.OnClickListener listener) {
    new AlertDialog.Builder(this).setTitle("Error")
        .setMessage(error)
        .setPositiveButton(android.R.string.ok, listener)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .show();
  }

  /**
   * Same replace-then-show pattern as showCoupleDialog, for the match dialog.
   */
  protected void showMatchDialog(Suggestion suggestion, DialogCallback callback) {
    dismissMatchDialog();
    buildMatchDialog(suggestion, callback);
    matchDialog.show();
  }

  /**
   * A null listener leaves OK with its default behaviour of just dismissing the dialog.
   */
  public void showMessageDialog(String errorMessage) {
    new AlertDialog.Builder(this).setMessage(errorMessage)
        .setPositiveButton(android.R.string.ok, null)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .show();
  }

  public void showMessageDialogWithListener(String errorMessage, DialogInterface.OnClickListener listener) {
    new AlertDialog.Builder(this).setMessage(errorMessage)
        .setPositiveButton(android.R.string.ok, listener)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .show();
  }

  /**
   * Both buttons close the dialog after calling their listener.
   */
  public void showConfirmDialog(String errorMessage,
      DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
    new AlertDialog.Builder(this).setMessage(errorMessage)
        .setPositiveButton(android.R.string.ok, positiveListener)
        .setNegativeButton(android.R.string.cancel, negativeListener)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .show();
  }

  /**
   * Returns true only when every camera permission is already granted; otherwise it asks for just
   * the missing ones under request code 1001 and returns false, so the caller must continue in
   * onRequestPermissionsResult. Example: camera granted but storage denied requests only
   * WRITE_EXTERNAL_STORAGE.
   */
  protected boolean requestCameraPermissions() {
    List<String> missingPermissions = new LinkedList<>();
    for (String permission : cameraPermissions) {
      int checkResult = ContextCompat.checkSelfPermission(this, permission);
      if (checkResult != PackageManager.PERMISSION_GRANTED) {
        missingPermissions.add(permission);
      }
    }
    if (!missingPermissions.isEmpty()) {
      String[] permissions = missingPermissions.toArray(new String[missingPermissions.size()]);
      ActivityCompat.requestPermissions(this, permissions, 1001);
      return false;
    }
    return true;
  }

  /**
   * Same check-then-request flow as requestCameraPermissions, with the storage list and the same
   * request code 1001.
   */
  protected boolean requestStoragePermissions() {
    List<String> missingPermissions = new LinkedList<>();
    for (String permission : storagePermissions) {
      int checkResult = ContextCompat.checkSelfPermission(this, permission);
      if (checkResult != PackageManager.PERMISSION_GRANTED) {
        missingPermissions.add(permission);
      }
    }
    if (!missingPermissions.isEmpty()) {
      String[] permissions = missingPermissions.toArray(new String[missingPermissions.size()]);
      ActivityCompat.requestPermissions(this, permissions, 1001);
      return false;
    }
    return true;
  }

  /**
   * Does nothing when no couple dialog has been built yet or it is already hidden.
   */
  protected void dismissCoupleDialog() {
    if (coupleDialog != null) {
      if (coupleDialog.isShowing()) {
        coupleDialog.dismiss();
      }
    }
  }

  /**
   * Does nothing when no match dialog has been built yet or it is already hidden.
   */
  protected void dismissMatchDialog() {
    if (matchDialog != null) {
      if (matchDialog.isShowing()) {
        matchDialog.dismiss();
      }
    }
  }

  /**
   * Gives collaborators access to this activity's subscription container so their work also ends
   * in onDestroy.
   */
  public CompositeDisposable getDisposables() {
    return disposables;
  }

  /**
   * The empty map means no status code has a fixed message, so only the server text or the generic
   * messages can appear.
   */
  public void handleError(Throwable t) {
    handleErrorWithMap(t, Collections.emptyMap());
  }

  /**
   * ignoredStates maps an HTTP status code to a string resource shown instead of the server's
   * message; for example an entry for 404 turns every 404 into that fixed text.
   */
  public void handleErrorWithMap(Throwable t, Map<Integer, Integer> ignoredStates) {
    handleNetworkError(t, ignoredStates, (dialog, which) -> {
    });
  }

  /**
   * Picks one message: for HTTP errors a mapped resource for the status wins, then the server's
   * main error text from the JSON body, then the network_error string plus the code; any other
   * throwable shows unexpected_network_error. Example: a 500 with an unparsable body and an empty
   * map shows network_error followed by " :500".
   */
  public void handleNetworkError(Throwable error, Map<Integer, Integer> ignoredStates,
      DialogInterface.OnClickListener listener) {
    if (error instanceof HttpException) {
      HttpException e = (HttpException) error;

      int code = e.code();

      String details = null;
      if (e.response().errorBody() != null) {
        // A body that is not a Response JSON, or whose parsing throws, leaves details null so the
        // code-based message is used.
        try {
          String errorBody = e.response().errorBody().string();
          Response responseDto = RestApi.getJsonMapper().readValue(errorBody, Response.class);
          details = responseDto.getErrors().getMain();
        } catch (Exception ignored) {
        }
      }
      boolean ignored = false;
      for (Map.Entry<Integer, Integer> entry : ignoredStates.entrySet()) {
        // getKey unboxes to int here, so the status codes are compared by value.
        if (entry.getKey() == code) {
          ignored = true;
          showErrorResWithListener(entry.getValue(), listener);
          break;
        }
      }
      if (!ignored) {
        if (details != null) {
          showErrorDialogWithListener(details, listener);
        } else {
          showErrorDialogWithListener(getString(R.string.network_error) + " :" + code, listener);
        }
      }

    } else {
      showErrorResWithListener(R.string.unexpected_network_error, listener);
    }
  }

  /**
   * Only checks; unlike requestCameraPermissions it never prompts the user.
   */
  protected boolean hasCameraPermissions() {
    List<String> missingPermissions = new LinkedList<>();
    for (String permission : cameraPermissions) {
      int checkResult = ContextCompat.checkSelfPermission(this, permission);
      if (checkResult != PackageManager.PERMISSION_GRANTED) {
        missingPermissions.add(permission);
      }
    }
    return missingPermissions.isEmpty();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The manager is built from the application context so it does not hold on to this activity.
    if (updateManager == null) {
      updateManager = AppUpdateManagerFactory.create(getApplicationContext());
    }
    updateManager.registerListener(installStateListener);
  }

  @Override
  protected void onDestroy() {
    // Disposing first stops Rx callbacks from reaching a dying activity, and dialogs are dismissed
    // before super.onDestroy so their windows are not leaked.
    disposables.dispose();
    dismissMatchDialog();
    dismissCoupleDialog();
    super.onDestroy();
    updateManager.unregisterListener(installStateListener);
  }

  /**
   * Delivered on the main thread, and only while the activity is started; the dialog cannot be
   * cancelled, so its OK button, which opens MainActivity, is the only way to leave it.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(DataSyncEvent event) {
    new AlertDialog.Builder(this).setMessage(R.string.susp)
        .setCancelable(false)
        .setNeutralButton("OK", (dialog, which) -> goToMainActivity(dialog, which))
        .create()
        .show();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The up arrow enabled in setupToolbar behaves like the back button.
      case android.R.id.home: {
        onBackPressed();
        return true;
      }
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Location updates stop whenever any screen leaves the foreground and restart in onResume.
    LocationTracker.getInstance().pauseUpdates();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Every screen except MainActivity checks the session profile on resume and sends a disabled
    // user to MainActivity, clearing the activities above it if it is already in the stack.
    if (getClass() != MainActivity.class) {

      UserProfile profile = AppSession.getInstance().getProfile();
      if (profile != null) {
        if (profile.isDisabled()) {
          Intent intent = new Intent(this, MainActivity.class);
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
        }
      }
    }
    LocationTracker.getInstance().resumeUpdates();
    // The update info arrives asynchronously; only success is handled, so a failed lookup leaves
    // the screen as it is.
    updateManager.getAppUpdateInfo().addOnSuccessListener(
      appUpdateInfo -> {
        handleUpdateState(appUpdateInfo);
      });
  }

  @Override
  public void onStart() {
    super.onStart();
    // Paired with the unregister in onStop, so events arrive only while the activity is visible.
    org.greenrobot.eventbus.EventBus.getDefault().register(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
  }

  /**
   * Called when the list of purchases has been updated
   * @param sku purchased sku
   * @param purchaseToken associated purchase token
   */
  protected void onPurchaseResult(String sku, String purchaseToken) {
    // empty
  }

  /**
   * Only checks; unlike requestStoragePermissions it never prompts the user.
   */
  protected boolean hasStoragePermissions() {
    List<String> missingPermissions = new LinkedList<>();
    for (String permission : storagePermissions) {
      int checkResult = ContextCompat.checkSelfPermission(this, permission);
      if (checkResult != PackageManager.PERMISSION_GRANTED) {
        missingPermissions.add(permission);
      }
    }
    return missingPermissions.isEmpty();
  }

  /**
   * Inflates the couple layout, fills the invitation text with partnerName or, when the name is
   * empty, with the your_partner string, and loads photoUrl into the photo. Both buttons dismiss
   * the dialog before calling the callback, and a null callback is allowed. The listeners read the
   * coupleDialog field at click time, so they act on the current dialog.
   */
  private View createCoupleView(String partnerName, String photoUrl, DialogCallback callback) {
    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View dialogView = inflater.inflate(R.layout.couple_dialog, null);
    Button dialogDeclineButton = dialogView.findViewById(R.id.decline);
    Button dialogConfirmButton = dialogView.findViewById(R.id.confirm);
    ImageView photoView = dialogView.findViewById(R.id.photo_view);
    TextView dialogTextView = dialogView.findViewById(R.id.invite_text);
    if (!Utils.isEmptyText(partnerName)) {
      dialogTextView.setText(String.format(getString(R.string.invite_text), partnerName));
    } else {
      dialogTextView.setText(String.format(getString(R.string.invite_text), getString(R.string.your_partner)));
    }
    // fit() waits until the view has been laid out, then the image is cropped to fill it.
    Picasso.get().load(photoUrl).fit().centerCrop().
        into(photoView);

    dialogDeclineButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (coupleDialog != null) {
          if (coupleDialog.isShowing()) {
            coupleDialog.dismiss();
          }
        }
        if (callback != null) {
          callback.onDecline();
        }
      }
    });

    dialogConfirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (coupleDialog != null) {
          if (coupleDialog.isShowing()) {
            coupleDialog.dismiss();
          }
        }
        if (callback != null) {
          callback.onConfirm();
        }
      }
    });
    return dialogView;
  }

  /**
   * Inflates the match layout, shows the title and subtitle as the two names, and fills the left
   * side from suggestion.getNames() and the right side from getAvatarUrls(). On each side one URL,
   * or two equal first URLs, goes into the single circular view; two different first URLs go into
   * the paired views; a null or empty list leaves that side's images hidden. Entries past the
   * second are ignored.
   */
  private View createMatchView(Suggestion suggestion, DialogCallback callback) {
    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View dialogView = inflater.inflate(R.layout.match_dialog_new, null);
    Typeface typeface = ResourcesCompat.getFont(this, R.font.bask_italic);

    TextView gameOnTV = dialogView.findViewById(R.id.game_on);
    gameOnTV.setTypeface(typeface);

    Button dialogChatButton = dialogView.findViewById(R.id.chat);
    Button dialogOkButton = dialogView.findViewById(R.id.okay);
    RelativeLayout leftImageLayout = dialogView.findViewById(R.id.imageLayout_left);
    ImageView photoViewLeft1 = dialogView.findViewById(R.id.image_left_1);
    ImageView photoViewLeft2 = dialogView.findViewById(R.id.image_left_2);
    ImageView photoViewLeft = dialogView.findViewById(R.id.image_left);
    TextView tvLeft = dialogView.findViewById(R.id.name_left);
    RelativeLayout rightImageLayout = dialogView.findViewById(R.id.imageLayout_right);
    ImageView photoViewRight1 = dialogView.findViewById(R.id.image_right_1);
    ImageView photoViewRight2 = dialogView.findViewById(R.id.image_right_2);
    ImageView photoViewRight = dialogView.findViewById(R.id.image_right);
    TextView tvRight = dialogView.findViewById(R.id.name_right);
    tvLeft.setText(suggestion.getTitle());
    tvRight.setText(suggestion.getSubtitle());
    // Every image container starts hidden and is revealed only by the branch that fills it.
    leftImageLayout.setVisibility(View.GONE);
    rightImageLayout.setVisibility(View.GONE);
    photoViewLeft.setVisibility(View.GONE);
    photoViewRight.setVisibility(View.GONE);
    List<String> imgLeft = suggestion.getNames();
    List<String> imgRight = suggestion.getAvatarUrls();
    if (imgLeft != null) {
      if (!imgLeft.isEmpty()) {
        if (imgLeft.size() == 1) {
          Picasso.get().load(imgLeft.get(0)).fit().centerCrop().transform(new
              CircleTransformation()).into(photoViewLeft);
          photoViewLeft.setVisibility(View.VISIBLE);
        } else {
          // Example: [a, a, b] shows only a in the single view, while [a, b] shows a and b side by
          // side.
          if (imgLeft.get(0).equals(imgLeft.get(1))) {
            Picasso.get().load(imgLeft.get(0)).fit().centerCrop().transform(new
                CircleTransformation()).into(photoViewLeft);
            photoViewLeft.setVisibility(View.VISIBLE);
          } else {
            Picasso.get().load(imgLeft.get(0)).fit().centerCrop().transform(new
                CircleTransformation()).into(photoViewLeft1);
            Picasso.get().load(imgLeft.get(1)).fit().centerCrop().transform(new
                CircleTransformation()).into(photoViewLeft2);
            leftImageLayout.setVisibility(View.VISIBLE);
          }
        }
      }
    }

    if (imgRight != null) {
      if (!imgRight.isEmpty()) {
        if (imgRight.size() == 1) {
          Picasso.get().load(imgRight.get(0)).fit().centerCrop().transform(new
              CircleTransformation()).into(photoViewRight);
          photoViewRight.setVisibility(View.VISIBLE);
        } else {
          if (imgRight.get(0).equals(imgRight.get(1))) {
            Picasso.get().load(imgRight.get(0)).fit().centerCrop().transform(new
                CircleTransformation()).into(photoViewRight);
            photoViewRight.setVisibility(View.VISIBLE);
          } else {
            Picasso.get().load(imgRight.get(0)).fit().centerCrop().transform(new
                CircleTransformation()).into(photoViewRight1);
            Picasso.get().load(imgRight.get(1)).fit().centerCrop().transform(new
                CircleTransformation()).into(photoViewRight2);
            rightImageLayout.setVisibility(View.VISIBLE);
          }
        }
      }
    }



    // OK only closes the dialog; it does not call the callback.
    dialogOkButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (matchDialog != null) {
          if (matchDialog.isShowing()) {
            matchDialog.dismiss();
          }
        }
      }
    });

    // Chat closes the dialog and then calls onConfirm when a callback was given.
    dialogChatButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (matchDialog != null) {
          if (matchDialog.isShowing()) {
            matchDialog.dismiss();
          }
        }
        if (callback != null) {
          callback.onConfirm();
        }
      }
    });
    return dialogView;
  }

  /**
   * requestFeature must come before setContentView or the framework throws. The window fills the
   * screen with a transparent background, so the inflated layout draws its own card, and the
   * content behind it is dimmed to 0.8.
   */
  private void buildCoupleDialog(String partnerName, String photoUrl, DialogCallback callback) {
    coupleDialog = new Dialog(this);
    coupleDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    coupleDialog.setCanceledOnTouchOutside(true);
    coupleDialog.setContentView(createCoupleView(partnerName, photoUrl, callback));
    coupleDialog.setCancelable(true);
    coupleDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    coupleDialog.getWindow().setGravity(Gravity.CENTER);
    WindowManager.LayoutParams lp = coupleDialog.getWindow().getAttributes();
    lp.dimAmount = 0.8f;
    coupleDialog.getWindow().setAttributes(lp);
    coupleDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    coupleDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
  }

  /**
   * Same window setup as buildCoupleDialog, except the background is dimmed more strongly, to 0.9.
   */
  private void buildMatchDialog(Suggestion suggestion, DialogCallback callback) {
    matchDialog = new Dialog(this);
    matchDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    matchDialog.setCanceledOnTouchOutside(true);
    matchDialog.setContentView(createMatchView(suggestion, callback));
    matchDialog.setCancelable(true);
    matchDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    matchDialog.getWindow().setGravity(Gravity.CENTER);
    WindowManager.LayoutParams lp = matchDialog.getWindow().getAttributes();
    lp.dimAmount = 0.9f;
    matchDialog.getWindow().setAttributes(lp);
    matchDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    matchDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
  }

  /**
   * Loads the price of the in-app product and stores it
   */
  void queryPurchases() {
    // Runs from PurchaseManager's listener once billing connects; looks up the one-time product
    // and, when the store returns details, saves the first entry's formatted price in
    // AppPreferences. A null or empty result leaves the stored price unchanged.
    billingManager.querySkuDetails("inapp",
        Arrays.asList("bralevex_black"), (responseCode, skuDetailsList) -> {
        if(skuDetailsList != null && !skuDetailsList.isEmpty()) {
          String price = ((SkuDetails) skuDetailsList.get(0)).getPrice();
          String currency = ((SkuDetails) skuDetailsList.get(0)).getPriceCurrencyCode();
          String s = "PRICE " + price + " CURR " + currency;
          AppSession.getInstance().ignoreString(price);
          AppPreferences preferences = AppPreferences.getInstance(BralevexApp.getAppContext());
          preferences.setPrice(price);
        }
    });

  }

  /**
   * Same navigation as the disabled-profile check in onResume.
   */
  private void goToMainActivity(DialogInterface dialog, int which) {
    Intent intent = new Intent(this, MainActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
  }


  /**
   * Resumes an immediate update only when an update started earlier is still in progress, using
   * request code 1001 like the permission requests; any exception from starting the flow is caught
   * so resuming the screen goes on.
   */
  private void handleUpdateState(AppUpdateInfo info) {
    try {
      if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
        updateManager.startUpdateFlowForResult(
            info,
            AppUpdateType.IMMEDIATE,
            this,
            1001);
      }
    } catch (Exception e) {
    }
  }

}
