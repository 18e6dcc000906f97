/*
 * Holds one pie chart item: a value with a label and sublabel, an optional range start and end,
 * and a tag that can be set after construction.
 */
package com.vallalix.android.m_sense.ui.views.imageview;

/**
 * A data item for populating the content of a pie chart.
 */
public class PieChartEntry {

    private Float value;
    private String label;
    private String sublabel;
    /**
     * Both range bounds stay null when the three-argument constructor is used, and hasRangeStart
     * and hasRangeEnd check for that null.
     */
    private Integer rangeStart;
    private Integer rangeEnd;

    /**
     * This is the only field with a setter; the others are fixed when the entry is built.
     */
    private String tag;

    public PieChartEntry(Float value, String label, String sublabel) {
        this(value, label, sublabel, null, null);
    }

    public PieChartEntry(Float value, String label, String sublabel, Integer rangeStart, Integer rangeEnd) {
        this.value = value;
        this.label = label;
        this.sublabel = sublabel;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
    }

    public Float getValue() {
        return value;
    }

    public String getSublabel() {
        return sublabel;
    }

    public String getLabel() {
        return label;
    }

    public Integer getRangeStart() {
        return rangeStart;
    }

    public Integer getRangeEnd() {
        return rangeEnd;
    }

    public boolean hasRangeStart() {
        return rangeStart != null;
    }

    public boolean hasRangeEnd() {
        return rangeEnd != null;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

}
