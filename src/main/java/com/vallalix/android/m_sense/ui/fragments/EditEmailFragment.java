/*
 * Builds the screen for changing the account email. It holds two validated fields, one for the new
 * address and one for the confirming password. Save sends both to the backend's update-email call
 * for the user id read from the stored auth token. On success it stores the new address on the
 * User singleton and closes the screen; other responses only show a toast. A back icon closes the
 * screen, and a text link pushes the password-forgotten screen.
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
import com.vallalix.android.m_sense.api.backend.UpdateEmailContainer;
import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.ui.selector.MsenseButtonGrass;
import com.vallalix.android.m_sense.util.JwtUtil;
import com.vallalix.android.m_sense.util.ToastUtil;
import com.vallalix.android.m_sense.util.validation.EmailTextWatcher;
import com.vallalix.android.m_sense.util.validation.MinLengthTextWatcher;
import com.vallalix.android.msense.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditEmailFragment extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_account_edit_email, container, false);
		
		final EditText newEmailField = (EditText)view.findViewById(R.id.account_edit_email_new_email);
        // The watcher keeps the field's validity state, which the save handler reads through
        // isValid() and showError().
        final EmailTextWatcher emailWatcher = new EmailTextWatcher(newEmailField, getString(R.string.toast_register_email_invalid));
        newEmailField.addTextChangedListener(emailWatcher);
        
        final EditText passwordField = (EditText)view.findViewById(R.id.account_edit_email_confirm_password);
        final MinLengthTextWatcher passwordWatcher = new MinLengthTextWatcher(passwordField, getString(R.string.toast_register_password_invalid));
        passwordField.addTextChangedListener(passwordWatcher);
        
        MsenseButtonGrass saveButton = (MsenseButtonGrass)view.findViewById(R.id.bottomnavigation_next_button);
        saveButton.setIcon(R.drawable.arrow_right);
        saveButton.setText(R.string.button_save);
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // The request is sent only when both fields pass. Otherwise nothing is sent and
                // both watchers are asked to show their errors.
                if(emailWatcher.isValid() && passwordWatcher.isValid()) {
                	// The API client is obtained on each click from the application context, so it
                	// is not held across the fragment's lifetime.
                	final MsenseApiInterface api = MsenseApiClient.getClient((MsenseApplication)getContext().getApplicationContext());
                	final String newEmail = newEmailField.getText().toString();
                	// The entered password is sent together with the new email address.
                	UpdateEmailContainer updateEmailObject = new UpdateEmailContainer(newEmail, passwordField.getText().toString());
                	// The user id comes from the "uId" claim of the current auth token. If that
                	// string is null or not a decimal number, Long.parseLong throws
                	// NumberFormatException inside this click handler.
                	api.updateEmail(Long.parseLong(JwtUtil.getClaimString(User.getInstance().getAuthToken(), "uId")), updateEmailObject).enqueue(new Callback<Void>() {
						@Override
						public void onResponse(final Call<Void> call, final Response<Void> response) {
							// Only exactly 200 counts as success. A 204, for example, falls
							// through to the generic server-error toast.
							if(response.code() == 200) {
								// The singleton is updated before the context check, so the stored
								// email changes even if the fragment has been detached meanwhile.
								User.getInstance().setEmail(newEmail);
								// The callback runs asynchronously and may arrive after the
								// fragment is detached, when getContext() returns null. Returning
								// early avoids using a null context and activity.
								if (getContext() == null) return;
								ToastUtil.showToast(getContext(), R.string.toast_account_update_email_success);
								getActivity().onBackPressed(); // Close Fragment
							} else if(response.code() == 401){
								if (getContext() == null) return;
								ToastUtil.showToast(getContext(), R.string.account_edit_wrong_password);
							}else {
								if (getContext() == null) return;
								ToastUtil.showToast(getContext(), R.string.toast_server_connection_not_possible);
							}
						}
	
						@Override
						public void onFailure(final Call<Void> call, final Throwable t) {
							if (getContext() == null) return;
							ToastUtil.showToast(getContext(), R.string.toast_server_connection_not_possible);
						}
					});
                	
                } else {
                    emailWatcher.showError();
                    passwordWatcher.showError();
                }
            }
        });
        
        ImageView backButtonView = (ImageView)view.findViewById(R.id.account_edit_email_backbutton);
        backButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        
        TextView createNewAccountButtonView = (TextView)view.findViewById(R.id.account_edit_email_password_forgotten);
        createNewAccountButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).pushFragmentAnimated(new PasswordForgottenFragment(), false);
            }
        });

        // A clickable root consumes touches on its empty areas, so they do not reach views
        // underneath this fragment.
        view.setClickable(true);

        // Records a screen view under the "Account" category each time the view is created.
        MsenseApplication.getInstance().trackScreenWithEvent("Account", "SC EditAccountEmail");
        
        return view;
	}

}
