/*
 * Inflates each listed layout with the app theme and checks that it contains every named view id,
 * each of the named type. Every entry of LAYOUTS is one space-separated line: the layout resource
 * name, then id:Type pairs. Groups of pairs shared by several layouts are kept in constants and
 * joined into the entries. Resource ids are looked up by name and the pairs are checked by the id
 * and assertViews helpers of DiaryLayoutIdsTest; this test only splits each line and hands the
 * tokens on. Robolectric runs with a plain android.app.Application in place of the app's own, so
 * only resources and the theme come from the app.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import com.vallalix.android.msense.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Each layout the analysis, report, reminder, settings, account, info and intro screens inflate
 * holds the views their code looks up, of the types it casts them to (base classes included).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScreenLayoutIdsTest {

    /**
     * Views of the analysis start screen shared by its locked and unlocked layouts. The locked
     * entry adds the unlock time text after this group. The unlocked entry names
     * analysis_startscreen_fstats_block a second time with the narrower type
     * AnalysisStartscreenOverviewBox, so that view is checked once as View and once as the
     * overview box.
     */
    private static final String START = "analysis_startscreen_toolbar:View toolbarview_backbutton:View toolbarview_title:TextView"
            + " analysis_startscreen_fstats_block:View analysis_startscreen_lock_icon:View"
            + " analysis_startscreen_hstats_block:AnalysisStartscreenOverviewBox"
            + " analysis_startscreen_hstats_details_num_migraine_value:TextView analysis_startscreen_hstats_details_num_tth_value:TextView";
    /**
     * Begins with a space so it can follow a layout name directly. It holds the filter header,
     * sticky filter, overlay, scroll view and info views common to all three factor statistics
     * layouts.
     */
    private static final String FSTATS = " analysis_fstats_filter_block:View analysis_fstats_header_filter_line1:TextView"
            + " analysis_fstats_header_filter_line2:TextView analysis_fstats_overlay:View analysis_fstats_overlay_unlock_estimate:TextView"
            + " analysis_fstats_stickyfilter_block:View analysis_fstats_stickyfilter_main_block:View"
            + " analysis_fstats_header_stickyfilter_left:TextView analysis_fstats_header_stickyfilter_right:TextView"
            + " analysis_fstats_scrollview:NestedScrollView analysis_fstats_info_text:View";
    /**
     * FSTATS plus the plot, label bar, legend and comparison bar plot of the two layouts that draw
     * an AnalysisPlot. The period layout instead uses FSTATS with an AnalysisPeriodCircle under
     * the same analysis_fstats_plot id and adds its own bubbles.
     */
    private static final String FSTATS_PLOT = FSTATS + " analysis_fstats_plot:AnalysisPlot analysis_fstats_xlabelbar:View onset_legend_text:TextView"
            + " analysis_fstats_comparison_title_icon:ImageView analysis_fstats_barplot_title_line2:TextView analysis_fstats_barplot:ComparisonBarPlot";
    /**
     * The leading space lets it follow a name or a pair directly; it is appended to the entries
     * whose layout carries the bottom next button, checked as MsenseButtonGrass.
     */
    private static final String NEXT = " bottomnavigation_next_button:MsenseButtonGrass";
    /**
     * Shared by the account login and intro login layouts; it has no leading space, so both
     * entries put a space after the layout name.
     */
    private static final String LOGIN = "login_email:TextInputEditText login_password:TextInputEditText account_login_password_forgotten:TextView" + NEXT;
    /**
     * Shared by the account and intro register layouts, including the password strength bar and
     * its description; the intro entry adds the skip registration view after it.
     */
    private static final String REGISTER = "register_firstname:TextInputEditText register_lastname:TextInputEditText register_email:TextInputEditText"
            + " register_password:TextInputEditText register_password_confirmation:TextInputEditText register_password_strength_bar:ImageView"
            + " register_password_strength_description:TextView" + NEXT;
    /**
     * Shared by the two markdown layouts; the analysis one also checks a feedback button.
     */
    private static final String MARKDOWN = "markdownView:MarkdownView msensebackbutton:ImageView simpletoolbar:View";

    /**
     * One line per layout. For example, "intro_last intro_text:TextView" + NEXT checks that
     * intro_last holds a TextView intro_text and a MsenseButtonGrass bottomnavigation_next_button.
     * Layouts such as intro_customer_value_1 list only NEXT, so for them only the next button is
     * checked. Extra spaces where constants meet are harmless, because each line is split on runs
     * of spaces.
     */
    private static final String[] LAYOUTS = {
            "analysis_startscreen_locked " + START + " analysis_startscreen_fstats_unlock_time:TextView",
            "analysis_startscreen_unlocked " + START + " analysis_startscreen_fstats_block:AnalysisStartscreenOverviewBox"
                    + " analysis_startscreen_unlocked_fstats_unlocked_factors_weather:TextView"
                    + " analysis_startscreen_unlocked_fstats_unlocked_factors_mandatory:TextView"
                    + " analysis_startscreen_unlocked_fstats_unlocked_factors_other:TextView",
            "fragment_viewpager_factor_analysis factor_analysis_viewpager:SwipeLockViewPager factor_analysis_toolbar:View"
                    + " factor_analysis_tablayout:TabLayout factorinput_backbutton:ImageView subFragmentContainer:View",
            "analysis_factor_statistics" + FSTATS_PLOT,
            "analysis_factor_statistics_yesno" + FSTATS_PLOT,
            "analysis_factor_statistics_period" + FSTATS + " analysis_fstats_plot:AnalysisPeriodCircle"
                    + " analysis_fstats_period_title_percentage_headaches_around_period:TextView"
                    + " analysis_fstats_period_title_avg_period_duration:TextView analysis_fstats_period_title_avg_cycle_duration:TextView"
                    + " analysis_fstats_period_avg_period_duration_text:Bubble analysis_fstats_period_avg_cycle_duration_text:Bubble"
                    + " analysis_fstats_period_percentage_headaches_around_period_text:Bubble",
            "analysis_fstats_info_details analysis_fstats_info_details_toolbar:View toolbarview_title:TextView toolbarview_backbutton:ImageView"
                    + " analysis_fstats_info_details_title:TextView analysis_fstats_info_details_data_entries_desc:TextView"
                    + " analysis_fstats_info_details_headache_entries_desc:TextView analysis_fstats_info_details_bubble_num_data_entries:Bubble"
                    + " analysis_fstats_info_details_bubble_num_headaches:Bubble analysis_fstats_info_details_valid_headaches_block:View"
                    + " analysis_fstats_info_details_valid_headaches_title:TextView analysis_fstats_info_details_valid_headaches_text:TextView",
            "analysis_headache_statistics analysis_hstats_header_headache_single_textblock:View analysis_hstats_header_headache_all_textblock:View"
                    + " analysis_hstats_header_text_headache_type:TextView analysis_hstats_header_text_headache_type_perc:TextView"
                    + " analysis_hstats_header_text_headache_fraction:TextView analysis_hstats_header_value_headache_migraine:TextView"
                    + " analysis_hstats_header_value_headache_tth:TextView analysis_hstats_header_value_headache_unclassified:TextView"
                    + " analysis_hstats_num_attacks_bubble_value:TextView analysis_hstats_monthly_headache_days_plot:BalloonPlot"
                    + " analysis_hstats_monthly_avg_painintensity_plot:BarPlot analysis_hstats_monthly_avg_num_attacks_bubble:TextView"
                    + " analysis_hstats_attack_start_by_weekdays_plot:BarPlot analysis_hstats_attack_start_by_time_of_day_plot:BarPlot"
                    + " analysis_hstats_filter_block:View analysis_hstats_filter_line2:TextView analysis_hstats_stickyfilter_block:View"
                    + " analysis_hstats_stickyfilter_main_block:View analysis_hstats_stickyfilter_right:TextView"
                    + " analysis_hstats_scrollview:NestedScrollView factorinput_backbutton:View analysis_hstats_header_piechart:OrientedPieChart"
                    + " analysis_hstats_toolbar:View",
            "fragment_markdown_content " + MARKDOWN,
            "fragment_markdown_analysis " + MARKDOWN + " feedbackButton:MsenseButtonGrass",
            "fragment_pdf_report pdf_pages_container:LinearLayout pdf_report_toolbar:View toolbarview_title:TextView toolbarview_backbutton:ImageView"
                    + " timepicker_begin_month:MsenseNumberPicker timepicker_begin_year:MsenseNumberPicker"
                    + " timepicker_end_month:MsenseNumberPicker timepicker_end_year:MsenseNumberPicker" + NEXT,
            "pdf_report_printout_layout name:TextView title:TextView summary_month_1:LinearLayout summary_month_2:LinearLayout"
                    + " summary_month_3:LinearLayout monthSeparator1:View monthSeparator2:View headache_month_chart:MonthlyHeadachesChart"
                    + " headache_table_summary_month:TableLayout table_header_month:TextView table_header_pain_days:TextView"
                    + " table_header_duration:TextView table_header_intensity:TextView table_summary_row_migraine:View"
                    + " table_summary_row_tth:View table_summary_row_otherheadaches:View table_summary_row_total:View"
                    + " table_row_color_legend:View table_row_color_legend_texture:View table_row_desc:TextView"
                    + " table_row_pain_days:TextView table_row_duration:TextView table_row_intensity:TextView",
            "reminder reminder_hourpicker_reminder:MsenseNumberPicker reminder_minutepicker_reminder:MsenseNumberPicker"
                    + " set_reminder_time_block:View reminder_selector:View reminder_toggle_button:View reminder_toggle_button_icon:ImageView"
                    + " reminder_toggle_button_text:TextView intro_back_button:ImageView" + NEXT,
            "fragment_settings settings_backbutton:ImageView settings_factor_group_container:LinearLayout",
            "fragment_account viewpager_account:ViewPager tablayout_account:TabLayout factorinput_backbutton:ImageView",
            "fragment_account_register " + REGISTER,
            "intro_userinput_register " + REGISTER + " intro_register_skip_registration:View",
            "fragment_account_login " + LOGIN,
            "intro_userinput_login " + LOGIN,
            "fragment_account_loggedin loggedin_first_name:TextView loggedin_last_name:TextView loggedin_email:TextView"
                    + " account_loggedin_backbutton:ImageView account_loggedin_edit_button:TextView" + NEXT,
            "fragment_account_edit account_edit_firstname_container:TextInputLayout account_edit_lastname_container:TextInputLayout"
                    + " account_edit_firstname:EditText account_edit_lastname:EditText account_edit_email:EditText"
                    + " account_edit_password:EditText account_edit_email_icon:View account_edit_password_icon:View"
                    + " account_edit_backbutton:ImageView account_edit_delete_button:TextView" + NEXT,
            "fragment_account_edit_email account_edit_email_new_email:EditText account_edit_email_confirm_password:EditText"
                    + " account_edit_email_backbutton:ImageView account_edit_email_password_forgotten:TextView" + NEXT,
            "fragment_account_edit_password account_edit_password_new_password:EditText account_edit_password_old_password:EditText"
                    + " account_edit_password_backbutton:ImageView account_edit_password_password_forgotten:TextView" + NEXT,
            "fragment_account_delete account_delete_password_container:TextInputLayout account_delete_password_confirmation:EditText"
                    + " account_delete_backbutton:ImageView" + NEXT,
            "fragment_account_password_forgotten account_password_forgotten_email_container:TextInputLayout"
                    + " account_password_forgotten_email:EditText account_password_forgotten_backbutton:ImageView" + NEXT,
            "fragment_account_set_new_password account_set_new_pw_container:TextInputLayout account_set_new_pw_confirmation:EditText" + NEXT,
            "intro_start intro_start_directly_to_login:View" + NEXT,
            "intro_customer_value_1" + NEXT,
            "intro_customer_value_2" + NEXT,
            "intro_pricing" + NEXT,
            "intro_pre_viewpager" + NEXT,
            "intro_userinput_gender intro_selector_female:View intro_selector_male:View intro_selector_intersex:View"
                    + " selectorText:TextView selectableIcon:ImageView" + NEXT,
            "intro_userinput_age intro_numberpicker_age:MsenseNumberPicker" + NEXT,
            "intro_userinput_headache_frequency intro_numberpicker_attack_frequency:MsenseNumberPicker" + NEXT,
            "intro_userinput_location intro_yesno_selector:MsenseYesNoSelector" + NEXT,
            "intro_userinput_legal intro_selector_legal_usage_terms:View intro_selector_legal_agb:View"
                    + " intro_selector_legal_data_privacy_terms:View selectorText1:TextView selectorText2:TextView"
                    + " selectorLink:TextView selectableIcon:ImageView" + NEXT,
            "intro_last intro_text:TextView" + NEXT,
    };

    /**
     * All layouts are checked in one test; an assertion that fails stops the loop at that layout.
     */
    @Test
    public void everyLayoutHoldsTheViewsItsCodeLooksUp() {
        // Wrapping the application in a ContextThemeWrapper with AppTheme gives inflation a theme,
        // so attributes in the layouts that refer to theme values resolve as they would in the
        // app.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // Each line is handled on its own: split, inflate and then check.
        for (String line : LAYOUTS) {
            // trim drops a leading or trailing space that would otherwise give an empty token, and
            // " +" treats any run of spaces as one separator; parts[0] is the layout name and the
            // remaining tokens are the id:Type pairs.
            String[] parts = line.trim().split(" +");
            // The layout id is looked up by name with the resource type "layout". Inflating with a
            // null parent returns the layout's own root view, and every id lookup starts from that
            // root.
            View root = LayoutInflater.from(context).inflate(DiaryLayoutIdsTest.id(context, parts[0], "layout"), null);
            // All tokens are passed, with the layout name still at parts[0], together with the
            // context used to inflate.
            DiaryLayoutIdsTest.assertViews(context, parts[0], root, parts);
        }
    }
}
