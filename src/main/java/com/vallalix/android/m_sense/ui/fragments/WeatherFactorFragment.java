/*
 * Shows a day's automatically recorded temperature, humidity or pressure readings as a list
 * instead of a manual input control. It reuses the layout built by its base class and hides the
 * instruction view. On each resume it rebuilds the list adapter from the children of the day's
 * factor model. A receiver for the local "USER_DATA_CHANGE" broadcast, registered for the
 * fragment's whole lifetime, reapplies visibility from the user's location flag. A tap on the
 * location hint opens the settings, and saving a record does nothing.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.data.model.factor.ModelEntry;
import com.vallalix.android.m_sense.data.model.factors.UnitFormattedFactor;
import com.vallalix.android.m_sense.data.model.factors.complex.HumidityFactor;
import com.vallalix.android.m_sense.data.model.factors.complex.PressureFactor;
import com.vallalix.android.m_sense.data.model.factors.complex.TemperatureFactor;
import com.vallalix.android.msense.R;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class WeatherFactorFragment extends GraphInputFragment {
    private static final String TAG = WeatherFactorFragment.class.getSimpleName();

    private ListView qtyList;
    private TextView listHeader;
    private TextView emptyView;
    private View locationDisabledView;

    @Override
    public ModelEntry getFactor() {
        return getWeatherFactor();
    }

    public enum WeatherTypes {
        TEMP, HUMIDITY, PRESSURE
    }

    /**
     * Checked in order against the factor's concrete class; any other subclass throws
     * IllegalArgumentException, which surfaces from refreshView when the adapter is built.
     */
    private WeatherTypes weatherTypeOf() {
        if (getWeatherFactor() instanceof TemperatureFactor) {
            return WeatherTypes.TEMP;
        } else if (getWeatherFactor() instanceof HumidityFactor) {
            return WeatherTypes.HUMIDITY;
        } else if (getWeatherFactor() instanceof PressureFactor) {
            return WeatherTypes.PRESSURE;
        } else {
            throw new IllegalArgumentException("Factor used by WeatherFactorFragment has to be a Weather factor");
        }
    }

    public UnitFormattedFactor getWeatherFactor() {
        // The cast fails with ClassCastException if the base factor is not a UnitFormattedFactor.
        return (UnitFormattedFactor) super.getFactor();
    }

    private BroadcastReceiver weatherReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver outlives the view, since it is registered from onCreate to onDestroy,
            // so updates are skipped while no view exists.
            if (getView() != null) {
                updateVisibility(User.getInstance().isAllowsLocation());
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(layoutInflater, container, savedInstanceState);

        // hide unneeded views from base class
        this.instructionView.setVisibility(View.GONE);

        this.locationDisabledView = rootView.findViewById(R.id.locationDisabled);

        this.emptyView = (TextView) rootView.findViewById(R.id.emptyElement);
        this.emptyView.setText(R.string.collecting_weather_data);

        this.listHeader = (TextView) rootView.findViewById(R.id.listHeader);

        this.qtyList = (ListView) rootView.findViewById(R.id.qtyList);
        // The list shows this text whenever its adapter has no rows, starting with the collecting
        // message.
        this.qtyList.setEmptyView(emptyView);

        locationDisabledView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubFragment(new SettingsFragment());
            }
        });

        return rootView;
    }

    @Override
    protected int getControlLayoutId() {
        return R.layout.factorinput_weather_inputcontrol;
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with onDestroy rather than the view callbacks, so broadcasts can arrive before a
        // view exists or after it is gone.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(weatherReceiver, new IntentFilter("USER_DATA_CHANGE"));
    }

    // Weather data is collected automatically, nothing to save here
    @Override
    protected void onSaveRecord(Handler handler, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper databaseWrapper, SaveParams postSave) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(weatherReceiver);
    }

    private void updateVisibility(boolean allowWeatherFactor) {
        // For today the list follows the location flag; for any other day the list is always shown
        // and the empty text switches to the no-data message.
        if (getDay().equals(LocalDate.now(MsenseApplication.getAppTimeZone()))) {
            if (!allowWeatherFactor) {
                this.qtyList.setVisibility(View.GONE);
                this.listHeader.setVisibility(View.GONE);
            } else {
                this.qtyList.setVisibility(View.VISIBLE);
                this.listHeader.setVisibility(View.VISIBLE);
            }
        } else {
            // we have data from the whole day: show the data
            this.qtyList.setVisibility(View.VISIBLE);
            this.listHeader.setVisibility(View.VISIBLE);
            this.emptyView.setText(R.string.no_weather_data_yet);
        }

        // The location hint follows the flag for every day, so a past day can show both the list
        // and the hint.
        if (locationDisabledView != null) {
            if (allowWeatherFactor) {
                locationDisabledView.setVisibility(View.GONE);
            } else {
                locationDisabledView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void refreshView() {
        super.refreshView();

        // The base refresh always runs first; the rest is skipped when there is no view or day
        // yet, for example before onCreateView.
        if (getView() == null || getDay() == null) {
            return;
        }

        //Fill the entries list
        if (this.qtyList != null) {
            // Readings are the children of the day's factor model, read with a null database
            // wrapper; a fresh adapter replaces the old one on every refresh.
            List<FactorQty> entries = this.createFactorModel(this.getDay())
                    .getChildren((com.raizlabs.android.dbflow.structure.database.DatabaseWrapper) null);

            // When no children come back, the previous adapter stays in place.
            if (entries != null) {
                //Fill list
                WeatherEntryAdapter adapter = new WeatherEntryAdapter(getContext(), entries, weatherTypeOf());
                this.qtyList.setAdapter(adapter);
            }
        }


        if (locationDisabledView != null) {
            updateVisibility(User.getInstance().isAllowsLocation());
        }

    }

    public class WeatherEntryAdapter extends ArrayAdapter<FactorQty> {

        private WeatherTypes weatherType;

        public WeatherEntryAdapter(Context context, List<FactorQty> entries, WeatherTypes weatherType) {
            super(context, 0, entries);
            this.weatherType = weatherType;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Formats with a grouping separator: temperature keeps one decimal, so 21.46 becomes
            // "21.5 °C", while humidity and pressure keep none, so 1013.4 becomes "1,013 hPa" in
            // an English locale.
            FactorQty factorEntry = getItem(position);
            int resourceId = 0;
            String value = "";

            if (this.weatherType == WeatherTypes.TEMP) {
                value = String.format("%1$,.1f", factorEntry.getValue()) + " \u00B0C";
                resourceId = R.layout.factor_input_temp_listitem;
            } else if (this.weatherType == WeatherTypes.HUMIDITY) {
                value = String.format("%1$,.0f", factorEntry.getValue()) + " %";
                resourceId = R.layout.factor_input_temp_listitem;
            } else if (this.weatherType == WeatherTypes.PRESSURE) {
                value = String.format("%1$,.0f", factorEntry.getValue()) + " hPa";
                resourceId = R.layout.factor_input_temp_listitem;
            }


            //Check if view is reused
            if (convertView == null) {
                // Reused row views are kept as they are; every type uses the same row layout, so a
                // recycled row fits any position.
                convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            }

            //Set values
            TextView entryTimeView = (TextView) convertView.findViewById(R.id.weatherEntryTime);
            TextView entryValueView = (TextView) convertView.findViewById(R.id.value);

            //Highlight new entries
            DateTime now = DateTime.now(MsenseApplication.getAppTimeZone());
            // Highlights readings that start strictly after now and before three hours ahead: at
            // 14:00, one at 16:00 turns green, while one at 13:00 or exactly 17:00 stays grey.
            if (factorEntry.getBegin().isAfter(now) && factorEntry.getBegin().isBefore(now.plusHours(3))) {
                entryTimeView.setTextColor(ContextCompat.getColor(getContext(), R.color.grass));
                entryValueView.setTextColor(ContextCompat.getColor(getContext(), R.color.grass));
            } else {
                //Normal
                entryTimeView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_iron_77));
                entryValueView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_iron_77));
            }

            // Formatted as hours and minutes in the reading's own time zone.
            entryTimeView.setText(factorEntry.getBegin().toString("HH:mm"));
            entryValueView.setText(value);
            return convertView;
        }
    }
}
