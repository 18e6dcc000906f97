/*
 * Asks the server to email a password-reset link to the address typed, which is prefilled from the
 * User singleton. The requestPending flag guards the send button so at most one request is in
 * flight from this view. It is set just before the call is enqueued and cleared on each outcome
 * except success, where the screen closes instead. The email is validated locally and network
 * availability is checked before any call is made.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.api.backend.MsenseApiClient;
import com.vallalix.android.m_sense.api.backend.MsenseApiInterface;
import com.vallalix.android.m_sense.api.backend.RequestResetPasswordContainer;
import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.ui.selector.MsenseButtonGrass;
import com.vallalix.android.m_sense.util.ToastUtil;
import com.vallalix.android.m_sense.util.NetworkUtil;
import com.vallalix.android.m_sense.util.validation.EmailTextWatcher;
import com.vallalix.android.msense.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PasswordForgottenFragment extends Fragment {

	private EditText emailField;

	/**
	 * This is true from enqueue until a non-success response or a failure arrives, and it is reset
	 * to false each time the view is created.
	 */
	private boolean requestPending;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View inflatedView = inflater.inflate(R.layout.fragment_account_password_forgotten, container, false);
		// Disable the hint animation, the email field gets prefilled
		TextInputLayout inputLayout = (TextInputLayout)inflatedView.findViewById(R.id.account_password_forgotten_email_container);
		inputLayout.setHintAnimationEnabled(false);

		emailField = (EditText)inflatedView.findViewById(R.id.account_password_forgotten_email);
		final EmailTextWatcher emailValidator = new EmailTextWatcher(emailField, getString(R.string.toast_register_email_invalid));
		emailField.addTextChangedListener(emailValidator);

		requestPending = false;

		MsenseButtonGrass nextButton = (MsenseButtonGrass)inflatedView.findViewById(R.id.bottomnavigation_next_button);
		nextButton.setIcon(R.drawable.arrow_right);
		nextButton.setText(R.string.account_password_forgotten_title);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(!requestPending) {
					// Prevent multiple request from firing at the same time

					if (!emailValidator.isValid()) {
						// Re-enable validation, so the user knows which fields are invalid
						emailValidator.showError();
					} else {
						//Send user an email to reset his password

						if (!NetworkUtil.isNetworkAvailable(getContext())) {
							ToastUtil.showToast(getContext(), R.string.toast_no_internet_connection);
						} else {
							//Request to server
							MsenseApiInterface api = MsenseApiClient.getClient((MsenseApplication) getContext().getApplicationContext());

                            final String email = emailField.getText().toString();
							// Set before enqueue so a second tap before the response arrives is
							// ignored by the guard in onClick.
							requestPending = true;
							Call<Void> call = api.requestResetPasswordLink(new RequestResetPasswordContainer(email));
							call.enqueue(new Callback<Void>() {
								@Override
								public void onResponse(Call<Void> call, Response<Void> response) {
									if (getContext() == null) return;

									// A 201 means the email was sent and 404 means the address is
									// unknown to the server; any other status is treated as a
									// connection error.
									if (response.code() == 201) {
										//Email has been sent

										ToastUtil.showToast(getContext(), String.format(PasswordForgottenFragment.this.getString(R.string.toast_account_request_password_link_success), email));
										getActivity().onBackPressed();
									} else if (response.code() == 404) {
										//Email not associated in server
										ToastUtil.showToastWithDuration(getContext(), R.string.toast_account_request_password_wrong_email, ToastUtil.DURATION_LONG);
										requestPending = false;
									} else //noinspection Duplicates
										{
										//Other Error
										ToastUtil.showToast(getContext(), R.string.toast_server_connection_not_possible);
										requestPending = false;
									}
								}

								@Override
								public void onFailure(Call<Void> call, Throwable t) {
									//Network error
									if (getContext() == null) return;
									ToastUtil.showToast(getContext(), R.string.toast_server_connection_not_possible);
									requestPending = false;

								}


							});
						}
					}
				}
			}
		});

		ImageView backbutton = (ImageView)inflatedView.findViewById(R.id.account_password_forgotten_backbutton);
		backbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		// We need to consume all Clicks to prevent buttons in the
		// background getting activated
		inflatedView.setClickable(true);

		MsenseApplication.getInstance().trackScreenWithEvent("Account", "SC AccountPasswordForgotten");

		return inflatedView;
	}

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // This runs after onCreateView, so emailField is already set. Because it comes after the
        // saved view state is restored, the stored email replaces any restored text.
        emailField.setText(User.getInstance().getEmail());
    }
}
