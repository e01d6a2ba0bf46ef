/*
 * Runs an invite screen with two tabs: phone contacts taken from the device address book, and a
 * single e-mail invite. A saved preference decides whether an intro dialog appears first or the
 * phone tab opens at once. Once the contacts permission is granted, loader 1 queries phone
 * numbers. Each cursor it delivers is read on a background thread into InviteContact entries,
 * which go to ContactListAdapter on the UI thread. The adapter holds the list, the search filter
 * and the selection by position. The invite buttons send the selected contacts through RestApi,
 * named or anonymously, and close the screen on completion; per-contact server errors are matched
 * back through the same selection order.
 */
package com.bralevex.android.activities;

import android.Manifest;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.emoji.widget.EmojiTextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bralevex.android.R;
import com.bralevex.android.BralevexApp;
import com.bralevex.android.adapters.ContactListAdapter;
import com.bralevex.android.models.AppSession;
import com.bralevex.android.models.Friend;
import com.bralevex.android.models.InviteContact;
import com.bralevex.android.prefs.AppPreferences;
import com.bralevex.android.network.RestApi;
import com.bralevex.android.utils.Utils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.HttpException;

public class InviteActivity extends BaseActivity
    implements LoaderManager.LoaderCallbacks<Cursor> {
  @BindView(R.id.listview)
  ListView listView;
  @BindView(R.id.invite_btn)
  Button button;
  @BindView(R.id.sec_invite_btn)
  Button secButton;
  @BindView(R.id.image)
  ImageView image;
  @BindView(R.id.text1)
  TextView text1;
  @BindView(R.id.searchEdit)
  EditText editText;
  @BindView(R.id.emailSwitch)
  TextView emailSwitch;
  @BindView(R.id.phoneSwitch)
  TextView phoneSwitch;
  @BindView(R.id.switcher)
  LinearLayout switchayout;
  @BindView(R.id.phone_layout)
  RelativeLayout phoneLayout;
  @BindView(R.id.email_layout)
  RelativeLayout emailLayout;
  @BindView(R.id.dialog)
  RelativeLayout dialogLayout;
  @BindView(R.id.email)
  EditText email;
  @BindView(R.id.send_btn)
  Button send;
  @BindView(R.id.dialog_check)
  ImageView dialogCheck;
  @BindView(R.id.start_btn)
  Button startButton;
  @BindView(R.id.dialog_check3)
  TextView text;
  @BindView(R.id.dialog_check4)
  EmojiTextView textEmoji;
  /**
   * Flipped by each tap on the intro dialog and saved as the "dialog disabled" preference only
   * when the start button is pressed, so true means later launches skip the dialog.
   */
  boolean dialogChecked = false;
  /**
   * Created in onCreate before the loader can start, because loadContacts, the search box, item
   * clicks, sendInvites and handleError all read it.
   */
  private ContactListAdapter contactAdapter;

  /**
   * Builds the whole list on a new thread so the cursor is not walked on the UI thread, then
   * publishes it in one step. Spaces and dashes are stripped from each number, so "12 34-56"
   * becomes "123456".
   */
  private void loadContacts(Cursor contacts) {
    new Thread(
        new Runnable() {
          @Override
          public void run() {

            final List<InviteContact> list = new ArrayList<>();

            try {
            // An empty cursor leaves the list empty, which later shows the placeholder and hides
            // both invite buttons.
            if (contacts.getCount() > 0) {
              contacts.moveToFirst();
              do {
                // A failing row is skipped and the rest still load. For example, a null number
                // throws on replace().
                try {
                  String name =
                      contacts.getString(contacts.getColumnIndex(Contacts.DISPLAY_NAME));
                  String phone =
                      contacts
                          .getString(contacts.getColumnIndex(Phone.NUMBER))
                          .replace(" ", "")
                          .replace("-", "");

                  list.add(new InviteContact(name, phone));
                } catch (Exception e) {
                  // Error trying to parse
                }
              } while (contacts.moveToNext());
            }
            } catch (Exception e) {
              // The cursor was closed or replaced by a newer load, which builds its own list
              return;
            }

            // Skips the UI update once the activity is finishing, so views are not touched after
            // the screen is going away.
            if (!isFinishing()) {
              runOnUiThread(
                  new Runnable() {
                    @Override
                    public void run() {
                      // The list is never null here. An empty list shows the placeholder text and
                      // image and leaves the ListView hidden.
                      if (list == null || list.isEmpty()) {
                        text1.setVisibility(View.VISIBLE);
                        image.setVisibility(View.VISIBLE);
                      } else {
                        // The new list is set before notifyDataSetChanged so the redraw uses it.
                        // The ListView is first made visible here, on the first non-empty load.
                        contactAdapter.setInvitees(list);
                        listView.setVisibility(View.VISIBLE);
                        contactAdapter.notifyDataSetChanged();
                        text1.setVisibility(View.GONE);
                        image.setVisibility(View.GONE);
                      }

                      if (list.isEmpty()) {
                        button.setVisibility(View.GONE);
                        secButton.setVisibility(View.GONE);
                      } else {
                        button.setVisibility(View.VISIBLE);
                        secButton.setVisibility(View.VISIBLE);
                      }
                    }
                  });
            }
          }
        })
        .start();
  }

  /**
   * Queries the phone-number table, so a contact with two numbers yields two rows, sorted by
   * display name A to Z. The selection is null, so every row is returned, and the empty argument
   * array has nothing to fill.
   */
  private Loader<Cursor> createContactsLoader() {
    Uri contentUri = Phone.CONTENT_URI;

    String[] projection =
        new String[] {Contacts._ID, Contacts.DISPLAY_NAME, Phone.NUMBER};

    String[] where = {};

    String sortOrder = Contacts.DISPLAY_NAME + " ASC";

    return new CursorLoader(
        getApplicationContext(), contentUri, projection, null, where, sortOrder);
  }

  /**
   * The country code starts from the default locale's region and is replaced by the SIM's region
   * code when that lookup gives a non-zero value; libphonenumber returns 0 for an unknown region.
   * If nothing is selected, no request is made.
   */
  private void sendInvites(boolean anon, String link) {
    TelephonyManager telephonyManager =
        (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

    String countryCode =
        "" + BralevexApp.getPhoneNumberUtil().getCountryCodeForRegion(Locale.getDefault().getCountry());
    if (telephonyManager != null) {
      try {
        // The SIM ISO is upper-cased to match region codes. Any failure keeps the locale-based
        // code.
        int simCode = BralevexApp.getPhoneNumberUtil().getCountryCodeForRegion(
            telephonyManager.getSimCountryIso().toUpperCase());
        if (simCode != 0) {
          countryCode = "" + simCode;
        }
      } catch (Exception e) {
        // Error getting country code
      }
    }

    List<Friend> invitations = new ArrayList<>();
    List<InviteContact> contacts = contactAdapter.getInvitees();
    if (contacts != null && !contacts.isEmpty()) {
      // The index i is shared by getInvitees and isSelected, so both must refer to the same
      // adapter list.
      for (int i = 0; i < contacts.size(); i++) {
        if (contactAdapter.isSelected(i)) {
          final InviteContact c = contacts.get(i);
          String phone = c.getPhone();
          // The code is prepended as bare digits without "+". With code 44, the number "7700" is
          // sent as "447700", while "+447700" is sent unchanged.
          if (!phone.startsWith("+")) {
            phone = countryCode + phone;
          }
          invitations.add(
              Friend
                  .aFriend()
                  .name(c.getName())
                  .phone(phone)
                  .link(link).build());
        }
      }
    }

    if (!invitations.isEmpty()) {
      // The anon flag only picks the endpoint; both calls send the same list. The subscription is
      // kept in the base class's disposables.
      if (anon) {
        disposables.add(RestApi.get().inviteByPhoneAnonymous(invitations)
                    .subscribe(this::closeScreen, this::handleError));
      } else {
        disposables.add(RestApi.get().inviteByPhone(invitations)
                    .subscribe(this::closeScreen, this::handleError));
      }
    }
  }

  private void closeScreen() {
    finish();
  }

  /**
   * Returns true only if access is already granted. Otherwise it asks with request code 0 and
   * returns false, and loading then starts from onRequestPermissionsResult.
   */
  private boolean requestContactsPermission() {
    int permissionCheck =
        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(
          this, new String[] {Manifest.permission.READ_CONTACTS}, 0);
      return false;
    } else {
      return true;
    }
  }

  // tab 1 shows the phone invites, tab 2 the e-mail invite
  private void showTab(int tab, boolean force) {
    // Tab 1 and tab 2 each swap the text colour, the rounded background and which layout is shown;
    // colour 0 clears the inactive switch's background. Any other value changes nothing.
    switch (tab) {
      case 1:
        phoneSwitch.setTextColor(getResources().getColor(R.color.colorTextBlack));
        phoneSwitch.setBackgroundResource(R.drawable.white_round_rect);

        emailSwitch.setTextColor(getResources().getColor(R.color.colorGreyText2));
        emailSwitch.setBackgroundColor(0);

        phoneLayout.setVisibility(View.VISIBLE);
        emailLayout.setVisibility(View.GONE);

        break;

      case 2:
        emailSwitch.setTextColor(getResources().getColor(R.color.colorTextBlack));
        emailSwitch.setBackgroundResource(R.drawable.white_round_rect);

        phoneSwitch.setTextColor(getResources().getColor(R.color.colorGreyText2));
        phoneSwitch.setBackgroundColor(0);

        phoneLayout.setVisibility(View.GONE);
        emailLayout.setVisibility(View.VISIBLE);

        break;
    }
  }

  /**
   * The link travels as an intent extra. onCreate reads it under the same key and attaches it to
   * every phone invite and to the e-mail text.
   */
  public static void start(Context context, String link) {
    Intent intent = new Intent(context, InviteActivity.class);
    intent.putExtra("InviteActivity.extra_link", link);
    context.startActivity(intent);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // Only id 1, the id used by both initLoader calls, produces a loader.
    if (id == 1) {
      return createContactsLoader();
    }

    return null;
  }

  @Override
  public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
    // Can run again whenever the loader delivers a new cursor. Each call starts its own thread and
    // replaces the adapter list.
    loadContacts(cursor);
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // Nothing to do
  }

  @Override
  public void handleError(Throwable error) {
    // A 400 response gets a generic phone error, and 422 is parsed for a per-contact message.
    // Other HTTP codes and non-HTTP errors go to the base class's handling with no custom
    // messages.
    if (error instanceof HttpException) {
      HttpException exception = (HttpException) error;
      int code = exception.code();
      if (code == HttpURLConnection.HTTP_BAD_REQUEST) {
        showErrorDialog(getString(R.string.phone_error));
      } else if (code == 422) {
        try {
          // Any failure while reading or parsing the body, such as a missing "errors" object,
          // falls to the catch and shows the generic phone error.
          String errorBody = exception.response().errorBody().string();
          JSONObject object = new JSONObject(errorBody);
          object = object.getJSONObject("errors");

          // The error index counts the chosen contacts only, in the order they were sent.
          List<InviteContact> contacts = new ArrayList<>();
          // The selected contacts are rebuilt in the same position order that sendInvites used.
          // The key index only matches if the list and selection have not changed since sending.
          for (int i = 0; i < contactAdapter.getInvitees().size(); i++) {
            if (contactAdapter.isSelected(i)) {
              contacts.add(contactAdapter.getInvitees().get(i));
            }
          }

          // With selected contacts A and B and errors {"invitations.1.phone": ["invalid"]}, the
          // dialog shows "invalid: B, " plus B's stored number, not the country-prefixed one that
          // was sent. If no key matches, no dialog appears.
          for (int i = 0; i < contacts.size(); i++) {
            // Keys look like "invitations.3.phone". Only the first matching index is shown, paired
            // with the name and number of that chosen contact.
            String key = "invitations." + i + ".phone";
            if (object.has(key)) {
              JSONArray array = object.getJSONArray(key);
              String message = array.getString(0) + ": " + contacts
                  .get(i).getName() + ", " + contacts.get(i).getPhone();
              showErrorDialog(message);
              break;
            }
          }
        } catch (Exception e) {
          showErrorDialog(getString(R.string.phone_error));
        }
      } else {
        handleErrorWithMap(error, Collections.emptyMap());
      }
    } else {
      handleErrorWithMap(error, Collections.emptyMap());
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Views are bound before any field is used, and the adapter is created before initLoader so a
    // quick load finds it.
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_invite);
    ButterKnife.bind(this);
    setupToolbarResource(R.string.invite_friends_btn);
    // When the dialog is disabled, the tabs show at once with the phone tab active. Otherwise the
    // action bar is hidden and only the dialog is visible until the start button is pressed.
    if (AppPreferences.getInstance(this).isInviteDialogDisabled()) {
      dialogLayout.setVisibility(View.GONE);
      switchayout.setVisibility(View.VISIBLE);
      emailLayout.setVisibility(View.VISIBLE);
      phoneLayout.setVisibility(View.VISIBLE);
      showTab(1, true);
    } else {
      getSupportActionBar().hide();
      dialogLayout.setVisibility(View.VISIBLE);
      switchayout.setVisibility(View.GONE);
      emailLayout.setVisibility(View.GONE);
      phoneLayout.setVisibility(View.GONE);
    }
    startButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialogLayout.setVisibility(View.GONE);
            switchayout.setVisibility(View.VISIBLE);
            showTab(1, true);
            getSupportActionBar().show();
            AppPreferences.getInstance(InviteActivity.this)
                .setInviteDialogDisabled(dialogChecked);
          }
        });

    dialogLayout.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialogChecked = !dialogChecked;
            if (dialogChecked) {
              dialogCheck.setImageResource(R.mipmap.active);
            } else {
              dialogCheck.setImageResource(R.mipmap.inactive);
            }
          }
        });

    textEmoji.setText(getString(R.string.emoji, "\uD83D\uDD25"));
    // The dialog string resource holds markup and is rendered through Html.fromHtml.
    text.setText(Html.fromHtml(getString(R.string.dialog_text)));

    final String link = getIntent().getStringExtra("InviteActivity.extra_link");

    image.setVisibility(View.GONE);
    text1.setVisibility(View.GONE);

    contactAdapter = new ContactListAdapter(this,
        new ContactListAdapter.ContactListAdapterListener() {
          @Override
          public void onChanged() {
            // Keeps the placeholder and the invite buttons in step with the adapter's current
            // count, so an empty result shows the placeholder and hides both buttons.
            if (contactAdapter.getCount() == 0) {
              text1.setVisibility(View.VISIBLE);
              image.setVisibility(View.VISIBLE);
              button.setVisibility(View.GONE);
              secButton.setVisibility(View.GONE);
            } else {
              text1.setVisibility(View.GONE);
              image.setVisibility(View.GONE);
              button.setVisibility(View.VISIBLE);
              secButton.setVisibility(View.VISIBLE);
            }
          }
    });

    listView.setAdapter(contactAdapter);
    listView.setVisibility(View.GONE);
    editText.addTextChangedListener(
        new TextWatcher() {
          @Override
          public void beforeTextChanged(
              CharSequence charSequence, int i, int i1, int i2) {
            // Nothing to do
          }

          @Override
          public void onTextChanged(
              CharSequence charSequence, int i, int i1, int i2) {
            // Each keystroke refilters the adapter with the full current text.
            contactAdapter.getFilter().filter(charSequence.toString());
          }

          @Override
          public void afterTextChanged(Editable editable) {
            // Nothing to do
          }
        });
    button.setText(R.string.invite1);
    secButton.setText(R.string.sec_invite1);
    listView.setOnItemClickListener(
        new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(
              AdapterView<?> adapterView, View view, int i, long l) {
            // Selection is toggled by list position, and the new count picks the labels. With 0
            // selected, both buttons are dimmed to 0.4 but stay clickable, and sendInvites then
            // sends nothing. With 1, the singular labels are used. With 3, for example, invite3 is
            // formatted with 3.
            contactAdapter.toggleSelection(i);
            final int count = contactAdapter.getSelectedCount();
            if (count == 0) {
              button.setText(R.string.invite1);
              secButton.setText(R.string.sec_invite1);
              button.setAlpha(.4f);
              secButton.setAlpha(.4f);
            } else if (count == 1) {
              button.setText(R.string.invite2);
              secButton.setText(R.string.sec_invite2);
              button.setAlpha(1);
              secButton.setAlpha(1);
            } else {
              button.setAlpha(1);
              button.setText(String.format(getString(R.string.invite3), count));
              secButton.setAlpha(1);
              secButton.setText(String.format(getString(R.string.sec_invite3), count));
            }
          }
        });

    // Loading starts here only if permission was already granted.
    if (requestContactsPermission()) {
      getLoaderManager().initLoader(1, null, this);
    }

    button.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            sendInvites(false, link);
          }
        });
    // Both invite buttons stay hidden until a non-empty load or an onChanged call reveals them.
    button.setVisibility(View.GONE);
    button.setAlpha(.4f);
    secButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            sendInvites(true, link);
          }
        });
    secButton.setVisibility(View.GONE);
    secButton.setAlpha(.4f);

    phoneSwitch.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            showTab(1, false);
          }
        });

    emailSwitch.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            showTab(2, false);
          }
        });

    // Send starts disabled and is enabled only while the field's text passes Utils.isValidEmail.
    send.setAlpha(.4f);
    send.setEnabled(false);
    email.addTextChangedListener(
        new TextWatcher() {
          @Override
          public void beforeTextChanged(
              CharSequence charSequence, int i, int i1, int i2) {
            // Nothing to do
          }

          @Override
          public void onTextChanged(
              CharSequence charSequence, int i, int i1, int i2) {
            if (Utils.isValidEmail(charSequence.toString())) {
              send.setAlpha(1);
              send.setEnabled(true);
            } else {
              send.setAlpha(.4f);
              send.setEnabled(false);
            }
          }

          @Override
          public void afterTextChanged(Editable editable) {
            // Nothing to do
          }
        });
    send.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The mail app is opened only if one can handle the mailto intent. The message is
            // formatted with the link and the profile name. The server call runs in either case,
            // and onErrorComplete drops its errors.
            String em = email.getEditableText().toString();

            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:" + em));
            String subject = getResources().getString(R.string.invitation_subject);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            String message = getResources().getString(R.string.invitation_message);
            emailIntent.putExtra(
                Intent.EXTRA_TEXT,
                String.format(
                    message, link, AppSession.getInstance().getProfile().getName()));

            if (emailIntent.resolveActivity(getPackageManager()) != null) {
              startActivity(emailIntent);
            }

            disposables.add(RestApi.get()
                .inviteByEmail(em)
                .onErrorComplete().subscribe());
          }
        });
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Utils.hideKeyboard(this, email);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Hiding is delayed 100 ms after the pause, through the e-mail field's handler.
    email.postDelayed(new Runnable() {
      @Override
      public void run() {
        Utils.hideKeyboard(InviteActivity.this, email);
      }
    }, 100);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // The permission is checked again instead of reading grantResults, so any request code starts
    // the loader once access exists. initLoader reuses an existing loader with id 1.
    int permissionCheck =
        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
      getLoaderManager().initLoader(1, null, this);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }
}
