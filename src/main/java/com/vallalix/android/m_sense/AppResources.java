/*
 * Collects the styleable attribute arrays from R under one nested class, so views read them as
 * AppResources.Styleable plus the view's name. Each field holds a reference to the same array
 * object as its R.styleable counterpart, so an attribute's index in it is R.styleable's matching
 * index constant.
 */
package com.vallalix.android.m_sense;

/**
 * The styleable arrays that the custom views and the factor list read by index, as aapt generates
 * them from res/values/attrs.xml.
 */
public final class AppResources {

    /**
     * A styleable added to attrs.xml can be reached through this class only once a line for it is
     * added here. The fields take their values from R when this class loads.
     */
    public static final class Styleable {
        public static final int[] FixedTextView = R.styleable.FixedTextView;
        public static final int[] BarPlot = R.styleable.BarPlot;
        public static final int[] AnalysisBarPlot = R.styleable.AnalysisBarPlot;
        public static final int[] MonthlyHeadachesChart = R.styleable.MonthlyHeadachesChart;
        public static final int[] ProgressCircle = R.styleable.ProgressCircle;
        public static final int[] ArcCircle = R.styleable.ArcCircle;
        public static final int[] OrientedPieChart = R.styleable.OrientedPieChart;
        public static final int[] Bubble = R.styleable.Bubble;
        public static final int[] BalloonPlot = R.styleable.BalloonPlot;
        public static final int[] AnalysisStartscreenOverviewBox = R.styleable.AnalysisStartscreenOverviewBox;
        public static final int[] DottedLine = R.styleable.DottedLine;
        public static final int[] AnalysisPeriodCircle = R.styleable.AnalysisPeriodCircle;
        public static final int[] XmlFactor = R.styleable.XmlFactor;
        public static final int[] XmlFactorset = R.styleable.XmlFactorset;
    }
}
