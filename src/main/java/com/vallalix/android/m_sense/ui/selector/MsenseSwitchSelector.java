/*
 * On populate, builds a titled group of switch rows, one per factor, inside an inflated container.
 * Each unlocked row has its switch tinted in the factor's color and a row click handler that flips
 * the switch through toggleItem and reports the new state to the listener; locked rows hide their
 * switch. When the list holds a TemperatureFactor, the header's category switch is shown and bound
 * to the user's location preference, not to any row. populate must run before toggleItem, because
 * it assigns switchContainer.
 */
package com.vallalix.android.m_sense.ui.selector;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallalix.android.m_sense.MainActivity;
import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.data.model.factors.FactorBase;
import com.vallalix.android.m_sense.data.model.factors.complex.TemperatureFactor;
import com.vallalix.android.m_sense.util.LocationHelper;
import com.vallalix.android.msense.R;

import java.util.List;

public class MsenseSwitchSelector extends FrameLayout {
    /**
     * Assigned only when a TemperatureFactor is in the list; it stays null otherwise.
     */
    private SwitchCompat categorySwitch;

    LinearLayout switchContainer;

    public MsenseSwitchSelector(Context context) {
        // The only constructor takes just a context, so no XML attributes are read.
        super(context, null);
    }


    /**
     * The key is ignored and every factor gets the same row layout; a subclass can override this
     * per key.
     */
    public int getEntryLayout(Object key) {
        return R.layout.factor_settings_selector_switch_entry;
    }

    /**
     * Finds v among the container's rows by equality, toggles its switch and returns the new
     * checked state; throws IllegalStateException when v is not one of those rows.
     */
    protected boolean toggleItem(View v) {
        for (int i = 0; i < switchContainer.getChildCount(); ++i) {
            View child = switchContainer.getChildAt(i);
            if (child.equals(v)) {
                SwitchCompat theSwitch = getSwitch(child);
                theSwitch.toggle();
                return theSwitch.isChecked();
            }
        }
        throw new IllegalStateException("SwitchSelector toggle item not found");
    }

    private SwitchCompat getSwitch(View v) {
        SwitchCompat theSwitch = (SwitchCompat) v.findViewById(R.id.selectorSwitch);
        return theSwitch;
    }

    public SwitchCompat getLocationSwitch() {
        // Searches from the root view, so the lookup covers the whole view hierarchy rather than
        // only this selector.
        return getRootView().findViewById(R.id.categorySwitch);
    }

    /**
     * selectedFactors must hold at least factorList.size() entries, matched by position; when a
     * TemperatureFactor is present, activity must be a MainActivity, since the category switch
     * handler casts it.
     */
    public void populate(final Activity activity, String categoryName, List<FactorBase> factorList, boolean[] selectedFactors, final SwitchSelectorListener listener) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Each call inflates another container into this frame.
        inflater.inflate(R.layout.selector_switch_container, this, true);

        switchContainer = findViewById(R.id.switchContainer);

        TextView categoryNameView = findViewById(R.id.categoryName);
        categoryNameView.setText(categoryName);

        int count = 0;
        for (final FactorBase factor : factorList) {
            // special handling for the temperature factor: its category switch controls location access
            if (factor instanceof TemperatureFactor) {
                findViewById(R.id.categoryDescription).setVisibility(VISIBLE);

                categorySwitch = findViewById(R.id.categorySwitch);
                // ColorStateList uses the first spec that matches, so the order is unchecked then
                // checked: the thumb is the same zinc gray both ways, while the track is aluminium
                // gray when off and the factor's color when on.
                int[][] states = new int[][]{
                        new int[]{-android.R.attr.state_checked}, // unchecked
                        new int[]{android.R.attr.state_checked},  // checked
                };

                int[] thumbColor = new int[]{
                        ContextCompat.getColor(getContext(), R.color.gray_zinc_230),
                        ContextCompat.getColor(getContext(), R.color.gray_zinc_230),
                };

                int[] trackColor = new int[]{
                        ContextCompat.getColor(getContext(), R.color.gray_aluminium_196),
                        factor.getColor2()
                };

                DrawableCompat.setTintList(DrawableCompat.wrap(categorySwitch.getThumbDrawable()), new ColorStateList(states, thumbColor));
                DrawableCompat.setTintList(DrawableCompat.wrap(categorySwitch.getTrackDrawable()), new ColorStateList(states, trackColor));

                categorySwitch.setVisibility(VISIBLE);
                // Checked only when the user allows location and location is available; it is set
                // before the listener is attached, so this starting value does not trigger the
                // handler.
                categorySwitch.setChecked(User.getInstance().isAllowsLocation() && LocationHelper.isLocationAvailable(getContext()));
                categorySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        User user = User.getInstance();
                        // Every change clears the asked-for-location flag, then stores the new
                        // choice; turning it on also asks MainActivity to make sure location is
                        // enabled.
                        User.setAskedForLocation(getContext(), false);
                        if(isChecked) {
                            user.setAllowsLocation(getContext(), true);
                            ((MainActivity)activity).ensureLocationEnabled();
                        } else {
                            user.setAllowsLocation(getContext(), false);
                        }
                    }
                });

            }

            // handle all
            final View entryView = inflater.inflate(getEntryLayout(factor), this, false);
            TextView label = (TextView) entryView.findViewById(R.id.selectorText);
            label.setText(factor.toString());

            Drawable iconDrawable = factor.getIcon(getContext()).mutate();

            iconDrawable.setColorFilter(factor.getColor2(), PorterDuff.Mode.SRC_IN);
            ((ImageView) entryView.findViewById(R.id.selectorIcon)).setImageDrawable(iconDrawable);
            SwitchCompat theSwitch = (SwitchCompat) getSwitch(entryView);
            // A switch that is not clickable lets taps reach the row, whose handler flips it
            // through toggleItem.
            theSwitch.setClickable(false);


            if (!factor.isLocked()) {
                int[][] states = new int[][]{
                        new int[]{-android.R.attr.state_checked}, // unchecked
                        new int[]{android.R.attr.state_checked},  // checked
                };

                int[] thumbColor = new int[]{
                        ContextCompat.getColor(getContext(), R.color.gray_zinc_230),
                        ContextCompat.getColor(getContext(), R.color.gray_zinc_230),
                };

                int[] trackColor = new int[]{
                        ContextCompat.getColor(getContext(), R.color.gray_aluminium_196),
                        factor.getColor2()
                };

                DrawableCompat.setTintList(DrawableCompat.wrap(getSwitch(entryView).getThumbDrawable()), new ColorStateList(states, thumbColor));
                DrawableCompat.setTintList(DrawableCompat.wrap(getSwitch(entryView).getTrackDrawable()), new ColorStateList(states, trackColor));

                entryView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // toggleItem returns the state after the flip: now on calls
                        // onItemSelected, now off calls onItemDeselected.
                        if (toggleItem(entryView)) {
                            listener.onItemSelected(factor);
                        } else {
                            listener.onItemDeselected(factor);
                        }
                    }
                });
            } else {
                // Locked rows get no click handler, and their switch is hidden.
                getSwitch(entryView).setVisibility(GONE);
            }
            // Added before the initial toggle, so toggleItem can find it among the container's
            // children.
            switchContainer.addView(entryView);

            // Example: selectedFactors {true, false} turns the first row on here without telling
            // the listener, because toggleItem is called directly. count advances for locked rows
            // too, so their hidden switch is still toggled.
            if (selectedFactors[count]) {
                toggleItem(entryView);
            }
            count++;
        }
    }

}
