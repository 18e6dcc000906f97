/*
 * Builds a printable headache report for a chosen range of months and exports it as a PDF. The
 * next button checks the range from four pickers. generatePdf then inflates one printout page per
 * group of up to three months into pagesContainer and fills each month slot with a chart and a
 * summary table from the shared health statistics. It waits for the next pre-draw pass before
 * handing the laid-out pages to PdfUtil and opening the file. The isGenerating flag blocks
 * repeated clicks until onResume clears it, and the tiled textures built in onCreateView serve as
 * legend backgrounds in the summary rows.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.HealthDataStore;
import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.data.model.factors.complex.Headache;
import com.vallalix.android.m_sense.stat.GroupStatistics;
import com.vallalix.android.m_sense.ui.picker.ListPicker;
import com.vallalix.android.m_sense.ui.picker.MsenseNumberPicker;
import com.vallalix.android.m_sense.ui.selector.MsenseButtonGrass;
import com.vallalix.android.m_sense.ui.views.imageview.MonthlyHeadachesChart;
import com.vallalix.android.m_sense.util.PdfUtil;
import com.vallalix.android.m_sense.util.ToastUtil;
import com.vallalix.android.msense.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.Months;
import org.joda.time.Period;

public class PdfReportFragment extends Fragment {
	private static final String TAG = PdfReportFragment.class.getSimpleName();

	private MsenseButtonGrass nextButton;
    private boolean isGenerating = false;

	private ListPicker beginMonthPicker;
	private ListPicker beginYearPicker;
	private ListPicker endMonthPicker;
	private ListPicker endYearPicker;

	private MaterialDialog progressDialog = null;

	private LinearLayout pagesContainer;

	/**
	 * Marks an unused month slot on a page; isEmptyMonth treats -1 in either the year or the month
	 * as empty.
	 */
	private static int NO_VALUE = -1;

	/**
	 * Decoded once per view creation and set as the legend background of the MIGRAINE, TTH and
	 * remaining-group rows in every summary table.
	 */
	private BitmapDrawable migraineTexture, tthTexture, otherTexture;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pdf_report, container, false);
		pagesContainer = (LinearLayout) view.findViewById(R.id.pdf_pages_container);

		view.findViewById(R.id.pdf_report_toolbar).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grass));
		((TextView) view.findViewById(R.id.toolbarview_title)).setText("Arztreport erstellen");
		((ImageView) view.findViewById(R.id.toolbarview_backbutton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

		// catch events here, to prevent the clicks to be passed to the main view
		view.setClickable(true);

		initPickers(view);

		nextButton = (MsenseButtonGrass) view.findViewById(R.id.bottomnavigation_next_button);
		nextButton.setText(R.string.pdf_report_button_text);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pickers return boxed Integers holding the values set up in initPickers:
				// month numbers 1 to 12 and full years.
				int beginMonth = (Integer) beginMonthPicker.getSelectedValue();
				int beginYear = (Integer) beginYearPicker.getSelectedValue();
				int endMonth = (Integer) endMonthPicker.getSelectedValue();
				int endYear = (Integer) endYearPicker.getSelectedValue();

				LocalDate now = LocalDate.now();
				// Both dates keep today's day of month (Joda clamps it to a shorter month's last
				// day), so the checks below effectively compare year and month; e.g. begin March
				// 2024 with end January 2024 fails the first check, and an end month after the
				// current one fails the second.
				LocalDate beginDate = now.withYear(beginYear).withMonthOfYear(beginMonth);
				LocalDate endDate = now.withYear(endYear).withMonthOfYear(endMonth);

				if (beginDate.isAfter(endDate)) {
					ToastUtil.showToast(getContext(), "Der Anfangsmonat liegt nach dem Endmonat.");
				} else if (now.isBefore(endDate)) {
					ToastUtil.showToast(getContext(), "Der Endmonat darf nicht nach dem jetzigen Monat liegen.");
				} else if (!isGenerating) {
                    isGenerating = true;
					generatePdf(beginMonth, beginYear, endMonth, endYear);
				}
			}
		});

		// REPEAT tiles each small bitmap across the whole legend cell instead of stretching it.
		migraineTexture = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.texture_migraine_3x3));
		migraineTexture.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		tthTexture = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.texture_tth_6x3));
		tthTexture.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		otherTexture = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.texture_other_3x3));
		otherTexture.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

		MsenseApplication.getInstance().trackScreenWithEvent("PdfReport", "PdfReportFragment");

		return view;
	}

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the button once the fragment is visible again, for example after returning
        // from the PDF viewer that PdfUtil.openPdf opens.
        isGenerating = false;
    }

	private void initPickers(View view) {
		LocalDate today = LocalDate.now(MsenseApplication.getAppTimeZone());

		List<String> months = new ArrayList<>(12);
		List<Integer> monthVals = new ArrayList<>(12);
		for (int m = 1; m <= 12; m++) {
			// Labels come from Joda's MMMM pattern in the default locale, while the picker value
			// stays the month number 1 to 12.
			months.add(today.withMonthOfYear(m).toString("MMMM"));
			monthVals.add(m);
		}

		// the current year and the two years before it
		List<String> years = new ArrayList<>(3);
		List<Integer> yearVals = new ArrayList<>(3);
		for (int y = today.getYear() - 2; y <= today.getYear(); y++) {
			years.add(String.valueOf(y));
			yearVals.add(y);
		}

		beginMonthPicker = new ListPicker((MsenseNumberPicker) view.findViewById(R.id.timepicker_begin_month), months, monthVals, true);
		beginYearPicker = new ListPicker((MsenseNumberPicker) view.findViewById(R.id.timepicker_begin_year), years, yearVals);

		endMonthPicker = new ListPicker((MsenseNumberPicker) view.findViewById(R.id.timepicker_end_month), months, monthVals, true);
		endYearPicker = new ListPicker((MsenseNumberPicker) view.findViewById(R.id.timepicker_end_year), years, yearVals);

		// Defaults the range to the last three months: begin two months back, end at the current
		// month; e.g. on 2024-01-15 begin is November 2023 and end is January 2024. minusMonths(2)
		// is at most one year back, so indexOf finds it among the three listed years.
		beginMonthPicker.setIndex(today.minusMonths(2).getMonthOfYear() - 1);
		beginYearPicker.setIndex(yearVals.indexOf(today.minusMonths(2).getYear()));

		endMonthPicker.setIndex(today.getMonthOfYear() - 1);
		endYearPicker.setIndex(yearVals.indexOf(today.getYear()));
	}

	/**
	 * Walks backwards from the end month, so full pages take the newest months and a remainder of
	 * one or two oldest months lands on the last page. Within a page the slots run oldest to
	 * newest from left to right, because months.get(2) is the earliest collected month.
	 */
	private void addPages(int beginMonth, int beginYear, int endMonth, final int endYear) {

		List<Integer> months = new ArrayList<>(3);
		List<Integer> years = new ArrayList<>(3);

		LocalDate today = LocalDate.now();
		// Counts months inclusively; e.g. November 2023 to January 2024 gives 2 + 1 = 3.
		int totalMonths = Months.monthsBetween(today.withYear(beginYear).withMonthOfYear(beginMonth), today.withYear(endYear).withMonthOfYear(endMonth)).getMonths() + 1;

		for (int y = endYear; y >= beginYear; y--) {
			int firstMonth = (y == beginYear)? beginMonth : 1;
			for (int m = (y == endYear)? endMonth : 12; m >= firstMonth; m--) {
				months.add(m);
				years.add(y);
				if (months.size() == 3) {
					fillPage(addPrintout(),
							months.get(2), years.get(2),
							months.get(1), years.get(1),
							months.get(0), years.get(0));
					months.clear();
					years.clear();
				}
			}
		}

		// Example: January to May 2024 first yields a page for March, April and May, leaving
		// January and February. Since the range spans 5 months they go to slots 2 and 3, leaving
		// slot 1 empty. A range of only one or two months is placed from the left instead.
		if (!months.isEmpty()) {
			View page = addPrintout();
			boolean left = totalMonths < 3? true : false;
			if (months.size() == 1) {
				fillSinglePage(page, months.get(0), years.get(0), left);
			} else {
				fillDoublePage(page, months.get(1), years.get(1), months.get(0), years.get(0), left);
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	private void generatePdf(int beginMonth, int beginYear, int endMonth, int endYear) {
		// Clearing first keeps pages of an earlier report out of the new PDF.
		pagesContainer.removeAllViews();
		addPages(beginMonth, beginYear, endMonth, endYear);

		// The PDF goes into the app's external cache directory, which is created if absent; if
		// that fails the method throws.
		final File outputDir = getContext().getExternalCacheDir();
		if (!outputDir.exists()){
			if (!outputDir.mkdirs()) {
				throw new IllegalStateException("Directory could not be created");
			}
		}

		String dateFormat = "yyyy-MM-dd";
		String date = DateTime.now(MsenseApplication.getAppTimeZone()).toLocalDate().toString(dateFormat);
		// The name carries only today's date, so two reports on the same day use the same path.
		final File outputFile = new File(outputDir.getPath(), "M-sense_Arztreport_" + date + ".pdf");

		final List<View> pages = new ArrayList<>();
		// addPages appends the newest months first, so the children are read in reverse to give
		// the PDF pages chronological order.
		for (int i = pagesContainer.getChildCount() - 1; i >= 0; i--) {
			pages.add(pagesContainer.getChildAt(i));
		}

		// Wait till all the printouts are drawn
		pagesContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Removing the listener first makes this run once. By the time onPreDraw is called
				// the newly added pages have been measured and laid out, so they are rendered with
				// their real sizes.
				pagesContainer.getViewTreeObserver().removeOnPreDrawListener(this);
				PdfUtil.createPdf(getContext(), false, pages, outputFile);
				PdfUtil.openPdf(getContext(), outputFile);

				MsenseApplication.getInstance().trackEvent("PDF_REPORT", "USER_CLICK", "PDF_REPORT_GENERATED");

				// Returning false cancels this one draw pass.
				return false;
			}
		});
		// Invalidating schedules a draw so the listener fires.
		pagesContainer.invalidate();
	}

	/**
	 * Adds another layout for printout
	 */
	private View addPrintout() {
		// The container is passed only for layout params; the page is then appended after any
		// earlier ones.
		View page = LayoutInflater.from(getContext()).inflate(R.layout.pdf_report_printout_layout, pagesContainer, false);
		pagesContainer.addView(page);
		return page;
	}

	/**
	 * left chooses whether the lone month sits in the first slot or in the last one.
	 */
	private void fillSinglePage(View page, int month, int year, boolean left) {
		if (left) {
			fillPage(page, month, year, NO_VALUE, NO_VALUE, NO_VALUE, NO_VALUE);
		} else {
			fillPage(page, NO_VALUE, NO_VALUE, NO_VALUE, NO_VALUE, month, year);
		}
	}

	/**
	 * month1 is the older month; with left it fills slots 1 and 2, otherwise slots 2 and 3.
	 */
	private void fillDoublePage(View page, int month1, int year1, int month2, int year2, boolean left) {
		if (left) {
			fillPage(page, month1, year1, month2, year2, NO_VALUE, NO_VALUE);
		} else {
			fillPage(page,NO_VALUE, NO_VALUE, month1, year1, month2, year2);
		}
	}

	/**
	 * Slots run left to right, and a slot given NO_VALUE is hidden together with the separators
	 * beside it. A slot draws y axis labels only when the slot before it is empty, so only the
	 * leftmost filled chart shows them. For example, with only slots 2 and 3 filled, slot 2 draws
	 * labels and slot 3 does not.
	 */
	private void fillPage(View page, int m1, int y1, int m2, int y2, int m3, int y3) {
		((TextView) page.findViewById(R.id.name)).setText(User.getInstance().getFirstName() + " " + User.getInstance().getLastName());
		((TextView) page.findViewById(R.id.title)).setText("Kopfschmerzreport vom " + LocalDate.now().toString("dd.MM.yyyy"));

		LinearLayout monthSummary1 = (LinearLayout) page.findViewById(R.id.summary_month_1);
		LinearLayout monthSummary2 = (LinearLayout) page.findViewById(R.id.summary_month_2);
		LinearLayout monthSummary3 = (LinearLayout) page.findViewById(R.id.summary_month_3);

		if (!isEmptyMonth(y1, m1)) {
			fillMonthChart(monthSummary1, y1, m1, true);
		} else {
			monthSummary1.setVisibility(View.INVISIBLE);
			page.findViewById(R.id.monthSeparator1).setVisibility(View.INVISIBLE);
		}
		if (!isEmptyMonth(y2, m2)) {
			fillMonthChart(monthSummary2, y2, m2, isEmptyMonth(y1, m1));
		} else {
			monthSummary2.setVisibility(View.INVISIBLE);
			page.findViewById(R.id.monthSeparator1).setVisibility(View.INVISIBLE);
			page.findViewById(R.id.monthSeparator2).setVisibility(View.INVISIBLE);
		}
		if (!isEmptyMonth(y3, m3)) {
			fillMonthChart(monthSummary3, y3, m3, isEmptyMonth(y2, m2));
		} else {
			monthSummary3.setVisibility(View.INVISIBLE);
			page.findViewById(R.id.monthSeparator2).setVisibility(View.INVISIBLE);
		}

		// Indent the first summary table by the width of the chart's y axis
		View statsSummary = monthSummary1.findViewById(R.id.headache_table_summary_month);
		statsSummary.setPadding(getContext().getResources().getDimensionPixelSize(R.dimen.pdf_chart_yaxis_width) + statsSummary.getPaddingLeft(),
				statsSummary.getPaddingTop(),
				statsSummary.getPaddingRight(),
				statsSummary.getPaddingBottom());
	}

	/**
	 * Either part being -1, the NO_VALUE marker, makes the slot empty.
	 */
	private boolean isEmptyMonth(int y, int m) {
		return (y == -1 || m == -1);
	}

	private void fillMonthChart(View chart, int year, int month, boolean drawYLabels) {
		MonthlyHeadachesChart monthChart = (MonthlyHeadachesChart) chart.findViewById(R.id.headache_month_chart);
		monthChart.setMonth(year, month);
		// The chart gets the shared statistics' per-day entries for the given month.
		monthChart.setValues(HealthDataStore.getInstance().getStatistics().entriesOnDay(year, month));
		monthChart.setDrawYLabels(drawYLabels);

		TableLayout monthSummary = (TableLayout) chart.findViewById(R.id.headache_table_summary_month);
		TextView monthSummaryMonth = (TextView) monthSummary.findViewById(R.id.table_header_month);
		TextView monthSummaryPainDays = (TextView) monthSummary.findViewById(R.id.table_header_pain_days);
		TextView monthSummaryDuration = (TextView) monthSummary.findViewById(R.id.table_header_duration);
		TextView monthSummaryIntensityValue = (TextView) monthSummary.findViewById(R.id.table_header_intensity);

		// Only month and year are printed, so the day carried over from now does not matter.
		monthSummaryMonth.setText(DateTime.now().withYear(year).withMonthOfYear(month).toString("MMMM yyyy"));
		monthSummaryPainDays.setText(getString(R.string.pdf_report_table_header_pain_days));
		monthSummaryDuration.setText(getString(R.string.pdf_report_table_header_duration));
		monthSummaryIntensityValue.setText(getString(R.string.pdf_report_table_header_intensity));

		// Fill the row of this month with the statistic numbers of a GroupStatistics instance
		fillSummaryRow(monthSummary.findViewById(R.id.table_summary_row_migraine), Headache.Group.MIGRAINE, year, month);
		fillSummaryRow(monthSummary.findViewById(R.id.table_summary_row_tth), Headache.Group.TTH, year, month);
		fillSummaryRow(monthSummary.findViewById(R.id.table_summary_row_otherheadaches), Headache.Group.NOT_MIGRAINE_OR_TTH, year, month);
		fillSummaryRow(monthSummary.findViewById(R.id.table_summary_row_total), Headache.Group.ALL, year, month);
	}

	/**
	 * Fills one table row for a headache group; a null average from the statistics is shown as
	 * "-".
	 */
	private void fillSummaryRow(View row, Headache.Group headacheGroup, int year, int month) {

		GroupStatistics stats = HealthDataStore.getInstance().getStatistics();

		View rowColorLegend = row.findViewById(R.id.table_row_color_legend);
		View rowColorLegendTexture = row.findViewById(R.id.table_row_color_legend_texture);
		TextView rowDesc = (TextView) row.findViewById(R.id.table_row_desc);
		TextView rowPainDays = (TextView) row.findViewById(R.id.table_row_pain_days);
		TextView rowDuration = (TextView) row.findViewById(R.id.table_row_duration);
		TextView rowIntensityValue = (TextView) row.findViewById(R.id.table_row_intensity);

		Float intensity = stats.averageIntensityOnDay(headacheGroup, year, month);
		Long duration = stats.averageDurationOnDay(headacheGroup, year, month);

		String durationString = "-";
		if (duration != null) {
			// The average duration is taken as milliseconds and printed as hours:minutes, dropping
			// seconds; e.g. 5,400,000 ms is 1 hour 30 minutes and shows "1:30 h".
			Period p = new Period(duration.longValue());
			durationString = (((p.getDays() + p.getWeeks() * 7 + p.getMonths() * 30) * 24 + p.getHours()) + ":" + String.format("%02d", p.getMinutes()) + " h");
		}

		// The ALL row has no colour legend. The other rows use the group colour plus a texture,
		// and any group besides MIGRAINE and TTH gets otherTexture.
		if (headacheGroup == Headache.Group.ALL) {
			rowColorLegend.setVisibility(View.INVISIBLE);
			rowColorLegendTexture.setVisibility(View.INVISIBLE);
		} else {
			rowColorLegend.setBackgroundColor(headacheGroup.getColor3(getContext()));
			if (headacheGroup == Headache.Group.MIGRAINE) {
				rowColorLegendTexture.setBackground(migraineTexture);
			} else if (headacheGroup == Headache.Group.TTH) {
				rowColorLegendTexture.setBackground(tthTexture);
			} else {
				rowColorLegendTexture.setBackground(otherTexture);
			}
		}
		rowDesc.setText(headacheGroup.getLabel(getContext()));
		// Pain days is countOnDay for this group and month.
		rowPainDays.setText(String.valueOf(stats.countOnDay(headacheGroup, year, month)));
		rowDuration.setText(durationString);
		// Intensity is rounded to one decimal in the default locale, e.g. 5.67 shows as 5.7.
		rowIntensityValue.setText(intensity == null? "-" : String.format("%.1f", intensity));
	}
}
