/*
 * Lets the user set a new password using a reset token supplied beforehand through setResetToken.
 * A valid press sends the token and password to updatePassword. A 200 response stores the password
 * and the token's "mail" claim on the shared User, shows a success toast, then authenticates with
 * those credentials and goes back whether or not authentication succeeds. Any other status, and
 * any transport failure, shows a connection-error toast.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.api.backend.ApiUser;
import com.vallalix.android.m_sense.api.backend.AuthResponse;
import com.vallalix.android.m_sense.api.backend.MsenseApiClient;
import com.vallalix.android.m_sense.api.backend.MsenseApiInterface;
import com.vallalix.android.m_sense.api.backend.ResetPasswordContainer;
import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.ui.selector.MsenseButtonGrass;
import com.vallalix.android.m_sense.util.JwtUtil;
import com.vallalix.android.m_sense.util.ToastUtil;
import com.vallalix.android.m_sense.util.validation.MinLengthTextWatcher;
import com.vallalix.android.msense.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SetNewPasswordFragment extends Fragment {
    /**
     * Null until setResetToken is called; a press with a null token shows a toast and sends
     * nothing.
     */
    private String resetToken;
    /**
     * The only password field read when saving; no second entry is compared.
     */
    private EditText confirmationInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_account_set_new_password, container, false);

        TextInputLayout pwContainer = (TextInputLayout) v.findViewById(R.id.account_set_new_pw_container);
        // Hint animation is turned off for the password container.
        pwContainer.setHintAnimationEnabled(false);

        this.confirmationInput = (EditText) v.findViewById(R.id.account_set_new_pw_confirmation);
        // Checks only minimum length, and no validation listener is passed.
        final MinLengthTextWatcher confirmationValidator = new MinLengthTextWatcher(this.confirmationInput, getString(R.string.toast_register_password_invalid));
        this.confirmationInput.addTextChangedListener(confirmationValidator);

        final MsenseButtonGrass bottomnavigationNextButton = (MsenseButtonGrass) v.findViewById(R.id.bottomnavigation_next_button);
        bottomnavigationNextButton.setIcon(R.drawable.arrow_right);
        bottomnavigationNextButton.setText(R.string.button_save);
        bottomnavigationNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (confirmationValidator.isValid()) {
                    // A client is obtained from the application context on each valid press.
                    MsenseApiInterface apiInterface = MsenseApiClient.getClient((MsenseApplication) getContext().getApplicationContext());

                    final String password = confirmationInput.getText().toString();
                    // Checked after validation, so an invalid password is reported before a
                    // missing token.
                    if (getResetToken() == null) {
                        ToastUtil.showToast(getContext(), R.string.toast_server_connection_not_possible);
                        return;
                    }
                    Call<Void> call = apiInterface.updatePassword(getResetToken(), new ResetPasswordContainer(password));

                    call.enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            // Only status 200 counts as success; any other code, including other
                            // 2xx codes, ends in the error toast.
                            if (response.code() == 200) {
                                User.getInstance().setPassword(password);
                                // The stored email is taken from the reset token's claim, not from
                                // anything the user typed.
                                User.getInstance().setEmail(getUserMail());
                                // Network callbacks can arrive after the fragment is detached, so
                                // the toast is skipped when there is no context.
                                if (getContext() != null) {
                                    ToastUtil.showToast(getContext(), R.string.toast_account_update_password_success);
                                }
                                // The auth result is not inspected: both success and failure leave
                                // the screen through onBackPressed, but only while an activity is
                                // still attached.
                                apiInterface.auth(new ApiUser(User.getInstance().getEmail(), User.getInstance().getPassword())).enqueue(new Callback<AuthResponse>() {
                                    @Override
                                    public void onResponse(Call<AuthResponse> call, Response<AuthResponse> response) {
                                        if (getActivity() != null) {
                                            getActivity().onBackPressed();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<AuthResponse> call, Throwable t) {
                                        if (getActivity() != null) {
                                            getActivity().onBackPressed();
                                        }
                                    }
                                });

                            } else if (response.code() == 200) {
                                ToastUtil.showToast(getContext(), R.string.toast_server_connection_not_possible);
                            } else {
                                // Returns quietly when detached; otherwise reports the failed
                                // update.
                                if (getContext() == null) return;
                                ToastUtil.showToast(getContext(), R.string.toast_server_connection_not_possible);
                            }
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            // Transport-level failure; shows the same toast as an error status,
                            // but only while attached.
                            if (getContext() == null) return;
                            ToastUtil.showToast(getContext(), R.string.toast_server_connection_not_possible);
                        }
                    });

                } else {
                    confirmationValidator.showError();
                }
            }
        });

        // A clickable root consumes taps on empty areas, so they do not reach views beneath this
        // fragment.
        v.setClickable(true);
        MsenseApplication.getInstance().trackScreenWithEvent("Account","SC AccountPasswordForgotten");
        return v;
    }

    public String getResetToken() {
        return resetToken;
    }

    public void setResetToken(String resetToken) {
        this.resetToken = resetToken;
    }

    /**
     * Reads the "mail" claim from the reset token through JwtUtil.
     */
    private String getUserMail() {
        return JwtUtil.getClaimString(getResetToken(),"mail");
    }
}
