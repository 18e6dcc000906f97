/*
 * Callback that MsenseMultiSelector calls when a row click toggles an item.
 */
package com.vallalix.android.m_sense.ui.selector;

public interface MultiSelectorListener {
    void onItemSelected(Object key);
    void onItemDeselected(Object key);
}
