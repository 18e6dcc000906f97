/*
 * Callback that MsenseSelector calls with the item key on each row click.
 */
package com.vallalix.android.m_sense.ui.selector;

public interface SelectorListener {
    void onItemSelected(Object key);
}
