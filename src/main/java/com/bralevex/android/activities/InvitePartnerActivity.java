/*
 * Lets the user invite a partner into a couple by phone number, by email, or by picking one of
 * their couple chats. Three switches choose the input mode, and setInputMode reshapes the shared
 * text field, country picker, list and invite button for that mode. makeLogin acts on the current
 * mode when the button is pressed. With the create-account extra, phone and email first request a
 * verification code and open GetCodeActivity; otherwise they call initiateCoupleCreation directly.
 * The no-chat extra hides the chat switch, skips loading chats, and after a sent request restarts
 * MainActivity and calls finishAffinity.
 */
package com.bralevex.android.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hbb20.CountryCodePicker;
import com.bralevex.android.R;
import com.bralevex.android.adapters.InviteAdapter;
import com.bralevex.android.models.AppSession;
import com.bralevex.android.models.RecentChat;
import com.bralevex.android.network.RestApi;
import com.bralevex.android.utils.Utils;
import com.bralevex.android.utils.Validator;

import java.util.List;

public class InvitePartnerActivity extends BaseActivity {

    @BindView(R.id.phoneCode)
    CountryCodePicker phoneCode;

    @BindView(R.id.email)
    EditText email;

    @BindView(R.id.invite)
    Button inviteButton;

    @BindView(R.id.emailSwitch)
    TextView emailSwitch;

    @BindView(R.id.phoneSwitch)
    TextView phoneSwitch;

    @BindView(R.id.chatSwitch)
    TextView chatSwitch;

    @BindView(R.id.email_title)
    TextView emailTitle;

    @BindView(R.id.listview)
    ListView listView;

    @BindView(R.id.text1)
    TextView text1;

    @BindView(R.id.text)
    TextView text;

    private int inputMode = 1; //1 - phone, 2 - email, 3 - chat
    private InviteAdapter partnerAdapter;

    /**
     * The single EditText serves both phone and email, so each mode's text is kept here and
     * restored when that mode is shown again.
     */
    private String savedEmail = "";
    private String savedPhone = "";
    /**
     * True while the couple-chat request is outstanding; cleared by onCoupleChatsLoaded or
     * handleError. Chat mode uses it to hold back the empty-list text until loading ends. With
     * noChat it stays true, but the chat switch is hidden then.
     */
    private boolean loadingPartners;
    /**
     * Set to true before an email code request and false before a phone one, then handed to
     * GetCodeActivity.
     */
    private boolean emailVerification;
    private boolean noChat;
    private boolean createAccount;
    /**
     * Title of the chat picked in chat mode; showCreateCoupleDialog puts it into the dialog title.
     */
    private String selectedPartnerName;

    /**
     * The toast always shows; only in no-chat mode does the user then leave for MainActivity, with
     * the activities beneath this one finished.
     */
    private void onRequestSent() {
        Utils.showToastMessage(this, getResources().getString(R.string.couple_request_sent));
        if (noChat) {
            MainActivity.startWithOffer(this, false);
            finishAffinity();
        }
    }

