/*
 * Contact form that sends a subject, a message and an email address to the server. onCreateView
 * wires the send button, fills the email field from the session profile, and makes the subject
 * label open the host activity's subject dialog. The chosen subject comes back as an IndexHolder
 * event on the main thread, and the fragment is registered for events only between onStart and
 * onStop. sendMessage checks the fields in a fixed order, and a successful send ends in onSent,
 * which posts StopEvent or ResumeEvent depending on whether the profile is disabled.
 */
package com.bralevex.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bralevex.android.R;
import com.bralevex.android.events.IndexHolder;
import com.bralevex.android.events.ResumeEvent;
import com.bralevex.android.events.StopEvent;
import com.bralevex.android.utils.Utils;
import com.bralevex.android.models.AppSession;
import com.bralevex.android.network.RestApi;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactUsFragment extends BaseFragment {

	/**
	 * A label rather than an input field; its text changes only through onMessageEvent.
	 */
	private TextView subjectText;
	private EditText emailEdit;
	private EditText messageEdit;
	
	/**
	 * Runs only after the server call succeeds; which event it posts depends on the profile's
	 * disabled flag.
	 */
	private void onSent() {
		Utils.showToastResource(getActivity(), R.string.message_sent);
		if (AppSession.getInstance().getProfile().isDisabled()) {
			EventBus.getDefault().post(new StopEvent());
		} else {
			EventBus.getDefault().post(new ResumeEvent());
		}
	}

	private void onSendClicked(View v) {
		sendMessage();
	}

	private void sendMessage() {
		String subject = subjectText.getText().toString();
		String message = messageEdit.getText().toString();
		String email = emailEdit.getText().toString();
		// Checks run in the order subject, message, email presence, email format, and only the
		// first failure is shown: with both subject and message empty, only error_empty_subject
		// appears.
		if (subject.isEmpty()) {
			showErrorResource(R.string.error_empty_subject);
			return;
		}
		if (message.isEmpty()) {
			showErrorResource(R.string.error_empty_message);
			return;
		}
		if (email.isEmpty()) {
			showErrorResource(R.string.error_empty_email);
			return;
		}
		if (!Utils.isValidEmail(email)){
			showErrorResource(R.string.error_bad_email);
			return;
		}
		// The subscription is kept in disposables. A failure is reported through showError.
		disposables.add(RestApi.get().contactUs(email, subject, message).subscribe(() -> onSent(), this::showError));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setupToolbar();

		View v = inflater.inflate(R.layout.fragment_contactus, container, false);
		
		Button send_btn = (Button) v.findViewById(R.id.sendFeedback);
		send_btn.setOnClickListener(view -> onSendClicked(view));
		
		emailEdit = (EditText) v.findViewById(R.id.emailText);
		// The email is prefilled from the session profile but stays editable, and it is validated
		// again on send.
		emailEdit.setText(AppSession.getInstance().getProfile().getEmail());
		
		messageEdit = (EditText) v.findViewById(R.id.messageText);
		
		subjectText = (TextView) v.findViewById(R.id.subjectText);
		
		subjectText.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View view) {
					// Dialog id 1: subject choice
					getActivity().showDialog(1);
				}
			});
		
		TextView symbolTitleText = (TextView)v.findViewById(R.id.symbolTitle);
		Utils.bindCharCounter(getResources(), symbolTitleText, messageEdit);
		
		View baseLayout = v.findViewById(R.id.main_layout);
		// Focus moves to the base layout so that no text field holds it, and then the keyboard is
		// hidden.
		baseLayout.requestFocus();

		Utils.hideKeyboard(getActivity(), emailEdit);
		
		return v;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(IndexHolder index) {
		// A negative index means no choice was made, and the current subject is left unchanged;
		// other indices select an entry of subject_choice.
		if (index.index >= 0) {
			subjectText.setText(getResources().getStringArray(R.array.subject_choice)[index.index]);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registration is limited to the visible span, so subject events posted while the fragment
		// is stopped are not delivered.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

}
