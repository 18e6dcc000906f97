/*
 * Builds the account registration form: each of the five inputs gets a validation watcher, and the
 * password watcher also drives a strength bar and label from a zxcvbn score. The next button
 * checks every watcher, compares password and confirmation, and checks connectivity. It then calls
 * changeUserAndRegister when the shared User already has an email, or registerUser otherwise. On
 * completion it replaces the top back-stack entry with LoggedInAccountFragment. Subclasses can
 * override getLayoutId and trackScreen, and the watchers are kept in fields so the click handler
 * reads their current validity.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.ui.drawable.FractionBarDrawable;
import com.vallalix.android.m_sense.ui.selector.MsenseButtonGrass;
import com.vallalix.android.m_sense.util.NetworkUtil;
import com.vallalix.android.m_sense.util.ToastUtil;
import com.vallalix.android.m_sense.util.UserAccount;
import com.vallalix.android.m_sense.util.validation.EmailTextWatcher;
import com.vallalix.android.m_sense.util.validation.MinLengthTextWatcher;
import com.vallalix.android.m_sense.util.validation.RequiredTextWatcher;
import com.vallalix.android.m_sense.util.validation.ValidationListener;
import com.vallalix.android.msense.R;
import com.nulabinc.zxcvbn.Strength;
import com.nulabinc.zxcvbn.Zxcvbn;

/**
 * Passes itself as ValidationListener to every watcher, but onValidityChanged is empty, so
 * validity only matters when the next button is pressed.
 */
public class AccountRegisterFragment extends Fragment implements ValidationListener {
    private static final String TAG = AccountRegisterFragment.class.getSimpleName();

    /**
     * Assigned anew each time onCreateView runs and protected so subclasses can reach them; the
     * click handler reads whichever instances were created last.
     */
    protected RequiredTextWatcher firstNameValidator;
    protected RequiredTextWatcher lastNameValidator;
    protected EmailTextWatcher emailValidator;
    protected MinLengthTextWatcher passwordValidator;
    protected MinLengthTextWatcher passwordConfirmationValidator;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getLayoutId may be overridden, but any layout it returns must contain every id looked up
        // below, or findViewById returns null and the following calls throw.
        View v = inflater.inflate(getLayoutId(), container, false);
        TextInputEditText firstNameInput = (TextInputEditText) v.findViewById(R.id.register_firstname);
        TextInputEditText lastNameInput = (TextInputEditText) v.findViewById(R.id.register_lastname);
        final TextInputEditText emailInput = (TextInputEditText) v.findViewById(R.id.register_email);
        final TextInputEditText passwordInput = (TextInputEditText) v.findViewById(R.id.register_password);
        final TextInputEditText passwordCInput = (TextInputEditText) v.findViewById(R.id.register_password_confirmation);


        //validation
        firstNameValidator = new RequiredTextWatcher(firstNameInput, getString(R.string.toast_register_first_name_not_given), this);
        firstNameInput.addTextChangedListener(firstNameValidator);

        lastNameValidator = new RequiredTextWatcher(lastNameInput, getString(R.string.toast_register_last_name_not_given), this);
        lastNameInput.addTextChangedListener(lastNameValidator);

        emailValidator = new EmailTextWatcher(emailInput, getString(R.string.toast_register_email_invalid), this);
        emailInput.addTextChangedListener(emailValidator);

        final ImageView strengthBar = (ImageView) v.findViewById(R.id.register_password_strength_bar);
        int colorStrengthBarFilled = ContextCompat.getColor(getContext(),R.color.moss);
        int colorStrengthBarUnfilled = ContextCompat.getColor(getContext(),R.color.gray_aluminium_196);
        int colorStrengthBarSecondaryProgress = ContextCompat.getColor(getContext(),R.color.G_brightorange);
        // Arguments are, in order, the filled, unfilled and secondary-progress colors of the
        // strength bar.
        final FractionBarDrawable strengthDrawable = new FractionBarDrawable(colorStrengthBarFilled, colorStrengthBarUnfilled, colorStrengthBarSecondaryProgress);
        strengthBar.setImageDrawable(strengthDrawable);
        final TextView strengthDescription = (TextView) v.findViewById(R.id.register_password_strength_description);

        // A single checker instance is shared by the warm-up task and the password watcher.
        final Zxcvbn passwordStrengthChecker = new Zxcvbn();
        // Runs one throwaway measurement on a background thread as soon as the view is built, so
        // any first-use cost of the checker is paid off the main thread rather than on the first
        // keystroke.
        class WarmUpTask extends AsyncTask<Void,Void,Void> {
            @Override
            protected Void doInBackground(Void... params) {
                passwordStrengthChecker.measure("");
                return null;
            }
        }
        (new WarmUpTask()).execute();
        // Bar and label stay hidden until the password field holds at least one character.
        strengthBar.setVisibility(View.INVISIBLE);
        strengthDescription.setVisibility(View.INVISIBLE);

        // Anonymous subclass: calling super keeps the minimum-length validation, and the rest
        // updates the strength UI on every edit.
        passwordValidator = new MinLengthTextWatcher(passwordInput, getString(R.string.toast_register_password_invalid), this) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Empty text hides both views; otherwise they are made visible only when the bar
                // is not already shown, which avoids repeated visibility calls while typing.
                if (s.length()==0) {
                    strengthBar.setVisibility(View.INVISIBLE);
                    strengthDescription.setVisibility(View.INVISIBLE);
                } else if (!strengthBar.isShown()) {
                    strengthBar.setVisibility(View.VISIBLE);
                    strengthDescription.setVisibility(View.VISIBLE);
                }
                // Defaults used while the text is below the minimum length: NaN goes to the
                // drawable and the first label is shown.
                float strengthBarPercentageValue = Float.NaN;
                String strengthBarDescription = "Zu kurz";

