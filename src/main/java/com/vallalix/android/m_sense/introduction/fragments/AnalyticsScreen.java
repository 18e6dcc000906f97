/*
 * Exposes a screen name; each intro fragment returns the name its pager arguments carry.
 */
package com.vallalix.android.m_sense.introduction.fragments;

public interface AnalyticsScreen {
    String getScreenName();
}