    private void showCreateCoupleDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.couple_create_text)
                .setTitle(String.format(getString(R.string.couple_create_title), selectedPartnerName))
                .setIcon(android.R.drawable.ic_dialog_info);

        dialog.show();
    }

    private void openEmailCodeScreen(String email) throws Exception {
        openCodeScreen(email);
    }

    private void openPhoneCodeScreen(String phone) throws Exception {
        openCodeScreen(phone);
    }

    /**
     * Re-enables the invite button that makeLogin disabled before the code request, then opens the
     * code screen for the given email or full phone number.
     */
    private void openCodeScreen(String contact){
        inviteButton.setEnabled(true);
        GetCodeActivity.startForCouple(this, contact, emailVerification, false, noChat);
    }

    /**
     * first is true only for the call from onCreate. It skips the same-mode early return and the
     * saving of field text, since nothing has been typed yet. On later calls, picking the mode
     * already shown does nothing.
     */
    private void setInputMode(int mode, boolean first) {
        if (!first && inputMode == mode) return;
        inputMode = mode;
        if (mode == 1) {
            if (!first) {
                // The field's current text is kept as savedEmail before the field is refilled with
                // savedPhone.
                savedEmail = email.getText().toString();
            }
            phoneSwitch.setTextColor(getResources().getColor(R.color.colorTextBlack));
            phoneSwitch.setBackgroundResource(R.drawable.white_round_rect);
            emailSwitch.setTextColor(getResources().getColor(R.color.colorGreyText2));
            emailSwitch.setBackgroundColor(Color.TRANSPARENT);
            chatSwitch.setTextColor(getResources().getColor(R.color.colorGreyText2));
            chatSwitch.setBackgroundColor(Color.TRANSPARENT);
            emailTitle.setText(R.string.enter_partner_number);
            email.setText(savedPhone);
            phoneCode.setVisibility(View.VISIBLE);
            email.setHint("");
            // Number-only keyboard; the country code comes from phoneCode, not from this field.
            email.setInputType(InputType.TYPE_CLASS_NUMBER);
            listView.setVisibility(View.GONE);
            text1.setVisibility(View.GONE);
            email.setVisibility(View.VISIBLE);
            emailTitle.setVisibility(View.VISIBLE);
            phoneCode.setVisibility(View.VISIBLE);

            if (createAccount) {
                inviteButton.setText(R.string.invite_partner_phone);
            } else {
                inviteButton.setText(R.string.invite_partner);
            }

            inviteButton.setBackgroundResource(R.drawable.generic_white_button);
            // Phone mode enables the button whatever the field holds; makeLogin checks the text on
            // press.
            inviteButton.setEnabled(true);

        } else if(mode == 2) {
            if (!first) {
                // The field's current text is kept as savedPhone before the field is refilled with
                // savedEmail.
                savedPhone = email.getText().toString();
            }
            emailSwitch.setTextColor(getResources().getColor(R.color.colorTextBlack));
            emailSwitch.setBackgroundResource(R.drawable.white_round_rect);
            phoneSwitch.setTextColor(getResources().getColor(R.color.colorGreyText2));
            phoneSwitch.setBackgroundColor(Color.TRANSPARENT);
            chatSwitch.setTextColor(getResources().getColor(R.color.colorGreyText2));
            chatSwitch.setBackgroundColor(Color.TRANSPARENT);
            emailTitle.setText(R.string.enter_partner_email);
            email.setText(savedEmail);
            email.setHint(R.string.email_hint);
            email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

            text1.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            email.setVisibility(View.VISIBLE);
            emailTitle.setVisibility(View.VISIBLE);
            phoneCode.setVisibility(View.GONE);

            if (createAccount) {
                inviteButton.setText(R.string.invite_partner_email);
            } else {
                inviteButton.setText(R.string.invite_partner);
            }

            // savedEmail is the text just put into the field, so the button starts in a state that
            // matches it.
            if (Utils.isEmptyText(savedEmail) || !Utils.isValidEmail(savedEmail)) {
                inviteButton.setBackgroundResource(R.drawable.generic_grey_button);
                inviteButton.setEnabled(false);
            } else {
                inviteButton.setBackgroundResource(R.drawable.generic_white_button);
                inviteButton.setEnabled(true);
            }

            // Each switch into email mode adds another watcher. The inputMode check inside keeps
            // every one of them idle while phone or chat mode is shown.
            email.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The field is shared with phone input; only validate while in email mode.
                    if (inputMode != 2) {
                        return;
                    }
                    String value = s.toString();
                    if (Utils.isEmptyText(value) || !Utils.isValidEmail(value)) {
                        inviteButton.setBackgroundResource(R.drawable.generic_grey_button);
                        inviteButton.setEnabled(false);
                    } else {
                        inviteButton.setBackgroundResource(R.drawable.generic_white_button);
                        inviteButton.setEnabled(true);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else if (mode == 3){
            phoneSwitch.setTextColor(getResources().getColor(R.color.colorGreyText2));
            phoneSwitch.setBackgroundColor(Color.TRANSPARENT);
            emailSwitch.setTextColor(getResources().getColor(R.color.colorGreyText2));
            emailSwitch.setBackgroundColor(Color.TRANSPARENT);
            chatSwitch.setTextColor(getResources().getColor(R.color.colorTextBlack));
            chatSwitch.setBackgroundResource(R.drawable.white_round_rect);

            text1.setVisibility(View.GONE);
            // The empty-list text shows only after loading ends with no chats. For example,
            // loadingPartners false and a count of 0 shows it, while a count of 0 during loading
            // does not.
            if (!loadingPartners && partnerAdapter.getCount() == 0) {
                text1.setVisibility(View.VISIBLE);
            }
            listView.setVisibility(View.VISIBLE);
            listView.invalidateViews();
            email.setVisibility(View.GONE);
            emailTitle.setVisibility(View.GONE);
            phoneCode.setVisibility(View.GONE);

            // A selected position of -1 means no chat is picked, so the button stays grey and
            // disabled.
            if (partnerAdapter.getSelectedPosition() == -1) {
                inviteButton.setBackgroundResource(R.drawable.generic_grey_button);
                inviteButton.setEnabled(false);
            } else {
                inviteButton.setBackgroundResource(R.drawable.generic_white_button);
                inviteButton.setEnabled(true);
            }
        }
    }

    /**
     * Both list helpers change text1 only in chat mode, so a late chat result does not disturb the
     * phone or email views.
     */
    private void showPartnerList() {
        if (inputMode == 3) {
            listView.setVisibility(View.VISIBLE);
            text1.setVisibility(View.GONE);
        }
    }

    private void hidePartnerList() {
        listView.setVisibility(View.GONE);
        if (inputMode == 3) {
            text1.setVisibility(View.VISIBLE);
        }
    }

    public static void start(Context context, boolean noChat, boolean createAccount) {
        Intent intent = new Intent(context, InvitePartnerActivity.class);
        intent.putExtra("InvitePartnerActivity.extra_no_chat", noChat);
        intent.putExtra("InvitePartnerActivity.extra_create_account", createAccount);
        context.startActivity(intent);
    }

    /**
     * Called once the couple-chat request returns. It clears the loading flag, and attaches and
     * fills the adapter only when at least one chat came back.
     */
    private void onCoupleChatsLoaded(List<RecentChat> recentChats) {
        loadingPartners = false;
        List<RecentChat> chats = recentChats;
        if (chats != null && !chats.isEmpty()) {
            showPartnerList();
            listView.setAdapter(partnerAdapter);
            partnerAdapter.setInvites(chats);
            partnerAdapter.notifyDataSetChanged();
        } else {
            hidePartnerList();
        }
    }

    /**
     * Used for code-request failures; unlike handleError it leaves loadingPartners alone.
     */
    public void onRequestError(Throwable t) {
        inviteButton.setEnabled(true);
        super.handleError(t);
    }

    @Override
    public void handleError(Throwable t) {
        // Both the invite requests and the chat load report here, so this re-enables the button
        // and also ends the loading state.
        inviteButton.setEnabled(true);
        loadingPartners = false;
        super.handleError(t);
    }

    /**
     * A disabled profile is refused before any mode is looked at. Each branch validates its own
     * input before sending anything.
     */
    @OnClick(R.id.invite)
    void makeLogin() {
        String mainString = email.getText().toString();
        // The picker's code with its plus sign is prefixed to the typed digits, e.g. "+1" and
        // "5550100" give "+15550100".
        String code = phoneCode.getSelectedCountryCodeWithPlus();

        if (AppSession.getInstance().getProfile().isDisabled()) {
            showErrorRes(R.string.susp);
            return;
        }
        if (inputMode == 2) {
            if (Utils.isEmptyText(mainString)) {
                showErrorRes(R.string.email_empty);
            } else if (!Validator.isValidEmail(mainString)) {
                showErrorRes(R.string.email_not_valid);
            } else {
                if (createAccount) {
                    // Disabling blocks repeat presses while the request runs. openCodeScreen,
                    // onRequestError or onResume enable the button again.
                    inviteButton.setEnabled(false);
                    emailVerification = true;
                    disposables.add(RestApi.get().generateCode(mainString, false)
                            .subscribe(() -> openEmailCodeScreen(mainString), this::onRequestError));
                } else {
                    inviteButton.setEnabled(false);
                    // The second argument is true for an email and false for a phone number,
                    // matching the chat-mode calls below.
                    disposables.add(RestApi.get().initiateCoupleCreation(mainString, true)
                            .subscribe(this::onRequestSent, this::handleError));
                }
            }
        } else if (inputMode == 1) {
            if (Utils.isEmptyText(mainString)) {
                showErrorRes(R.string.phone_empty);
            } else if (!Validator.isNotEmpty(mainString)) {
                showErrorRes(R.string.phone_not_valid);
            } else {
                if (createAccount) {
                    inviteButton.setEnabled(false);
                    emailVerification = false;
                    disposables.add(RestApi.get().generatePhoneCode(code + mainString, false)
                            .subscribe(() -> openPhoneCodeScreen(code + mainString), this::onRequestError));
                } else {
                    inviteButton.setEnabled(false);
                    disposables.add(RestApi.get().initiateCoupleCreation(code + mainString, false)
                            .subscribe(this::onRequestSent, this::handleError));
                }
            }
        } else if (inputMode == 3) {
            // A chat with a phone number is sent by phone; otherwise by email if it has one. With
            // no selection, or neither contact, nothing is sent.
            int selected = partnerAdapter.getSelectedPosition();
            if (selected != -1) {
                RecentChat item = (RecentChat) partnerAdapter.getItem(selected);
                selectedPartnerName = item.getTitle();
                if (item.getPhone() != null) {
                    disposables.add(RestApi.get().initiateCoupleCreation(item.getPhone(), false)
                            .subscribe(this::showCreateCoupleDialog, this::handleError));
                } else if (item.getEmail() != null) {
                    disposables.add(RestApi.get().initiateCoupleCreation(item.getEmail(), true)
                            .subscribe(this::showCreateCoupleDialog, this::handleError));
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_partner);
        ButterKnife.bind(this);

        email.setText("");
        noChat = getIntent().getBooleanExtra("InvitePartnerActivity.extra_no_chat", false);
        createAccount = getIntent().getBooleanExtra("InvitePartnerActivity.extra_create_account", false);

        if (createAccount) {
            setupToolbarResource(R.string.create_couple);
            // In create-account mode the invite button's width is set to wrap its content.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) inviteButton.getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        } else {
            setupToolbarResource(R.string.invite_partner);
            inviteButton.setText(R.string.invite_partner);
            text.setVisibility(View.GONE);
        }

        if (noChat) {
            chatSwitch.setVisibility(View.GONE);
        } else {
            chatSwitch.setVisibility(View.VISIBLE);
        }

        phoneSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setInputMode(1, false);
            }
        });

        emailSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setInputMode(2, false);
            }
        });

        chatSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setInputMode(3, false);
            }
        });

        savedEmail = "";
        savedPhone = "";
        // Phone mode is set up before partnerAdapter exists, which works because only chat mode
        // reads the adapter.
        setInputMode(1, true);

        // Set before the request so chat mode cannot show the empty-list text while it is pending.
        loadingPartners = true;

        if (!noChat) {
            disposables.add(RestApi.get().getCoupleChats()
                    .subscribe(this::onCoupleChatsLoaded, this::handleError));
        }

        // onCoupleChatsLoaded, chat mode and the list click listener below all read this adapter.
        partnerAdapter = new InviteAdapter(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Toggling may clear the pick, so the button state is recomputed from the selected
                // position after each tap.
                partnerAdapter.toggleSelection(position);
                listView.invalidateViews();
                if (partnerAdapter.getSelectedPosition() == -1) {
                    inviteButton.setBackgroundResource(R.drawable.generic_grey_button);
                    inviteButton.setEnabled(false);
                } else {
                    inviteButton.setBackgroundResource(R.drawable.generic_white_button);
                    inviteButton.setEnabled(true);
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate and on each return to the screen, e.g. back from GetCodeActivity.
        // The button is enabled whatever state setInputMode left it in.
        inviteButton.setEnabled(true);
    }
}
