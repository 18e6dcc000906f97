/*
 * Edits the signed-in user's account. First and last name are typed in place and sent to the
 * backend, while email, password and account deletion each open their own fragment through
 * MainActivity. The four text fields are filled from the User singleton in onViewStateRestored,
 * which runs after onCreateView has bound them, so the save handler compares the typed names
 * against that same singleton. A save sends both names only when at least one differs, copies them
 * into User only after an HTTP 200 reply, and then leaves the screen; unchanged names leave it
 * without any request.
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
import android.widget.TextView;

import com.vallalix.android.m_sense.MainActivity;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.api.backend.ApiUser;
import com.vallalix.android.m_sense.api.backend.MsenseApiClient;
import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.ui.selector.MsenseButtonGrass;
import com.vallalix.android.m_sense.util.ToastUtil;
import com.vallalix.android.msense.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountEditFragment extends Fragment {

    /**
     * The fields are bound in onCreateView and filled in onViewStateRestored, and the click
     * handlers read them later, so they are kept as fields rather than locals.
     */
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText emailField;
    private EditText passwordField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_account_edit, container, false);

        final TextInputLayout firstNameLayout = (TextInputLayout) rootView.findViewById(R.id.account_edit_firstname_container);
        firstNameLayout.setHintAnimationEnabled(false);
        TextInputLayout lastNameLayout = (TextInputLayout) rootView.findViewById(R.id.account_edit_lastname_container);
        lastNameLayout.setHintAnimationEnabled(false);

        firstNameField = (EditText) rootView.findViewById(R.id.account_edit_firstname);
        lastNameField = (EditText) rootView.findViewById(R.id.account_edit_lastname);
        emailField = (EditText) rootView.findViewById(R.id.account_edit_email);
        passwordField = (EditText) rootView.findViewById(R.id.account_edit_password);

        // Set onClickListener for gotoEmailImage
        View gotoEmailImage = rootView.findViewById(R.id.account_edit_email_icon);
        gotoEmailImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Call Activity method because this is a fragment
                ((MainActivity) getActivity()).pushFragmentAnimated(new EditEmailFragment(), false);
            }

        });

        // Set onClickListener for gotoPasswordImage
        View gotoPasswordImage = rootView.findViewById(R.id.account_edit_password_icon);
        gotoPasswordImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Call Activity method because this is a fragment
                ((MainActivity) getActivity()).pushFragmentAnimated(new AccountEditPasswordFragment(), false);
            }

        });

        // Set onClickListener for editButton
        MsenseButtonGrass nextButton = ((MsenseButtonGrass) rootView.findViewById(R.id.bottomnavigation_next_button));
        // The shared bottom navigation button is relabelled here as a save button with a right
        // arrow.
        nextButton.setIcon(R.drawable.arrow_right);
        nextButton.setText(R.string.button_save);

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The user is read once at click time, and the callback below writes to this same
                // instance.
                final User user = User.getInstance();

                final String newFirstName = firstNameField.getText().toString();
                final String newLastName = lastNameField.getText().toString();

                // String.equals returns false for a null argument, so a stored name of null makes
                // any input count as edited, even an empty one. A stored "Anna" with "Anna" typed
                // counts as unchanged.
                boolean firstNameEdited = !newFirstName.equals(user.getFirstName());
                boolean lastNameEdited = !newLastName.equals(user.getLastName());

                if( firstNameEdited || lastNameEdited ) {

                    // Both names are sent even when only one changed, and the first two ApiUser
                    // arguments are passed as null.
                    MsenseApiClient.getClient((MsenseApplication)getContext().getApplicationContext())
                            .updateUser(User.getInstance().getAuthToken(), new ApiUser(null, null, newFirstName, newLastName))
                            .enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            // Only status 200 counts as success; any other code, including other
                            // 2xx codes, shows the connection toast.
                            if(response.code() == 200) {
                                // User is updated before the context check, so the local copy
                                // matches the server even if the fragment has detached before the
                                // reply arrives.
                                user.setFirstName(newFirstName);
                                user.setLastName(newLastName);
                                // The callback can run after the fragment is detached, when
                                // getContext() returns null; returning early skips the toast and
                                // the navigation.
                                if (getContext() == null) return;
                                ToastUtil.showToast(getContext(), R.string.toast_account_update_user_success);
                                getActivity().onBackPressed();
                            } else {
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
                } else {
                    // With no change there is nothing to send, so the screen is simply left.
                    getActivity().onBackPressed();
                }
            }
        });

        // Set onClickListener for backbutton
        ImageView backButton = (ImageView) rootView.findViewById(R.id.account_edit_backbutton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Set onClickListener for deleteAccountButton
        TextView deleteAccountButton = (TextView) rootView.findViewById(R.id.account_edit_delete_button);
        deleteAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((MainActivity) getActivity()).pushFragmentAnimated(new AccountDeleteFragment(), false);
            }

        });

        // Send all empty touch events to consume them here
        rootView.setClickable(true);

        // onCreateView runs again when the fragment returns from the back stack, so each return
        // records another screen event.
        MsenseApplication.getInstance().trackScreenWithEvent("Account", "SC EditAccount");

        return rootView;
    }

    // Restore UI values
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // super runs first, so any text the framework restored into the fields is then overwritten
        // by the stored User values.
        super.onViewStateRestored(savedInstanceState);

        firstNameField.setText(User.getInstance().getFirstName());
        lastNameField.setText(User.getInstance().getLastName());
        emailField.setText(User.getInstance().getEmail());
        passwordField.setText(User.getInstance().getPassword());
    }
}
