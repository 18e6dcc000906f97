/*
 * Callback that MsenseSwitchSelector calls when a factor row is switched on or off.
 */
package com.vallalix.android.m_sense.ui.selector;

public interface SwitchSelectorListener {
    void onItemSelected(Object key);
    void onItemDeselected(Object key);
}