                // The checker runs on every edit, even below the minimum length, although its
                // score is only used once the length is reached.
                Strength result = passwordStrengthChecker.measure(s.toString());
                int passwordScore = result.getScore();
                if (hasMinLength(s)) {
                    // Maps the score 0..4 onto a 0..10 scale, not a percentage: score 3 gives
                    // 10*0.75 = 7.5, which rounds to 8, and score 1 gives 2.5, which rounds to 3.
                    strengthBarPercentageValue = Math.round(10 * ((double) passwordScore / 4));
                    // Any score outside 0..4 would keep the default label; each value in 0..4 gets
                    // its own case.
                    switch (passwordScore) {
                        case 0:
                            strengthBarDescription = "Sehr schwach";
                            break;
                        case 1:
                            strengthBarDescription = "Schwach";
                            break;
                        case 2:
                            strengthBarDescription = "Gut";
                            break;
                        case 3:
                            strengthBarDescription = "Stark";
                            break;
                        case 4:
                            strengthBarDescription = "Sehr stark";
                            break;

                    }
                }
                // Always called, so the bar is reset to NaN whenever the password drops back below
                // the minimum length.
                strengthDrawable.setFraction(strengthBarPercentageValue);


                strengthDescription.setText(strengthBarDescription);
            }
        };
        passwordInput.addTextChangedListener(passwordValidator);
        // The confirmation field only checks minimum length; equality with the password is checked
        // at click time.
        passwordConfirmationValidator = new MinLengthTextWatcher(passwordCInput, getString(R.string.toast_register_password_invalid), this);
        passwordCInput.addTextChangedListener(passwordConfirmationValidator);

        final MsenseButtonGrass bottomnavigationNextButton = (MsenseButtonGrass) v.findViewById(R.id.bottomnavigation_next_button);
        bottomnavigationNextButton.setIcon(R.drawable.arrow_right);
        bottomnavigationNextButton.setText(R.string.button_account_register);
        bottomnavigationNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All five watchers must be valid; otherwise every watcher is asked to show its
                // error, so the user sees all problems at once rather than one at a time.
                if (firstNameValidator.isValid() && lastNameValidator.isValid() && emailValidator.isValid() && passwordValidator.isValid() && passwordConfirmationValidator.isValid()) {
                    // Exact string comparison, so case and surrounding whitespace both count.
                    if (!passwordInput.getText().toString().equals(passwordCInput.getText().toString())) {
                        ToastUtil.showToast(getContext(), R.string.toast_password_confirmation_invalid);
                    } else {
                        String firstName = firstNameInput.getText().toString();
                        String lastName = lastNameInput.getText().toString();
                        String email = emailInput.getText().toString();
                        String password = passwordInput.getText().toString();

                        // Connectivity is checked only after the form passes validation and the
                        // passwords match, so the offline toast never hides a form error.
                        if (!NetworkUtil.isConnected(getContext())) {
                            ToastUtil.showToast(getContext(), R.string.toast_no_internet_connection);
                            return;
                        }

                        // Navigation away from the form happens only through this callback.
                        UserAccount.Completion onComplete = new UserAccount.Completion() {
                            @Override
                            public void onComplete() {
                                showPendingAccount();
                            }
                        };

                        // An email already on the User singleton selects the change-user path;
                        // otherwise a plain registration is made with the same arguments.
                        if (User.getInstance().getEmail()!=null) {
                            UserAccount.changeUserAndRegister(getContext(), onComplete, email, password, firstName, lastName);
                        } else {
                            UserAccount.registerUser(getContext(), onComplete, email, password, firstName, lastName);
                        }
                    }
                } else {
                    firstNameValidator.showError();
                    lastNameValidator.showError();
                    emailValidator.showError();
                    passwordValidator.showError();
                    passwordConfirmationValidator.showError();
                }
            }
        });


        // A clickable root consumes taps on empty areas, so they are not delivered to views
        // beneath this fragment.
        v.setClickable(true);
        trackScreen();
        return v;
    }

    @Override
    public void onValidityChanged() {
    }

    /**
     * Invoked from the registration completion callback and delegates to the navigation helper.
     */
    public void showPendingAccount() {
        getScreenName();
    }

    /**
     * Called once per onCreateView; subclasses override it to log a different screen.
     */
    protected void trackScreen() {
        MsenseApplication.getInstance().trackScreenWithEvent("Account","SC Register");
    }

    public int getLayoutId() {
        return R.layout.fragment_account_register;
    }

    /**
     * Pops the current top back-stack entry synchronously, then adds LoggedInAccountFragment to
     * subfragmentContainer under the back-stack name "ACC AccountPending", so the new screen takes
     * the popped entry's place in history.
     */
    private void getScreenName() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.popBackStackImmediate();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment targetFragment = new LoggedInAccountFragment();
        fragmentTransaction.add(R.id.subfragmentContainer, targetFragment);
        fragmentTransaction.addToBackStack("ACC AccountPending");
        fragmentTransaction.commit();
    }
}
