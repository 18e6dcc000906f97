/*
 * Inflates each layout named in LAYOUTS with the app theme and checks that every listed id
 * resolves to a view whose class, or one of its superclasses, has the listed simple name. Each
 * entry is one string split on spaces: the layout name, then tokens "id:Type", where
 * "block>id:Type" looks the id up inside the view whose id is block. A PAGES entry names a control
 * layout and a banner layout, which are inflated into the two ViewStubs of factorinput_base_graph;
 * the page's own views plus BASE are then checked. Layout or id names that do not exist fail in
 * id() before any lookup.
 */
package com.vallalix.android.m_sense.ui.fragments;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.vallalix.android.msense.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Each layout the start screen, diary, calendar, daily factor input and headache entry inflate
 * holds the views their code looks up, of the types it casts them to ("block>id" is looked up
 * inside block), and the daily factor page composed from its ViewStubs holds those of its base
 * classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DiaryLayoutIdsTest {

    /**
     * These fragments are shared by several entries. Each begins with a space, so it can be
     * appended straight after a layout name or another token.
     */
    private static final String YESNO = " yes_no_selector:MsenseYesNoSelector";
    private static final String SCALE = " scaleSeekBar:SeekBar seekbarLabels:ImageView seekbarTextLabelMin:TextView seekbarTextLabelMax:TextView";
    private static final String BASE = " date:TextView factorIcon:ImageView factorName:TextView factorinput_factorbar:View"
            + " factorinput_instruction:TextView factorinput_next_button:ImageView factorinput_previous_button:ImageView"
            + " factorinput_toolbarspacer:View infoIcon:ImageView factorinput_banner:View";
    private static final String GRAPH = " chart:ImageView chartMean:ImageView factorDayValue:ImageView xAxis:ImageView yAxis:ImageView";
    /**
     * Formatted with the block id as its single argument, which %1$s inserts twice, giving
     * "attack_start_time_block>smallTitle:TextView attack_start_time_block>attackTime:TextView".
     */
    private static final String TIME_BLOCK = " %1$s>smallTitle:TextView %1$s>attackTime:TextView";

    /**
     * Entries with only a name, such as diary_factorview_padding, are checked only for inflating.
     * factorinput_base_graph lists factorinput_banner both as View, from BASE, and as ViewStub,
     * because before its stubs are filled the banner id names the stub itself.
     */
    private static final String[] LAYOUTS = {
            "startscreen_locked day_progress_circle:ProgressCircle end_attack_action_button:View enter_data_action_button:View"
                    + " show_diary_action_button:View locked_area_background:View startscreen_locked_button_diary:View"
                    + " startscreen_locked_duration_info_text:TextView startscreen_locked_lock_icon:View"
                    + " startscreen_locked_locked_area:View startscreen_locked_past_days_list:LinearLayout"
                    + " startscreen_locked_scrollview:ScrollView",
            "fragment_diary daySelector:VisorSelectionView diaryInfoToolbar:DiaryInfoToolbar factorlistLayout:LinearLayout"
                    + " factorlistScrollView:NestedScrollView selected_day_flat_view:SelectedDayFlatView selected_day_view:SelectedDayView",
            "diary_factorview factorIconSet:ImageView factorIconUnset:ImageView factorName:TextView factorQtyValue:TextView",
            "diary_factorview_padding",
            "diary_info_toolbar infoIcon:ImageView infoText:TextView",
            "diary_label_factorgroup factorGroupLabel:TextView",
            "fragment_calendar calendarView:CalendarView",
            "viewpager_dayfactor_inputs date:TextView factorinput_backbutton:ImageView viewpager_factor_inputs:SwipeLockViewPager"
                    + " subFragmentContainer:View",
            "factorinput_base_graph" + BASE + " factorinput_banner:ViewStub factorinput_control:ViewStub",
            "factorinput_graph_banner" + GRAPH,
            "factorinput_automatic_inputcontrol",
            "factorinput_counter_inputcontrol counterMinus:ImageView counterPlus:ImageView counterValue:TextView",
            "factorinput_sleep_inputcontrol sleep_timepicker_start:MsenseNumberPicker sleep_timepicker_end:MsenseNumberPicker"
                    + " sleep_start_daytextview:TextView sleep_end_daytextview:TextView sleep_timepicker_icon_set:ImageView"
                    + " sleep_timepicker_icon_unset:ImageView sleeptime_fragment_timezone_info_icon:View"
                    + " sleeptime_fragment_timezone_info_text:TextView",
            "factorinput_yesno_inputcontrol" + YESNO,
            "factorinput_period_inputcontrol" + YESNO + " factorinput_period_info:View factorinput_period_info_text:TextView",
            "factorinput_scale_inputcontrol" + SCALE,
            "factorinput_moodscale_inputcontrol scaleSeekBar:SeekBar",
            "factorinput_weather_inputcontrol emptyElement:TextView listHeader:TextView locationDisabled:View qtyList:ListView",
            "factor_input_temp_listitem weatherEntryTime:TextView value:TextView",
            "factorinput_notes_inputcontrol noteText:EditText noteList:LinearLayout saveNote:MsenseButtonGrass",
            "factorinput_medication_inputcontrol drugList:LinearLayout newDrugButton:MsenseButtonGrass",
            "factorinput_medication_existingdrug drugIconBackground:ImageView drugIntakeList:LinearLayout drugName:TextView"
                    + " drugNameBlock:View editDrugIcon:ImageView",
            "factorinput_medication_existingdrug_intake intakePillView:ImageView intakeTime:TextView",
            "factorinput_drug editDrugFactorBlock:View drugFactorName:EditText drug_header:TextView saveDrugFactor:MsenseButtonGrass"
                    + " hide_show_selector:MsenseYesNoSelector factorinput_drug_edit_factor_backbutton:View drugCategory:MsenseSelector"
                    + " hide_show_header:View editDrugIntakeBlock:View saveDrugIntake:MsenseButtonGrass deleteDrugIntake:View"
                    + " drug_intake_header:TextView numberpicker_drug_intake_amount:MsenseNumberPicker"
                    + " timepicker_intake_hours:MsenseNumberPicker timepicker_intake_minutes:MsenseNumberPicker"
                    + " drug_edit_intake_drug_name:TextView factorinput_drug_intake_backbutton:View intake_drug_description:View"
                    + " drugIconBackground:ImageView",
            "factorinput_pmr_banner graphBanner:View pmrPlayBanner:View pmrTitle:TextView pmrCredits:TextView"
                    + " audioProgressButton:ImageView audioProgressBar:ImageView audioProgressLabel:TextView"
                    + " audioLabelStart:TextView audioLabelEnd:TextView",
            "factorinput_pmr_inputcontrol pmrList:LinearLayout",
            "factorinput_pmr_audio_session pmrFactorName:TextView pmrDuration:TextView playPauseControl:ImageView stopControl:ImageView",
            "headaches_container viewpager_headache_summary:SwipeLockViewPager tablayout_headache_summary:TabLayout"
                    + " factorinput_backbutton:ImageView report_new_migraine_block:View report_new_headache_banner:View"
                    + " banner_text:TextView banner_icon:ImageView infoIcon:View select_preselected_time_block:MsenseSelector"
                    + " bottomnavigation_next_button:MsenseButtonGrass datepicker_migraine_attack:DatePicker"
                    + " timepicker_migraine_attack_hours:MsenseNumberPicker timepicker_migraine_attack_minutes:MsenseNumberPicker"
                    + " select_other_time_block:View",
            "headache_summary_tablayout_tab headache_tab_date:TextView headache_tab_duration:TextView",
            "headache_entry headache_type_block:View headache_type_block>attackTypeText:TextView"
                    + " headache_type_block>headacheTypeIcon:ImageView attack_start_time_block:View"
                    + String.format(TIME_BLOCK, "attack_start_time_block") + " attack_end_time_block:View"
                    + String.format(TIME_BLOCK, "attack_end_time_block") + " attack_end_time_block>headacheTimeIcon:ImageView"
                    + " migraineSubfactorSummaryBlock:LinearLayout delete_attack_button:View",
            "summary_migraine_subfactor_yesno factorName:TextView summaryIcon:ImageView factorValue:TextView",
            "summary_migraine_subfactor_scale factorName:TextView summaryIcon:ImageView factorValue:TextView painIntensityBar:ImageView",
            "viewpager_migraine_questionaire toolbarview_title:TextView toolbarview_infobutton:ImageView"
                    + " viewpager_factor_inputs:SwipeLockViewPager toolbarview_backbutton:ImageView subFragmentContainer:View",
            "factorinput_migraine_questionaire factorinput_toolbarspacer:View factorinput_banner:View factorinput_factorbar:View"
                    + " factorinput_control:View factorinput_control_hidden:View factorinput_bottom_navigation:View"
                    + " factorinput_instruction:TextView infoIcon:ImageView",
            "factorinput_bottom_navigation_twobuttons factorinput_previous_button:MsenseButtonBase"
                    + " factorinput_next_button:MsenseButtonGrass",
            "factorinput_migraine_starttime_inputcontrol datepicker_migraine_attack_start:MsenseNumberPicker"
                    + " timepicker_migraine_attack_start_hours:MsenseNumberPicker timepicker_migraine_attack_start_minutes:MsenseNumberPicker",
            "factorinput_migraine_endtime_inputcontrol timepicker_migraine_attack_end_block:View"
                    + " select_preselected_end_time_block:MsenseSelector datepicker_migraine_attack_end:MsenseNumberPicker"
                    + " timepicker_migraine_attack_end_hours:MsenseNumberPicker timepicker_migraine_attack_end_minutes:MsenseNumberPicker",
            "headache_questionaire_yesno_inputcontrol" + YESNO,
            "headache_questionaire_headachequality_inputcontrol" + YESNO,
            "factorinput_headache_epiphenomena_inputcontrol headache_epiphenomena_multiselector:MsenseMultiSelector"
                    + " headache_epiphenomena_none_selector:MsenseMultiSelector",
    };

    /** Control and banner layout of each daily factor page, as FactorInputBaseFragment fills its stubs. */
    private static final String[] PAGES = {
            "factorinput_counter_inputcontrol factorinput_graph_banner" + GRAPH,
            "factorinput_pmr_inputcontrol factorinput_pmr_banner pmrList:LinearLayout graphBanner:View",
            "factorinput_weather_inputcontrol factorinput_graph_banner" + GRAPH + " qtyList:ListView",
    };

    /**
     * Wrapping the application in AppTheme lets the layouts' theme attributes resolve during
     * inflation.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void everyLayoutHoldsTheViewsItsCodeLooksUp() {
        for (String line : LAYOUTS) {
            // Splitting on one or more spaces means doubled spaces from concatenation leave no
            // empty tokens; parts[0] is the layout name.
            String[] parts = line.split(" +");
            FrameLayout parent = new FrameLayout(context);
            // Inflating into a FrameLayout with attachToRoot set to true lets layouts whose root
            // is a merge tag inflate, and the search then starts at that parent.
            LayoutInflater.from(context).inflate(id(context, parts[0], "layout"), parent, true);
            assertViews(context, parts[0], parent, parts);
        }
    }

    @Test
    public void aDailyFactorPageFilledFromItsStubsHoldsTheViewsOfItsBaseClasses() {
        for (String line : PAGES) {
            String[] parts = line.split(" +");
            // Each entry needs a fresh base page, because a ViewStub can be inflated only once.
            View root = LayoutInflater.from(context).inflate(R.layout.factorinput_base_graph, null);
            ViewStub control = (ViewStub) root.findViewById(R.id.factorinput_control);
            // setLayoutResource must come before inflate. parts[0] is the control layout and
            // parts[1] the banner layout.
            control.setLayoutResource(id(context, parts[0], "layout"));
            control.inflate();
            ViewStub banner = (ViewStub) root.findViewById(R.id.factorinput_banner);
            banner.setLayoutResource(id(context, parts[1], "layout"));
            banner.inflate();

            // BASE is appended so the base-class views are checked on the filled page. parts[1],
            // the banner layout name, has no colon, so assertViews skips it. The instanceof check
            // below is still needed, because BASE's factorinput_banner:View would also accept a
            // ViewStub.
            assertViews(context, parts[0], root, (line + BASE).split(" +"));
            // the banner's background is set through this id, so it must name the banner, not the stub
            assertTrue(parts[1], !(root.findViewById(R.id.factorinput_banner) instanceof ViewStub));
        }
    }

    /**
     * Each "id:Type" (or "block>id:Type") of parts after the first is a view under the root that is
     * of the type or has it as a base class; parts without a type are skipped.
     */
    static void assertViews(Context context, String layout, View root, String[] parts) {
        // The loop starts at 1 to skip the layout name.
        for (int i = 1; i < parts.length; i++) {
            if (!parts[i].contains(":")) {
                continue;
            }
            // idAndType[0] keeps any block prefix, so the failure messages name the full token.
            String[] idAndType = parts[i].split(":");
            View scope = root;
            String name = idAndType[0];
            if (name.contains(">")) {
                // The block is looked up under root, and the inner id only inside it. The same
                // inner id in another block, such as smallTitle in both time blocks, cannot
                // satisfy the check.
                scope = root.findViewById(id(context, name.substring(0, name.indexOf('>')), "id"));
                name = name.substring(name.indexOf('>') + 1);
            }
            View view = scope.findViewById(id(context, name, "id"));
            assertNotNull(layout + " lacks " + idAndType[0], view);
            assertTrue(layout + ": " + idAndType[0] + " is no " + idAndType[1], isA(view.getClass(), idAndType[1]));
        }
    }

    /** The resource id of the name and type, which must exist. */
    static int id(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists in the app
        // package. A misspelt or deleted layout or id therefore fails here, with its type and
        // name, rather than later as a null view.
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        assertTrue(type + " " + name, id != 0);
        return id;
    }

    /**
     * Walks from the view's class up through its superclasses until getSuperclass gives null,
     * comparing simple names only. A subclass therefore passes for any type it extends, and a
     * listed View matches every view; interfaces are not checked.
     */
    private static boolean isA(Class<?> type, String simpleName) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            if (c.getSimpleName().equals(simpleName)) {
                return true;
            }
        }
        return false;
    }
}
