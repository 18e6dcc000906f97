/*
 * Builds a screen where the signed-in user types the old and new password, checks both with
 * minimum-length watchers, and sends them with the user's auth token to the backend. Only the save
 * button's click handler talks to the server. Retrofit's asynchronous callback then maps the HTTP
 * status to an outcome: on success it stores the new password in the shared User singleton, shows
 * a toast and leaves through the activity's back handling. The back and forgot-password controls
 * only navigate and send no request.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallalix.android.m_sense.MainActivity;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.api.backend.MsenseApiClient;
import com.vallalix.android.m_sense.api.backend.MsenseApiInterface;
import com.vallalix.android.m_sense.api.backend.UpdatePasswordContainer;
import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.ui.selector.MsenseButtonGrass;
import com.vallalix.android.m_sense.util.ToastUtil;
import com.vallalix.android.m_sense.util.validation.MinLengthTextWatcher;
import com.vallalix.android.msense.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountEditPasswordFragment extends Fragment {

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View inflatedView = inflater.inflate(R.layout.fragment_account_edit_password, container, false);

		final EditText newPasswordField = (EditText)inflatedView.findViewById(R.id.account_edit_password_new_password);
		// The watcher marks the field while the user types, and its isValid result is checked
		// again when save is tapped.
		final MinLengthTextWatcher newPasswordValidator = new MinLengthTextWatcher(newPasswordField, getString(R.string.toast_register_password_invalid));
		newPasswordField.addTextChangedListener(newPasswordValidator);

		final EditText oldPasswordField = (EditText)inflatedView.findViewById(R.id.account_edit_password_old_password);
		final MinLengthTextWatcher oldPasswordValidator = new MinLengthTextWatcher(oldPasswordField, getString(R.string.toast_register_password_invalid));
		oldPasswordField.addTextChangedListener(oldPasswordValidator);

		MsenseButtonGrass nextButton = (MsenseButtonGrass)inflatedView.findViewById(R.id.bottomnavigation_next_button);
		nextButton.setIcon(R.drawable.arrow_right);
		nextButton.setText(R.string.button_save);
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				boolean allFieldsValid = newPasswordValidator.isValid() && oldPasswordValidator.isValid();

				if (allFieldsValid) {

					//update password on server
					MsenseApiInterface api = MsenseApiClient.getClient(
							((MsenseApplication)getContext().getApplicationContext()));

                    // The new password is copied into a final local before the request, so the
                    // callback stores exactly the value that was sent even if the field is edited
                    // while the call is in flight.
                    final String password = newPasswordField.getText().toString();
					// The body pairs the old and new password, and the token from the User
					// singleton identifies the account on the server.
					Call<Void> call = api.updatePassword(User.getInstance().getAuthToken(),
							new UpdatePasswordContainer(oldPasswordField.getText().toString(), password));
					// enqueue returns at once and the callback runs later, when the fragment may
					// already be detached; that is why each branch checks getContext() before
					// touching the UI.
					call.enqueue(new Callback<Void>() {
						@Override
						public void onResponse(Call<Void> call, Response<Void> response) {

							// Only 200 counts as success. A 401 is reported as a wrong old
							// password, and any other status as a failed server connection.
							if(response.code() == 200) {
								// The cached password is updated before the context check, so the
								// local user stays in step with the server even if the screen has
								// already closed.
								User.getInstance().setPassword(password);
								if (getContext() == null) return;

                                ToastUtil.showToast(getContext(), R.string.toast_account_update_password_success);
								getActivity().onBackPressed();
							}
							else if(response.code() == 401) {
								if (getContext() == null) return;
								ToastUtil.showToast(getContext(), R.string.account_edit_wrong_password);
							}
							else {
								if (getContext() == null) return;
								ToastUtil.showToast(getContext(), R.string.toast_server_connection_not_possible);
							}
						}

						@Override
						public void onFailure(Call<Void> call, Throwable t) {
                            if (getContext() == null) return;
                            ToastUtil.showToast(getContext(), R.string.toast_server_connection_not_possible);
						}


					});
				}
				else {
					// Both validators show their error whenever either field fails, so no request
					// is sent until both pass.
					newPasswordValidator.showError();
					oldPasswordValidator.showError();
				}
			}
		});

		ImageView backbutton = (ImageView)inflatedView.findViewById(R.id.account_edit_password_backbutton);
		backbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		TextView forgotPassword = (TextView)inflatedView.findViewById(R.id.account_edit_password_password_forgotten);
		forgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				MainActivity main = (MainActivity)getActivity();
				main.pushFragmentAnimated(new PasswordForgottenFragment(),false);
			}
		});

		// We need to consume all Clicks to prevent buttons in the
		// background getting activated
		inflatedView.setClickable(true);

		// Records a screen view for analytics under the "Account" category on each view creation.
		MsenseApplication.getInstance().trackScreenWithEvent("Account", "SC EditAccountPassword");

		return inflatedView;
	}
}
