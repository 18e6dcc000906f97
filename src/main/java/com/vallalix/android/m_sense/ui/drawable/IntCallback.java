package com.vallalix.android.m_sense.ui.drawable;

/**
 * A drawable that takes a value from the view drawing it, such as the overlay colour that
 * VisorSelectionView hands to its items before each draw.
 */
public interface IntCallback {
	/**
	 * Receives the value; the implementation uses it on its next draw.
	 */
	void onValueChanged(int value);
}
