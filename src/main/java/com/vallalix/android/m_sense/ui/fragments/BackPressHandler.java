package com.vallalix.android.m_sense.ui.fragments;

/**
 * Implemented by fragments that can react to a back press.
 */
public interface BackPressHandler {

    /**
     * @return true if the event has been handled; false otherwise.
     */
    boolean isNavigationEnabled();
}
