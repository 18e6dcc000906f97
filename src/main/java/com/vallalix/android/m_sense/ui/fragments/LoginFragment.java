/*
 * Collects an email and password and checks them with text watchers that report back to this
 * fragment as its ValidationListener. It logs in through UserAccount only when both fields pass
 * and a network is available. On success, UserAccount calls the completion, which hides the
 * keyboard and replaces the current back-stack entry with the logged-in screen. The layout, screen
 * tracking and forgot-password action sit in overridable public or protected methods, so a
 * subclass can reuse the same flow with another layout that has the same view IDs.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.vallalix.android.m_sense.MainActivity;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.ui.selector.MsenseButtonGrass;
import com.vallalix.android.m_sense.util.NetworkUtil;
import com.vallalix.android.m_sense.util.ToastUtil;
import com.vallalix.android.m_sense.util.UserAccount;
import com.vallalix.android.m_sense.util.validation.EmailTextWatcher;
import com.vallalix.android.m_sense.util.validation.MinLengthTextWatcher;
import com.vallalix.android.m_sense.util.validation.ValidationListener;
import com.vallalix.android.msense.R;

public class LoginFragment extends Fragment implements ValidationListener {

    private static final String TAG = LoginFragment.class.getSimpleName();
    /**
     * Kept as a field so onLoginSucceeded can take its window token when hiding the keyboard.
     */
    private MsenseButtonGrass nextButton;

    private EmailTextWatcher emailValidator;
    private MinLengthTextWatcher passwordValidator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from getLayoutId rather than a fixed resource, so a subclass can supply
        // another layout with the same view IDs.
        View inflatedView = inflater.inflate(getLayoutId(), container, false);

        final TextInputEditText emailField = (TextInputEditText) inflatedView.findViewById(R.id.login_email);
        final TextInputEditText passwordField = (TextInputEditText) inflatedView.findViewById(R.id.login_password);

        // Passing this registers the fragment as the validation listener, though onValidityChanged
        // does nothing here.
        emailValidator = new EmailTextWatcher(emailField, getString(R.string.toast_register_email_invalid), this);
        emailField.addTextChangedListener(emailValidator);
        passwordValidator = new MinLengthTextWatcher(passwordField, getString(R.string.toast_register_password_invalid), this);
        passwordField.addTextChangedListener(passwordValidator);

        nextButton = (MsenseButtonGrass) inflatedView.findViewById(R.id.bottomnavigation_next_button);
        nextButton.setIcon(R.drawable.arrow_right);
        nextButton.setText(R.string.button_account_login);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (emailValidator.isValid() && passwordValidator.isValid()) {
                    final String email = emailField.getText().toString();
                    final String password = passwordField.getText().toString();

                    // Connectivity is checked before any request, so when offline only a toast is
                    // shown and no login is attempted.
                    if (!NetworkUtil.isNetworkAvailable(getContext())) {
                        ToastUtil.showToast(getContext(), R.string.toast_no_internet_connection);
                    } else {
                        //login in Server
                        UserAccount.Completion completion = new UserAccount.Completion() {
                            @Override
                            public void onComplete() {
                                LoginFragment.this.onLoginSucceeded();
                            }
                        };

                        if (User.getInstance().getEmail() != null && !User.getInstance().getEmail().equals(email)) {
                            //Ein anderer User hat sich vorher eingeloggt
                            UserAccount.changeUserAndLogin(getContext(), completion, email, password);
                        } else {
                            UserAccount.login(getContext(), completion, email, password);
                        }
                    }
                } else {
                    //Show validation error
                    emailValidator.showError();
                    // Both validators show their error whenever either field fails.
                    passwordValidator.showError();
                }
            }
        });

        TextView forgotPassword = (TextView) inflatedView.findViewById(R.id.account_login_password_forgotten);
        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPasswordForgotten();
            }
        });

        // We need to consume all Clicks to prevent buttons in the
        // background getting activated
        inflatedView.setClickable(true);

        trackScreen();

        return inflatedView;
    }

    protected void openPasswordForgotten() {
        MainActivity main = (MainActivity)getActivity();
        main.pushFragmentAnimated(new PasswordForgottenFragment(),false);
    }


    public int getLayoutId() {
        return R.layout.fragment_account_login;
    }

    public void trackScreen() {
        MsenseApplication.getInstance().trackScreenWithEvent("Account", "SC Login");
    }


    public void onLoginSucceeded() {
        // Any attached view's window token identifies the window that owns the soft keyboard, so
        // the next button's token is enough.
        hideKeyboard(nextButton.getWindowToken());
        showLoggedInFragment();
    }

    private void showLoggedInFragment() {

        // The transaction is begun before popBackStackImmediate, which synchronously removes the
        // current top back-stack entry. The logged-in screen is then added to subfragmentContainer
        // under its own back-stack name, so going back from it does not reveal the login tabs.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager()
                .beginTransaction();
        getActivity().getSupportFragmentManager().popBackStackImmediate();
        fragmentTransaction.add(R.id.subfragmentContainer,
                new LoggedInAccountFragment());
        fragmentTransaction.addToBackStack("ACC LoggedIn");
        fragmentTransaction.commit();
    }

    private void hideKeyboard(IBinder windowToken) {
        // Asks the input method service to close the soft keyboard for that window; flag 0
        // requests no special hide behavior.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * Required by ValidationListener; this screen only reads validity when the button is tapped.
     */
    @Override
    public void onValidityChanged() {
        //No need to track validity change here.
    }
}
