/*
 * Lets the user delete their account after re-entering the password. A tap on the next button
 * first runs the watcher's local check on the field. Only if that passes does it ask the backend
 * to verify the password, and only a 200 reply with true leads to the delete request. A successful
 * delete shows a waiting dialog and runs a database transaction that resets the local server-sync
 * state. That transaction then broadcasts a user-changed intent and returns the main activity to
 * the start screen. Each asynchronous callback checks that the fragment still has a context or
 * activity before showing toasts or navigating.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.vallalix.android.m_sense.MainActivity;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.api.backend.MsenseApiClient;
import com.vallalix.android.m_sense.api.backend.MsenseApiInterface;
import com.vallalix.android.m_sense.api.backend.PasswordVerificationContainer;
import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.ui.dialog.DialogHelper;
import com.vallalix.android.m_sense.ui.dialog.MessageDialog;
import com.vallalix.android.m_sense.ui.selector.MsenseButtonGrass;
import com.vallalix.android.m_sense.util.ToastUtil;
import com.vallalix.android.m_sense.util.UserAccount;
import com.vallalix.android.m_sense.util.validation.MinLengthTextWatcher;
import com.vallalix.android.msense.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountDeleteFragment extends Fragment {
    private static final String TAG = AccountDeleteFragment.class.getSimpleName();

    /**
     * Held as a field so the click handler reads the text as it is at tap time, not when the view
     * was created.
     */
    private EditText passwordField;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_account_delete, container, false);

        TextInputLayout passwordFieldContainer = (TextInputLayout) view.findViewById(R.id.account_delete_password_container);
        passwordFieldContainer.setHintAnimationEnabled(false);
        passwordField = (EditText) view.findViewById(R.id.account_delete_password_confirmation);
        // The same watcher instance is registered for text changes and queried again on tap
        // through isValid and showError, so the same rule drives both the typing feedback and the
        // submit gate.
        final MinLengthTextWatcher passwordValidator = new MinLengthTextWatcher(passwordField, getString(R.string.toast_register_password_invalid));
        passwordField.addTextChangedListener(passwordValidator);

        MsenseButtonGrass nextButton = (MsenseButtonGrass) view.findViewById(R.id.bottomnavigation_next_button);
        nextButton.setIcon(R.drawable.arrow_right);
        nextButton.setText(R.string.account_delete_title);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent to the server unless the local check passes; otherwise the
                // watcher shows its error.
                if (passwordValidator.isValid()) {
                    // One client instance is obtained per tap and reused for both the verify and
                    // the delete call.
                    final MsenseApiInterface client = MsenseApiClient.getClient(((MsenseApplication) getContext().getApplicationContext()));

                    //Verify user password
                    Call<Boolean> verifyResult = client.verifyPassword(User.getInstance().getAuthToken(),
                            new PasswordVerificationContainer(passwordField.getText().toString()));
                    // Callbacks run later and may fire after the fragment has been detached, which
                    // is why each one starts by checking for a context.
                    verifyResult.enqueue(new Callback<Boolean>() {
                        //Response
                        @Override
                        public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                            if (getContext() == null) return;
                            //Server available
                            if (response.code() == 200) {
                                // Only a 200 reply whose body is false counts as a wrong password;
                                // any other status goes to the else branch below and is reported
                                // as a connection problem, not a password error.
                                if (response.body() == false) {
                                    //Wrong password
                                    ToastUtil.showToast(getContext(), R.string.account_edit_wrong_password);
                                } else {
                                    //Password ok, delete user; call
                                    final Call<Void> deleteResult = client.deleteUser(User.getInstance().getAuthToken());
                                    // Chained inside the verify callback so the delete is only
                                    // issued after the server has confirmed the password.
                                    deleteResult.enqueue(new Callback<Void>() {
                                        @Override
                                        public void onResponse(Call<Void> call, Response<Void> response) {
                                            // The delete callback runs on every reply, including
                                            // error status codes; on a successful reply the local
                                            // sync state is reset in a transaction while the dialog shows.
                                            if (getContext() == null) return;
                                            // isSuccessful covers 200 to 299, so a reply such as
                                            // 401 or 500 stops here with a failure toast and
                                            // leaves local data untouched.
                                            if (!response.isSuccessful()) {
                                                ToastUtil.showToast(getContext(), R.string.toast_account_deleted_failure);
                                                return;
                                            }
                                            // The dialog stays open while the transaction runs and
                                            // is dismissed in both the success and the error
                                            // callback.
                                            final MaterialDialog dialog = MessageDialog.createMessageDialog(getContext(),
                                                    "Benutzerkonto löschen", "Benutzerkonto wird gelöscht, bitte warten..");
                                            // resetServerSyncState returns a transaction builder;
                                            // nothing runs until the chain ends with build() and
                                            // execute().
                                            UserAccount.resetServerSyncState()
                                            .success(new com.raizlabs.android.dbflow.structure.database.transaction.Transaction.Success() {
                                                @Override
                                                public void onSuccess(com.raizlabs.android.dbflow.structure.database.transaction.Transaction transaction) {
                                                    // Sent through the application instance before the
                                                    // activity check, so the user-changed broadcast goes
                                                    // out even if this fragment is already detached.
                                                    Intent intent = new Intent("com.vallalix.android.m_sense.receivers.USER_CHANGED");
                                                    MsenseApplication.getInstance().sendBroadcast(intent);
                                                    DialogHelper.dismissDialog(dialog);
                                                    // The dialog is dismissed before this check so it is
                                                    // not left open when the fragment has gone; only the
                                                    // toast and navigation need the activity.
                                                    if (getActivity() == null) return;
                                                    ToastUtil.showToast(getContext(),
                                                            R.string.toast_account_deleted_success);
                                                    ((MainActivity) getActivity()).resetToStartscreen();
                                                }
                                            })

                                            .error(new com.raizlabs.android.dbflow.structure.database.transaction.Transaction.Error() {
                                                @Override
                                                public void onError(com.raizlabs.android.dbflow.structure.database.transaction.Transaction transaction, Throwable error) {
                                                    // Logging and dismissing do not need the fragment,
                                                    // so they happen before the context check; only the
                                                    // toast is skipped when detached.
                                                    MsenseApplication.getInstance().logError(error);
                                                    DialogHelper.dismissDialog(dialog);
                                                    if (getContext() == null) return;
                                                    ToastUtil.showToast(getContext(), R.string.toast_account_deleted_failure);
                                                }
                                            })
                                            .build()
                                            .execute();
                                        }

                                        @Override
                                        public void onFailure(Call<Void> call, Throwable error) {
                                            // A network failure on the delete call leaves the
                                            // account and local data as they were and only shows
                                            // the connection toast.
                                            if (getContext() == null) return;
                                            ToastUtil.showToast(getContext(), R.string.toast_server_connection_not_possible);
                                        }
                                    });
                                }
                            } else {
                                ToastUtil.showToast(getContext(), R.string.toast_server_connection_not_possible);
                            }
                        }

                        //Call failure
                        @Override
                        public void onFailure(Call<Boolean> call, Throwable error) {
                            // Covers network errors on the verify call, such as no connection or a
                            // timeout; nothing is deleted.
                            if (getContext() == null) return;
                            ToastUtil.showToast(getContext(), R.string.toast_server_connection_not_possible);
                        }
                    });

                } else {
                    passwordValidator.showError();
                }
            }
        });

        ImageView backButton = (ImageView) view.findViewById(R.id.account_delete_backbutton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delegates to the activity's back handling instead of popping the fragment here.
                getActivity().onBackPressed();
            }
        });

        // A clickable root consumes touches, so taps on empty areas do not pass through to views
        // behind this fragment.
        view.setClickable(true);

        MsenseApplication.getInstance().trackScreenWithEvent("Account", "SC AccountPasswordForgotten");

        return view;
    }
}
