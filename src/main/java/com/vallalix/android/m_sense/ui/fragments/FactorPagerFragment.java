/*
 * Base class for the per-factor input pages hosted in a ViewPager. The static factory picks a
 * concrete subclass from the factor's runtime type and stores only the factor's local id as an
 * argument, which onCreate reads back into factorId. The fragment tracks the displayed day: it is
 * restored from saved state, and a local "ACTION_DAY_CHANGE" broadcast naming a different day
 * replaces it and triggers refreshView. A local "DAY_DATA_CHANGED" broadcast calls onAttackChanged
 * only for the same day and a newer transaction number. Both receivers are registered in onCreate
 * and unregistered in onDestroy, and setupPager wires the arrow buttons once the pager is known.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.factor.ModelEntry;
import com.vallalix.android.m_sense.data.model.factors.complex.CountFactor;
import com.vallalix.android.m_sense.data.model.factors.complex.DurationFactor;
import com.vallalix.android.m_sense.data.model.factors.complex.HumidityFactor;
import com.vallalix.android.m_sense.data.model.factors.complex.IntakeFactor;
import com.vallalix.android.m_sense.data.model.factors.complex.PressureFactor;
import com.vallalix.android.m_sense.data.model.factors.complex.TemperatureFactor;
import com.vallalix.android.m_sense.data.model.factors.UnitFormattedFactor;
import com.vallalix.android.m_sense.data.model.factors.presets.DecimalFactor;
import com.vallalix.android.m_sense.data.model.factors.presets.DrugFactor;
import com.vallalix.android.m_sense.data.model.factors.presets.MoodFactor;
import com.vallalix.android.m_sense.data.model.factors.presets.RatioFactor;
import com.vallalix.android.m_sense.data.model.factors.presets.ToggleFactor;
import com.vallalix.android.m_sense.data.model.factors.presets.TotalDurationFactor;
import com.vallalix.android.m_sense.exception.IllegalFactorException;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.m_sense.util.FactorNames;
import com.vallalix.android.msense.R;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

public abstract class FactorPagerFragment extends BaseSaveFragment implements BackPressHandler {

	private static final String TAG = FactorPagerFragment.class.getSimpleName();

	/**
	 * Local id copied from the arguments in onCreate, so it is available before any factor object
	 * has been assigned.
	 */
	protected int factorId;
	/**
	 * Assigned only through setFactor and may stay null; onDayChanged checks for null, but
	 * showFactorInfo and showSubFragment dereference it.
	 */
	private ModelEntry factor;

	protected ViewPager pager;

	/**
	 * Null until it is restored in onCreate or set by a day-change broadcast; while it is null,
	 * the data-change receiver ignores every broadcast.
	 */
	private LocalDate day = null;

	protected View rootView;
	protected ImageView previousButton;
	protected ImageView nextButton;

	public static FactorPagerFragment create(ModelEntry factor) {
		return createFragment(factor);
	}

	/**
	 * Picks the input fragment matching the type of the given factor.
	 */
	public static FactorPagerFragment createFragment(ModelEntry factor) {
		// Branches are tested in order and the first match wins, so a factor that passes several
		// instanceof tests gets the earlier fragment. The period page is chosen by comparing local
		// ids with FactorManager's period factor, not by type. Any type not matched throws
		// IllegalFactorException.
		FactorPagerFragment fragment;
		if (factor instanceof CountFactor) {
			fragment = new NotesFactorFragment();
		} else if (factor instanceof TotalDurationFactor) {
			fragment = new SleepFactorInputFragment();
		} else if (factor instanceof MoodFactor) {
			fragment = new MoodScaleFragment();
		} else if (factor.getLocalId() == FactorManager.getInstance().getPeriod().getLocalId()) {
			fragment = new PeriodInputFragment();
		} else if (factor instanceof ToggleFactor) {
			fragment = new YesNoFactorInputFragment();
		} else if (factor instanceof DecimalFactor) {
			fragment = new CounterInputFragment();
		} else if (factor instanceof RatioFactor) {
			fragment = new ScaleInputFragment();
		} else if (factor instanceof HumidityFactor || factor instanceof TemperatureFactor || factor instanceof PressureFactor) {
			fragment = new WeatherFactorFragment();
		} else if (factor instanceof UnitFormattedFactor) {
			fragment = new AutomaticInputFragment();
		} else if (factor instanceof IntakeFactor) {
			fragment = new MedicationFragment();
		} else if (factor instanceof DrugFactor) {
			fragment = new DrugFactorInputFragment();
		} else if (factor instanceof DurationFactor) {
			fragment = new PmrAudioFragment();
		} else {
			throw new IllegalFactorException("Factor '" + factor.getName() + "' not supported.");
		}

		fragment.setArguments(createArguments(factor));

		return fragment;
	}

	/**
	 * Only the local id travels in the bundle, under the same key that onCreate reads, so a
	 * recreated fragment can find its factor again without the object itself.
	 */
	public static Bundle createArguments(ModelEntry factor) {
		Bundle args = new Bundle();
		args.putInt("ARG_FACTOR_ID", factor.getLocalId());
		return args;
	}

	/**
	 * Binds the pager and sets up the previous and next buttons.
	 *
	 * @param container
	 */
	protected void setupPager(ViewGroup container) {
		// For any other container type, pager stays null and the buttons are left unwired;
		// isFirstFactor and isLastFactor dereference pager, so they run only inside this branch.
		// previousButton and nextButton must already be bound by the subclass.
		if (container instanceof ViewPager) {
			pager = (ViewPager) container;
			// INVISIBLE rather than GONE keeps the arrow's space, so the layout does not shift on
			// the first page.
			if (isFirstFactor()) {
				previousButton.setVisibility(View.INVISIBLE);
			} else {
				previousButton.setVisibility(View.VISIBLE);
				previousButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// A click can arrive after the fragment is detached, so the handler does
						// nothing when there is no activity.
						if (getActivity() != null) {
							MsenseApplication app = (MsenseApplication)getActivity().getApplication();
							app.trackScreenAndEvent("Navigation", "PreviousFactorButtonClick", "PreviousFactorButton");
							goToPreviousFactor();
						}
					}
				});
			}
			nextButton.setVisibility(View.VISIBLE);
			// On the last page, the next arrow gets the return icon and leaves through the
			// activity's back press instead of paging.
			if (isLastFactor()) {
				nextButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.arrow_return));
				nextButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (getActivity() != null) {
							MsenseApplication app = (MsenseApplication)getActivity().getApplication();
							app.trackScreenAndEvent("Navigation", "BackToDiaryButtonClick", "BackToDiaryButton");
							getActivity().onBackPressed();
						}
					}
				});
			} else {
				nextButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (getActivity() != null) {
							MsenseApplication app = (MsenseApplication)getActivity().getApplication();
							app.trackScreenAndEvent("Navigation", "NextFactorButtonClick", "NextFactorButton");
							goToNextFactor();
						}
					}
				});
			}
		}
	}
	protected abstract FactorQty createFactorModel(LocalDate day);

	/**
	 * Delegates to LocalDate.equals, so a null day on either side yields false rather than a
	 * match.
	 */
	protected boolean isSameDay(LocalDate date) {
		return date.equals(getDay());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The day is rebuilt from the start-of-day millis in UTC, the same zone
		// onSaveInstanceState used, so the device time zone cannot shift it to a neighbouring
		// date.
		if (savedInstanceState != null && day == null) {
			day = new LocalDate(savedInstanceState.getLong("STATE_DAY_START_UTC"), DateTimeZone.UTC);
		}

		// Arguments must come from createArguments; a fragment built without them has no bundle to
		// read.
		factorId = getArguments().getInt("ARG_FACTOR_ID");

		LocalBroadcastManager.getInstance(getContext()).registerReceiver(dayChangeReceiver, new IntentFilter("ACTION_DAY_CHANGE"));
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(dataChangeReceiver, new IntentFilter("DAY_DATA_CHANGED"));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Expects day to be set by this point; it is written as UTC start-of-day millis for
		// onCreate to read back.
		outState.putLong("STATE_DAY_START_UTC", day.toDateTimeAtStartOfDay(DateTimeZone.UTC).getMillis());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(dayChangeReceiver);
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(dataChangeReceiver);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Data is reloaded before the view is refreshed, so the first draw shows current values.
		reloadData();
		refreshView();
	}

    public abstract void reloadData();
	public abstract void refreshView();


	public boolean isFirstFactor() {
		// The position comes from the adapter's getItemPosition for this fragment, so the result
		// depends on how the adapter reports positions.
		return pager.getAdapter().getItemPosition(this) == 0;
	}

	public boolean isLastFactor() {
		PagerAdapter adapter = pager.getAdapter();
		// With five pages, only position 4 counts as last.
		return adapter.getItemPosition(this) == adapter.getCount() - 1;
	}

	protected void goToPreviousFactor() {
		// Does nothing on page 0 rather than wrapping around.
		if (pager.getCurrentItem() > 0) {
			pager.setCurrentItem(pager.getCurrentItem() - 1);
		}
	}

	protected void goToNextFactor() {
		if (pager.getCurrentItem() == pager.getAdapter().getCount()) {
			pager.setCurrentItem(0);
		} else {
			// Advances by one page, for example from item 2 to item 3.
			pager.setCurrentItem(pager.getCurrentItem() + 1);
		}
	}

	protected View getFragmentView() {
		return rootView;
	}

	private BroadcastReceiver dayChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra must hold a serialized LocalDate.
			LocalDate newDay = (LocalDate) intent.getSerializableExtra("EXTRA_DAY_CHANGE_NEWDAY");
			onDayChanged(newDay);
		}
	};

	/**
	 * Called when the shown day changes.
	 */
	public void onDayChanged(LocalDate newDay) {
		if (getFactor() != null) {
			getFactor().getName();
		}
		// Only a first day or a different day is stored and redrawn; a repeated broadcast for the
		// same day is ignored, so the view is not redrawn again. newDay must not be null.
		if (getDay() == null || !newDay.isEqual((getDay()))) {
			day = newDay;
			refreshView();
		}
	}

	/**
	 * @return the currently used day
	 */
	public LocalDate getDay() {
		return this.day;
	}
	/**
	 * Assigning a factor reloads data at once, independently of the reload that onViewCreated
	 * performs.
	 */
	public void setFactor(ModelEntry factor) {
		this.factor = factor;
		reloadData();
	}

	public ModelEntry getFactor() {
		return factor;
	}
	/**
	 * Highest transaction number already handled. It starts at -1, so the first broadcast passes
	 * even when the extra is missing and getLongExtra returns its default of 0.
	 */
	long lastTransaction = -1;
	protected abstract void onAttackChanged();

	private BroadcastReceiver dataChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts are ignored until a day is known.
			if (getDay() != null) {
				LocalDate day = (LocalDate) intent.getSerializableExtra("EXTRA_DAY");
				Long transaction = intent.getLongExtra("EXTRA_TRANSACTION", 0);
				// Example: with lastTransaction at 5, a same-day broadcast numbered 7 is handled
				// and stored, and a later 6 or a repeated 7 is skipped. A broadcast for another
				// day leaves lastTransaction unchanged.
				if (lastTransaction < transaction && isSameDay(day)) {
					lastTransaction = transaction;
					onAttackChanged();
				}
			}
		}
	};

	public void onDataReset() {}

	@Override
	public boolean isNavigationEnabled() {
		return false;
	}

	/**
	 * Opens a help page whose tag is "info_" plus area and whose path is group/item, coloured with
	 * the factor's colour; factor must be set.
	 */
	protected void showFactorInfo(String area, String group, String item) {
		String tag = "info_" + area;
		MarkdownFragment tutorial = MarkdownFragment.newInstance(tag, group + "/" + item);
		tutorial.setToolbarColor(factor.getColor2());
		showSubFragment(tutorial);
	}

	public void showSubFragment(Fragment fragment) {
		// The page is added to the parent fragment's child manager in R.id.subFragmentContainer,
		// so this requires a parent fragment whose view holds that container. The back-stack entry
		// named after the factor lets a back press remove the page again; factor must be set.
		FragmentManager manager = getParentFragment().getChildFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.add(R.id.subFragmentContainer, fragment);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.show(fragment);

		transaction.addToBackStack("FI, " + FactorNames.getName(factor));

		transaction.commit();
	}
}
