/*
 * Shows the signed-in user's name and email from the User singleton and starts a server sync as
 * soon as the view exists. Two local broadcast receivers share the progressDialog field: the
 * sync-started broadcast opens a message dialog and the sync-finished broadcast closes it. The
 * receivers are registered in onCreate and unregistered in onDestroy, and also early on logout.
 * Logout pops this screen and pushes the register/login tabs in its place, while the edit and back
 * buttons only navigate.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.vallalix.android.m_sense.MainActivity;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.services.ServerSyncIntent;
import com.vallalix.android.m_sense.ui.dialog.DialogHelper;
import com.vallalix.android.m_sense.ui.dialog.MessageDialog;
import com.vallalix.android.m_sense.ui.selector.MsenseButtonGrass;
import com.vallalix.android.msense.R;

public class LoggedInAccountFragment extends Fragment {

	/**
	 * Holds the dialog shown between the sync start and finish broadcasts, and is null when no
	 * dialog has been opened.
	 */
	private MaterialDialog progressDialog = null;

	/**
	 * Shows a progress dialog when the server sync has started
	 */
	private BroadcastReceiver syncStartedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// This skips opening a second dialog if another start broadcast arrives while one is
			// still showing.
			if(progressDialog == null || !progressDialog.isShowing()) {
				// A broadcast can arrive while the fragment is detached; with no context, no
				// dialog is created.
				if(getContext() != null) {
					progressDialog = MessageDialog.createMessageDialog(getContext(), "Verbindung zum Server", "Deine Daten werden synchronisiert, bitte warten...");
				}
			}
		}
	};


	/**
	 * Dismisses the progress dialog when the server sync has finished
	 */
	private BroadcastReceiver syncFinishedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Finish broadcasts are ignored when no dialog is showing, for example when the start
			// broadcast came while the fragment was detached.
			if(progressDialog != null && progressDialog.isShowing()) {
				//Ladeindikator weg
				DialogHelper.dismissDialog(progressDialog);
				progressDialog = null;
			}
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering in onCreate rather than onCreateView keeps the receivers active across view
		// recreation. The filter actions must match the ones used when the sync start and finish
		// are broadcast.
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(syncStartedReceiver, new IntentFilter("com.vallalix.android.m_sense.receivers.SERVER_SYNC_STARTED"));
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(syncFinishedReceiver, new IntentFilter("com.vallalix.android.m_sense.receivers.SERVER_SYNC_FINISHED"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This mirrors the registration in onCreate. An open dialog is dismissed between the two
		// calls so that it does not outlive the fragment.
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(syncStartedReceiver);
		if(progressDialog != null && progressDialog.isShowing()) {
			DialogHelper.dismissDialog(progressDialog);
			progressDialog = null;
		}

		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(syncFinishedReceiver);
	}



	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View inflatedView = inflater.inflate(R.layout.fragment_account_loggedin, container, false);

		TextView firstName = (TextView)inflatedView.findViewById(R.id.loggedin_first_name);
		TextView lastName = (TextView)inflatedView.findViewById(R.id.loggedin_last_name);
		TextView email = (TextView)inflatedView.findViewById(R.id.loggedin_email);
		firstName.setText(User.getInstance().getFirstName());
		lastName.setText(User.getInstance().getLastName());
		email.setText(User.getInstance().getEmail());

		MsenseButtonGrass nextButton = (MsenseButtonGrass)inflatedView.findViewById(R.id.bottomnavigation_next_button);
		nextButton.setIcon(R.drawable.arrow_right);
		nextButton.setText(R.string.button_account_logout);

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                User.getInstance().saveDefault();

                // The receivers are unregistered here as well as in onDestroy, so sync broadcasts
                // stop reaching this screen as soon as logout begins.
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(syncStartedReceiver);

                if(progressDialog != null && progressDialog.isShowing()) {
                    DialogHelper.dismissDialog(progressDialog);
                }

                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(syncFinishedReceiver);

                MainActivity mainActivity = ((MainActivity) getActivity());
                // The top back-stack entry is popped synchronously before the account tabs are
                // pushed, so going back from the tabs does not return to this logged-in view.
                mainActivity.getSupportFragmentManager().popBackStackImmediate();
                mainActivity.pushFragmentAnimated(new AccountFragment(), false);
			}
		});

		ImageView backbutton = (ImageView)inflatedView.findViewById(R.id.account_loggedin_backbutton);
		backbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		TextView editButton = (TextView)inflatedView.findViewById(R.id.account_loggedin_edit_button);
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity main = (MainActivity)getActivity();
				// Opens the account edit screen on top of this one.
				main.pushFragmentAnimated(new AccountEditFragment(),false);
			}
		});

		// We need to consume all Clicks to prevent buttons in the
		// background getting activated
		inflatedView.setClickable(true);

		MsenseApplication.getInstance().trackScreenWithEvent("Account", "SC LoggedIn");

		return inflatedView;
	}


    /**
     * Daten sofort auf den Server schicken
     */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The sync service is started each time the view is created. The start and finish
		// broadcasts it leads to are what open and close the progress dialog.
		Intent syncIntent = new Intent(getActivity(), ServerSyncIntent.class);
		getActivity().startService(syncIntent);
	}
}
