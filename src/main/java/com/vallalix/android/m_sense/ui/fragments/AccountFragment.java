/*
 * Shows a two-tab screen with registration and login pages, driven by a ViewPager linked to a
 * TabLayout. The adapter is created once in onCreate with the child fragment manager, so the page
 * fragments belong to this fragment and not to the activity. It caches one instance of each page
 * and supplies the tab titles that the TabLayout reads.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.ui.pager.TabFragmentPagerAdapter;
import com.vallalix.android.msense.R;

public class AccountFragment extends Fragment {

	private AccountPagerAdapter pagerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is created in onCreate rather than onCreateView, so it and its cached pages
		// are reused when the view is rebuilt while the fragment lives.
		pagerAdapter = new AccountPagerAdapter(getChildFragmentManager());
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View inflatedView = inflater.inflate(R.layout.fragment_account, container, false);

		ViewPager pager = (ViewPager) inflatedView.findViewById(R.id.viewpager_account);
        pager.setAdapter(pagerAdapter);

        TabLayout tabs = (TabLayout)inflatedView.findViewById(R.id.tablayout_account);
        // setupWithViewPager creates one tab per adapter page, titles it from getPageTitle and
        // keeps the tab selection and the page in sync.
        tabs.setupWithViewPager(pager);

		ImageView backbutton = (ImageView)inflatedView.findViewById(R.id.factorinput_backbutton);
		backbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		// We need to consume all clicks
		inflatedView.setClickable(true);

		MsenseApplication application = (MsenseApplication)getActivity().getApplication();
		application.trackScreenWithEvent("Settings","SC Account");

		return inflatedView;
	}

	/**
	 * The PagerAdapter for the {@link ViewPager} in this fragment.
	 */
	public static class AccountPagerAdapter extends TabFragmentPagerAdapter {

		/**
		 * Fixed at two, matching the two cases handled in getItem and getPageTitle.
		 */
		private static int pageCount = 2;
		private AccountRegisterFragment registerFragment;
		private LoginFragment loginFragment;
		private FragmentManager fragmentManager;

		public AccountPagerAdapter(FragmentManager fm) {
			super(fm);
			fragmentManager = fm;
		}

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public Fragment getItem(int position) {
			// Any position other than 0 or 1 returns null. getCount keeps the pager within those
			// two positions.
			Fragment fragment = null;
			switch (position) {
				case 0:
					// Each page is created lazily on first request and the same instance is
					// returned afterwards.
					if(registerFragment == null)
						registerFragment = new AccountRegisterFragment();
					fragment = registerFragment;
					break;
				case 1:
					if(loginFragment == null)
						loginFragment = new LoginFragment();
					fragment = loginFragment;
					break;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			// The titles are fixed strings, and an unknown position yields an empty title.
			String title = "";
			switch (position) {
				case 0:
					title = "Register";
					break;
				case 1:
					title = "Login";
					break;
			}
			return title;
		}
	}

}
